package com.melsatra.activity.account;

import android.os.Bundle;

import com.melsatra.NVBaseActivity;

/**
 * A guide screen shown before the account screen; AccountActivity.colsePrentActivity finishes it.
 */
public class Guide01Activity extends NVBaseActivity {
	public static Guide01Activity instanc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanc = this;
	}
}
