/*
 * Stand-in for Google Play services' availability check (play-services is not served here as a
 * jar): services are there when the package com.google.android.gms is installed on the device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/** A missing service can be installed by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}
}
