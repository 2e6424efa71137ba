/*
 * Walks every network interface and its addresses in enumeration order and returns the first IPv4
 * address that is not loopback.
 */
package com.evmero.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtil {

	/** The device's first non-loopback IPv4 address, or "" when it has none. */
	public static String getIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Interfaces that are down are not skipped, so the enumeration order alone
					// decides which address wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while listing interfaces, such as a SocketException, is printed and
			// ends in the empty-string result.
			e.printStackTrace();
		}
		return "";
	}
}
