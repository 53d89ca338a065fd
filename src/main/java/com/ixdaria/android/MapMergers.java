/*
 * Merges a list of maps into a new HashMap in which an earlier map wins on conflicting keys. Null
 * values are skipped, so a later map can still fill that key. A value that is a map is merged
 * recursively with the maps found under the same key in later entries. The key-excluding variant
 * copies values under keys in its set as-is instead of merging them.
 */
package com.ixdaria.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapMergers {

	/**
	 * [{a:1,b:{x:1}}, {a:2,b:{y:2},c:3}] merges to {a:1,b:{x:1,y:2},c:3}.
	 */
	public static final MapMerger AllInclusiveMapMerger = new MapMerger() {

		@Override
		public Map merge(List<Map> maps) {
			Map merged = new HashMap();

			for(int i = 0; i < maps.size(); i++) {

				for (Object obj : maps.get(i).keySet()) {

					if (!merged.containsKey(obj)) {
						Object objectToPut = maps.get(i).get(obj);

						if (objectToPut != null) {
							if (objectToPut instanceof Map) {
								List<Map> maplist = new ArrayList<Map>(maps.size() - i - 1);
								maplist.add((Map)objectToPut);

								for(int j = i + 1; j < maps.size(); j++) {
									Object mapFromJ = maps.get(j).get(obj);

									// Later values under this key that are not maps are dropped
									// once an earlier map was found.
									if (mapFromJ != null && mapFromJ instanceof Map) {
										maplist.add((Map)mapFromJ);
									}
								}

								merged.put (obj, merge(maplist));
							} else {
								merged.put(obj, objectToPut);
							}
						}
					}
				}
			}

			return merged;
		}
	};

	/**
	 * With set {"b"}, the example above gives b:{x:1}, the first map's value.
	 */
	public static MapMerger getKeyExcludingMapMerger (final Set set) {

		return new MapMerger() {

			@Override
			public Map merge(List<Map> maps) {
				Map merged = new HashMap();

				for(int i = 0; i < maps.size(); i++) {

					for (Object obj : maps.get(i).keySet()) {

						if (!merged.containsKey(obj)) {
							Object objectToPut = maps.get(i).get(obj);

							if (objectToPut != null) {
								if ((objectToPut instanceof Map) && !set.contains(obj)) {
									List<Map> maplist = new ArrayList<Map>(maps.size() - i - 1);
									maplist.add((Map)objectToPut);

									for(int j = i + 1; j < maps.size(); j++) {
										Object mapFromJ = maps.get(j).get(obj);

										if (mapFromJ != null && mapFromJ instanceof Map) {
											maplist.add((Map)mapFromJ);
										}
									}

									// merge refers to this same anonymous merger, so the set
									// applies at every nesting depth.
									merged.put (obj, merge(maplist));
								} else {
									merged.put(obj, objectToPut);
								}
							}
						}
					}
				}

				return merged;
			}
		};
	}
}
