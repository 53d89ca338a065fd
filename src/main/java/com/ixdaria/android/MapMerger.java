/*
 * Contract for combining a list of maps into one map.
 */
package com.ixdaria.android;

import java.util.List;
import java.util.Map;

public interface MapMerger {

	public Map merge(List<Map> maps);
}
