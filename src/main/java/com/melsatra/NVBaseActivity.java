package com.melsatra;

import android.app.Activity;

/**
 * The base Activity of the app's screens.
 */
public class NVBaseActivity extends Activity {
}
