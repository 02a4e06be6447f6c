package com.melsatra.activity.ring;

import android.content.Context;
import android.content.Intent;

import com.melsatra.NVBaseActivity;

/**
 * The door-bell ring screen; its content is not part of this program.
 */
public class RingCallActivity extends NVBaseActivity {
	/** Opens the ring screen from any context, in a new task. */
	public static void startRingCallActivity(Context context) {
		Intent intent = new Intent(context, RingCallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
