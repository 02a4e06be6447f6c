package com.melsatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (not part of the test run): launches the
 * manifest's launcher activity as a phone's launcher would and prints the texts its screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		System.out.println("Started " + launcher.getSimpleName() + ", showing:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? "  " + text.getText() : "  [" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
