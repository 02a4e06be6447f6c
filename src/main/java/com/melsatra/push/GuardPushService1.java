package com.melsatra.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A sticky service in a process of its own (":guard1" in the manifest) that keeps push running.
 */
public class GuardPushService1 extends Service {
	/** The name of this service's process. */
	public static String getName(Context context) {
		return context.getPackageName() + ":guard1";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
