/*
 * Stand-in for the JPush SDK's JPushInterface (the JPush SDK is not served here). It keeps the
 * device's push state in the app's preferences, as the SDK keeps it on the device: the
 * registration id that init gives, whether push is stopped, and the tag set.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	/** setTags' result when init never gave a registration id. */
	public static final int ERROR_NOT_INITIALISED = 6001;

	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences("jpush_state", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		// The stand-in writes no log to switch.
	}

	public static void init(Context context) {
		if (getRegistrationID(context).isEmpty()) {
			state(context).edit().putString("registration_id", UUID.randomUUID().toString()).apply();
		}
	}

	public static String getRegistrationID(Context context) {
		return state(context).getString("registration_id", "");
	}

	public static void onResume(Context context) {
		// The SDK counts sessions here; the stand-in keeps no statistics.
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		state(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return state(context).getBoolean("stopped", false);
	}

	/** Replaces the whole tag set. */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		if (getRegistrationID(context).isEmpty()) {
			callback.gotResult(ERROR_NOT_INITIALISED, null, tags);
			return;
		}
		state(context).edit().putStringSet("tags", new HashSet<String>(tags)).apply();
		callback.gotResult(0, null, tags);
	}

	/** The tag set the device holds now (what the JPush server would target). */
	public static Set<String> getTags(Context context) {
		return state(context).getStringSet("tags", new HashSet<String>());
	}
}
