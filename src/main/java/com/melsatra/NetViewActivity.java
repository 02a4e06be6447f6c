package com.melsatra;

/**
 * The main screen, opened after login on a phone; its content is not part of this program.
 */
public class NetViewActivity extends NVBaseActivity {
}
