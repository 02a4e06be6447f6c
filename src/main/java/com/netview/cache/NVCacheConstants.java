package com.netview.cache;

public class NVCacheConstants {
	/** The JPush tag under which a device's pushes are sent. */
	public static String makeJPushV5Tag(String serialNumber) {
		return "v5_" + serialNumber;
	}
}
