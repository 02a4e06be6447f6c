/*
 * Robolectric tests of WeatherStationActivity. Each test builds a device node with its own id and
 * makes it NVAppManager's current device before building the screen, since the screen reads that
 * device. The refresh tests click refresh and pump the main looper until the progress dialog
 * closes, because the readings come back from a background request; the other tests cover the
 * title, the settings guard and the back button.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iis.R;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceWeatherStationResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherStationActivityTest {
	private WeatherStationActivity open(long deviceID) {
		NVDeviceNode node = new NVDeviceNode();
		node.deviceID = deviceID;
		NVAppManager.getInstance().setCurrentDeviceNode(node);
		// setup runs create, start and resume, so the views exist and findViewById works right
		// after.
		return Robolectric.buildActivity(WeatherStationActivity.class).setup().get();
	}

	private static String text(WeatherStationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void refresh(WeatherStationActivity activity) throws InterruptedException {
		activity.findViewById(R.id.weather_refresh).performClick();
		// Captured right after the click, while the latest dialog is still the progress dialog
		// this click opened.
		final Dialog progress = ShadowDialog.getLatestDialog();
		// Wait.until idles the main looper for at most 500 rounds of 10 ms, so a dialog still up
		// after about five seconds fails the next assertion.
		Wait.until(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
	}

	@Test
	public void finishesWithoutCurrentDevice() {
		NVAppManager.getInstance().setCurrentDeviceNode(null);
		// Only create is run, because with no current device the screen finishes inside onCreate.
		assertTrue(Robolectric.buildActivity(WeatherStationActivity.class).create().get().isFinishing());
	}

	@Test
	public void refreshShowsTheStationsReadings() throws Exception {
		NVRestAPIGetDeviceWeatherStationResponse readings = new NVRestAPIGetDeviceWeatherStationResponse();
		readings.atmosphere = 1013;
		readings.co2 = 420;
		readings.humidity = 55;
		readings.pm25 = 35;
		readings.temperature = 21.5f;
		readings.weather = "Sunny";
		// The readings are stored under device 7001 before the screen opens, so the refresh for
		// that device reads them back.
		NVRestFactory.getRestClient().reportDeviceWeatherStation(7001L, readings);

		WeatherStationActivity activity = open(7001L);
		assertEquals(activity.getString(R.string.add_device_weather), text(activity, R.id.navbar_label_tv));
		refresh(activity);
		assertEquals("1013", text(activity, R.id.weather_atm_tv));
		assertEquals("420", text(activity, R.id.weather_co2_tv));
		assertEquals("55", text(activity, R.id.weather_humi_tv));
		assertEquals("35", text(activity, R.id.weather_pm25_tv));
		// 21.5f shows as "21.5", the float's own string form.
		assertEquals("21.5", text(activity, R.id.weather_temp_tv));
		assertEquals("Sunny", text(activity, R.id.weather_weather_tv));
		// The two seek bars take the raw values as progress: 35 for pm25 and 420 for co2.
		assertEquals(35, ((SeekBar) activity.findViewById(R.id.weather_pm25_sb)).getProgress());
		assertEquals(420, ((SeekBar) activity.findViewById(R.id.weather_co2_sb)).getProgress());
	}

	@Test
	public void refreshKeepsTheViewsWhenTheDeviceReportedNothing() throws Exception {
		// No readings are ever reported for 7002, so the refresh has nothing to show.
		WeatherStationActivity activity = open(7002L);
		refresh(activity);
		// The views keep their starting empty text and zero progress.
		assertEquals("", text(activity, R.id.weather_pm25_tv));
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.weather_pm25_sb)).getProgress());
	}

	@Test
	public void settingsOpenOnlyForTheUsersOwnDevice() {
		WeatherStationActivity activity = open(7003L);
		// The flag is static, so it is set explicitly rather than left to whatever an earlier test
		// or screen set.
		MySmartDeviceSettingActivity.invokeFromMycameraList = false;
		activity.findViewById(R.id.weather_setting).performClick();
		assertEquals(activity.getString(R.string.device_is_not_own),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The refusal shows only the device_is_not_own dialog and opens no screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		MySmartDeviceSettingActivity.invokeFromMycameraList = true;
		activity.findViewById(R.id.weather_setting).performClick();
		assertEquals(MySmartDeviceSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFinishes() {
		WeatherStationActivity activity = open(7004L);
		activity.findViewById(R.id.navbar_back_button_iv).performClick();
		// The navigation bar's back button finishes the screen.
		assertTrue(activity.isFinishing());
	}
}
