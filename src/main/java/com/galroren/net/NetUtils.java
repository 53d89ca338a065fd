/*
 * Resolves a host name to its textual IP address and returns the caller's fallback value when
 * resolution fails.
 */
package com.galroren.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {
	
	public static String ipFromHostname(String host, String defaultHost) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException uhe) {
			return defaultHost;
		}
	}
}
