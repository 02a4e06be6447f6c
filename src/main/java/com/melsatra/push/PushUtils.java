package com.melsatra.push;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.netview.utils.StringUtils;

import java.util.List;

public class PushUtils {
	/** The arn the cloud gave for this platform's push info, or null. */
	public static String getArn(String platform, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("arn_" + platform, null);
	}

	public static void saveArn(String platform, String arn, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("arn_" + platform, arn).apply();
	}

	public static void setBaiduBind(Context context, boolean isBind) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("baidu_bind", isBind).apply();
	}

	/** JPush is bound once it has given a registration id. */
	public static boolean jpushIsBind(Context context) {
		return !StringUtils.isNullOrEmpty(JPushInterface.getRegistrationID(context));
	}

	/** Whether a running app process has this name. */
	public static boolean isProessRunning(Context context, String processName) {
		List<ActivityManager.RunningAppProcessInfo> processes =
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
