package com.melsatra.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.iis.R;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.netview.business.NVBusinessUtil;

import java.util.UUID;

/**
 * Android helpers of the app: input rules that need no view, their messages, dialogs and device facts.
 */
public class NVBusinessUtilA {
	private static final String KEY_UDID = "udid";

	/** 6 to 32 characters, no white space; 0 when valid, else a code as in NVBusinessUtil. */
	public static int validatePassword(String password) {
		if (password.length() < 6) {
			return NVBusinessUtil.PASSWORD_TOO_SHORT;
		}
		if (password.length() > 32) {
			return NVBusinessUtil.PASSWORD_TOO_LONG;
		}
		for (char c : password.toCharArray()) {
			if (Character.isWhitespace(c)) {
				return NVBusinessUtil.CHARACTERS_NOT_ALLOWED;
			}
		}
		return 0;
	}

	public static String getMessageByUtilCode(int code, Activity activity) {
		return activity.getResources().getStringArray(R.array.util_code_msg)[code];
	}

	/** The message for the cloud's error code; the first item for a code the app doesn't know. */
	public static String getAPIReturnMessage(NVAPIException e, Activity activity) {
		String[] messages = activity.getResources().getStringArray(R.array.return_result_msg);
		int code = e.getErrorCode();
		return messages[code >= 0 && code < messages.length ? code : 0];
	}

	public static AlertDialog getErrorAlertDialogWithMessage(int messageId, Activity activity) {
		return getErrorAlertDialogWithMessage(activity.getString(messageId), activity);
	}

	/** Shows the message with an OK button. */
	public static AlertDialog getErrorAlertDialogWithMessage(String message, Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.util_err_alert_button_ok_str, null).show();
	}

	/** A progress dialog, not yet shown. */
	public static ProgressDialog getProgressDialogWithMessage(String message, Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		return dialog;
	}

	/** Whether a network is connected; tells the user when not. */
	public static boolean isNetworkOk(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, R.string.util_network_error_str, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** An id for this installation, made once and kept. */
	public static String getUDID(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (!preferences.contains(KEY_UDID)) {
			preferences.edit().putString(KEY_UDID, UUID.randomUUID().toString()).apply();
		}
		return preferences.getString(KEY_UDID, null);
	}

	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.toString();
	}
}
