package com.melsatra.app;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.NetViewActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.manager.NVAppManager;

public class NetViewApp {
	/**
	 * Records the login mode, which NVAppManager.isLoginMode reads back, and opens the main screen:
	 * PadVideoActivity on a pad, else NetViewActivity.
	 */
	public static void startAppActivity(boolean isLoginMode, Activity activity) {
		NVAppManager.getInstance().setLoginMode(activity, isLoginMode);
		if (NVAppManager.getInstance().isPad()) {
			activity.startActivity(new Intent(activity, PadVideoActivity.class));
		} else {
			activity.startActivity(new Intent(activity, NetViewActivity.class));
		}
	}
}
