package com.melsatra.activity.video;

import com.melsatra.NVBaseActivity;

/**
 * The main screen on a pad; its content is not part of this program.
 */
public class PadVideoActivity extends NVBaseActivity {
}
