/*
 * True for null or zero-length text; blank text counts as non-empty.
 */
package com.netview.utils;

public class StringUtils {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
