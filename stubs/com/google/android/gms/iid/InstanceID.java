/*
 * Stand-in for the GCM token source of Google Play services (play-services-gcm is not served
 * here): an instance id is made once and kept, and a token is made from it and its arguments.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {
	private static InstanceID instance;
	private final String id = UUID.randomUUID().toString();

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID();
		}
		return instance;
	}

	public String getToken(String authorizedEntity, String scope) {
		return id + ":" + authorizedEntity + ":" + scope;
	}
}
