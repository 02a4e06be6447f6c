/*
 * Stand-in for the maker's cloud client library (the cloud can't be had here): keeps the
 * credential of the user who logged in or signed up last.
 */
package com.melsatra.clientj.webapi;

public class NVKeyManager {
	public static class UserCredential {
		public final String userName;
		public final String token;

		UserCredential(String userName, String token) {
			this.userName = userName;
			this.token = token;
		}
	}

	private volatile UserCredential credential;

	/** null before anyone logs in. */
	public UserCredential loadUserCredential() {
		return credential;
	}

	void saveUserCredential(UserCredential credential) {
		this.credential = credential;
	}

	public void clearUserCredential() {
		credential = null;
	}
}
