package com.melsatra.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The snapshot and its owner for each door bell that rang, kept for the ring screen.
 */
public class NVBellManager {
	private static final Map<Long, String> imageUrls = new HashMap<Long, String>();
	private static final Map<Long, Long> imageUserIds = new HashMap<Long, Long>();

	public static synchronized void setCurrentImageUrl(long deviceID, String url) {
		imageUrls.put(deviceID, url);
	}

	public static synchronized void setCurrentImageUserId(long deviceID, long ownerID) {
		imageUserIds.put(deviceID, ownerID);
	}
}
