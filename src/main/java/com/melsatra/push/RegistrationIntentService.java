package com.melsatra.push;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.melsatra.common.webapi.pojo.NVPushPlatform;

/**
 * Gets the GCM token, keeps it in NVPushManager.gcmToken, uploads it and records in
 * sentTokenToServer whether the upload succeeded.
 */
public class RegistrationIntentService extends IntentService {
	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
		NVPushManager.gcmToken = token;
		boolean sent = NVPushManager.uploadUserPNSInfo(token, this, NVPushPlatform.GCM);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", sent).apply();
	}
}
