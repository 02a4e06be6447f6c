package com.melsatra.push;

import android.content.Context;

/**
 * The second guard, in a process of its own (":guard2" in the manifest).
 */
public class GuardPushService2 extends GuardPushService1 {
	public static String getName(Context context) {
		return context.getPackageName() + ":guard2";
	}
}
