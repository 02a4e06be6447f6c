package com.melsatra.manager;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.melsatra.common.webapi.pojo.device.NVDeviceEvent.ParamDoorBellV2;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * The app's state shared between screens.
 */
public class NVAppManager {
	private static final String KEY_LOGIN_MODE = "login_mode";
	private static NVAppManager instance;

	private NVDeviceNode currentDeviceNode;
	private NVDeviceNode currentDoorBellNode;
	private ParamDoorBellV2 currentDoorBell;

	public static synchronized NVAppManager getInstance() {
		if (instance == null) {
			instance = new NVAppManager();
		}
		return instance;
	}

	/** The device whose screen is open; the device list sets it before opening the screen. */
	public NVDeviceNode getCurrentDeviceNode() {
		return currentDeviceNode;
	}

	public void setCurrentDeviceNode(NVDeviceNode node) {
		currentDeviceNode = node;
	}

	/** A pad is a device whose smallest screen width is at least 600dp. */
	public boolean isPad() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public boolean isLoginMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LOGIN_MODE, false);
	}

	public void setLoginMode(Context context, boolean isLoginMode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_LOGIN_MODE, isLoginMode).apply();
	}

	/** The device that rang last and its call, for the ring screen. */
	public void setCurrentDoorBellNode(NVDeviceNode node, ParamDoorBellV2 bell) {
		currentDoorBellNode = node;
		currentDoorBell = bell;
	}

	public NVDeviceNode getCurrentDoorBellNode() {
		return currentDoorBellNode;
	}

	public ParamDoorBellV2 getCurrentDoorBell() {
		return currentDoorBell;
	}
}
