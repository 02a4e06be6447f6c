package com.melsatra;

/**
 * The device-settings screen; its content is not part of this program.
 */
public class MySmartDeviceSettingActivity extends NVBaseActivity {
	/** True when the user's own device list opened the current device's screen. */
	public static boolean invokeFromMycameraList = false;
}
