/*
 * Stand-in for the maker's cloud client library (the cloud, a sign-in and push server, can't be
 * had here): hands out the one in-memory cloud client and its key manager.
 */
package com.melsatra.clientj.webapi;

public class NVRestFactory {
	private static final NVKeyManager keyManager = new NVKeyManager();
	private static final NVRestClient restClient = new NVRestClient(keyManager);

	public static NVRestClient getRestClient() {
		return restClient;
	}

	public static NVKeyManager getKeyManager() {
		return keyManager;
	}
}
