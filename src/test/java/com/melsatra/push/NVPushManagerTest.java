/*
 * Tests the push manager under Robolectric by feeding it push payloads, notifications and bind or
 * upload calls, then checking what the shadowed Android system recorded: started activities and
 * services, posted notifications, shown dialogs and shared preferences. The stubbed cloud client,
 * key manager and JPush interface hold the remote state, so tests read tags, arns and push info
 * straight from them. setUp clears the static GCM token and the logged-in credential so that each
 * test starts logged out. Helpers that read a started activity or service take it off
 * Robolectric's queue, so each start can be checked once and in order.
 */
package com.melsatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.iis.R;
import com.melsatra.NetViewActivity;
import com.melsatra.Wait;
import com.melsatra.activity.ring.RingCallActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent.ParamDoorBellV2;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NVPushManagerTest {
	/**
	 * Epoch milliseconds as text, used both as a payload's time field and, parsed, for the
	 * expected message text.
	 */
	private static final String TIME = "1700000000000";
	/**
	 * Static counter so that every logIn makes a new user name; the stub factory keeps one client
	 * in a static field, so accounts outlive a single test, and createUser throws USER_EXISTS on a
	 * name that is already taken.
	 */
	private static int users;
	private Application app;
	private String when;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Formats the time with the default zone and locale, so the expected text matches however
		// the test machine is set; the assertions assume the messages show time with this pattern.
		when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(TIME)));
		// A token left from an earlier test would hide whether the registration service set one.
		NVPushManager.gcmToken = null;
		// Tests that expect "no user is logged in" rely on this: with no credential, the stub
		// client's upload and delete calls throw NOT_LOGGED_IN.
		NVRestFactory.getKeyManager().clearUserCredential();
	}

	private void logIn() throws Exception {
		// The stub's createUser also saves the credential, so signing up is enough to log in; the
		// first call uses "pushuser1".
		NVRestFactory.getRestClient().createUser("pushuser" + (++users), "secret1", "p@example.com");
	}

	/**
	 * The serial number is "SN" plus the id, so node(21) gives "SN21"; the JPush tag checks expect
	 * "v5_" plus this serial.
	 */
	private static NVDeviceNode node(long deviceID) {
		NVDeviceNode node = new NVDeviceNode();
		node.deviceID = deviceID;
		node.serialNumber = "SN" + deviceID;
		return node;
	}

	private void assertRingScreenStarted() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RingCallActivity.class.getName(), started.getComponent().getClassName());
		// Starting an activity from the application context, which is not an activity, needs
		// FLAG_ACTIVITY_NEW_TASK, so the flag must be set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private String startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Gives null when no service is queued, so a null result means no start happened since the
		// last read.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private boolean sentTokenToServer() {
		// Reads false when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
	}

	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so only one that is still showing counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void gcmBundleToText() {
		Bundle alert = new Bundle();
		alert.putString("collapse_key", "MOTION");
		alert.putString("alert", "Garden");
		alert.putString("time", TIME);
		assertEquals("Garden at " + when, NVPushManager.getNotificationMessage(alert, app));
		// A motion alert gives plain text and must not open the ring screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		Bundle bell = new Bundle();
		bell.putString("collapse_key", "DOOR_BELL_V2");
		bell.putString("alert", "Front door");
		// A time that is not a number is shown unchanged in the message.
		bell.putString("time", "yesterday");
		bell.putString("id", "11");
		bell.putString("deviceID", "21");
		bell.putString("event", "{\"list\":[{\"ticket\":\"t1\",\"addr\":\"relay.example\",\"port\":80,\"type\":1}],\"callType\":2}");
		// The extra "unknown" property must not stop the node from being parsed; the stub mapper
		// ignores properties that the type lacks.
		bell.putString("node", "{\"deviceID\":21,\"serialNumber\":\"SN21\",\"unknown\":true}");
		assertEquals("Door bell: Front door at yesterday", NVPushManager.getNotificationMessage(bell, app));
		assertEquals(Long.valueOf(11), NVPushManager.getRingEventId());
		assertEquals(Long.valueOf(21), NVPushManager.getRingDeviceId());
		ParamDoorBellV2 saved = NVAppManager.getInstance().getCurrentDoorBell();
		assertEquals(2, saved.callType);
		assertEquals("relay.example", saved.list.get(0).addr);
		assertEquals("SN21", NVAppManager.getInstance().getCurrentDoorBellNode().serialNumber);
		assertRingScreenStarted();
	}

	@Test
	public void jsonPayloadsToText() {
		// Older format: the fields sit under "data" and the time is a number.
		String old = "{\"collapse_key\":\"DOOR_BELL\",\"data\":{\"alert\":\"Gate\",\"time\":" + TIME + ",\"id\":12,\"deviceID\":22}}";
		assertEquals("Door bell: Gate at " + when, NVPushManager.getNotificationMessageV2(old, app));
		assertEquals(Long.valueOf(12), NVPushManager.getRingEventId());
		assertTrue(NVPushManager.isCalled());
		assertRingScreenStarted();
		// The same event again does not ring again.
		assertEquals("Door bell: Gate at " + when, NVPushManager.getNotificationMessage(old, app));
		// Parsing the same event id again leaves isCalled false and starts no second ring screen.
		assertFalse(NVPushManager.isCalled());

		// This payload carries no serial number, so the node checked below can only come from this
		// shared-list entry.
		FriendCamFragment.getSharedNodeList().add(node(23));
		String bell = "{\"type\":1,\"deviceName\":\"Porch\",\"time\":\"now\",\"deviceID\":23,\"ownerID\":5,"
				+ "\"imageUrl\":\"http://img.example/1.jpg\",\"authInfo\":{\"audioTicketUID\":\"a1\",\"videoTicketUID\":\"v1\","
				+ "\"addr\":\"relay.example\",\"port\":9000}}";
		assertEquals("Door bell: Porch at now", NVPushManager.getNotificationMessageV2(bell, app));
		ParamDoorBellV2 saved = NVAppManager.getInstance().getCurrentDoorBell();
		// The audio ticket comes first in the list and the video ticket second, with type 1 and
		// the payload's port.
		assertEquals("a1", saved.list.get(0).ticket);
		assertEquals("v1", saved.list.get(1).ticket);
		assertEquals(1, saved.list.get(1).type);
		assertEquals(9000, saved.list.get(1).port);
		assertEquals("SN23", NVAppManager.getInstance().getCurrentDoorBellNode().serialNumber);
		assertEquals(Long.valueOf(23), NVPushManager.getRingDeviceId());
		assertRingScreenStarted();

		// A type other than 1 is not treated as a bell, so the text has no "Door bell: " prefix.
		assertEquals("Porch at now", NVPushManager.getNotificationMessageV2("{\"type\":7,\"deviceName\":\"Porch\",\"time\":\"now\"}", app));
		assertEquals("", NVPushManager.getNotificationMessageV2("not json", app));

		Bundle bundle = new Bundle();
		bundle.putString("collapse_key", "MOTION");
		bundle.putString("data", "{\"alert\":\"Hall\",\"time\":\"noon\"}");
		// The time in data ("noon") is what the message shows, even though google.sent_time is
		// also set.
		bundle.putLong("google.sent_time", Long.parseLong(TIME));
		assertEquals("Hall at noon", NVPushManager.getNotificationMessageV2(bundle, app));
		bundle.putString("data", "{broken");
		// Data that cannot be parsed gives null here and an empty message below.
		assertNull(NVPushManager.parseBundleToJsonObj(bundle));
		assertEquals("", NVPushManager.getNotificationMessageV2(bundle, app));
	}

	@Test
	public void showAndDismissNotifications() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Empty text posts nothing and returns 0.
		assertEquals(Integer.valueOf(0), NVPushManager.showPushNotification("", app));
		assertEquals(0, shadowOf(manager).size());

		NVPushManager.showPushNotification("first", app);
		Integer id = NVPushManager.showPushNotification("second", app);
		// The second call leaves only one notification, so showing replaces the earlier one rather
		// than adding another.
		assertEquals(1, shadowOf(manager).size());
		assertNotNull(shadowOf(manager).getNotification(id));
		// An empty id list dismisses nothing.
		NVPushManager.dissmissNotification(Collections.<Integer>emptyList(), app);
		assertEquals(1, shadowOf(manager).size());
		NVPushManager.dissmissNotification(Arrays.asList(id), app);
		assertEquals(0, shadowOf(manager).size());

		NVPushManager.showPushNotification("third", app);
		// Passing null still removes the notification just shown.
		NVPushManager.dissmissNotification(null, app);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void googlePushBindsOnlyWithPlayServices() throws Exception {
		NVPushManager.bindGooglePush(app);
		// With no Play services package installed, the stub availability check answers
		// SERVICE_MISSING, so no registration service starts.
		assertNull(startedService());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		// Once this package is installed, the stub check answers SUCCESS.
		shadowOf(app.getPackageManager()).installPackage(gms);
		NVPushManager.bindGooglePush(app);
		assertEquals(RegistrationIntentService.class.getName(), startedService());

		// Robolectric only records a started service and does not run it, so the test runs its
		// intent by hand.
		Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
		assertNotNull(NVPushManager.gcmToken);
		// The token exists but is not sent, because uploading needs a logged-in user.
		assertFalse("no user is logged in", sentTokenToServer());

		logIn();
		Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
		assertTrue(sentTokenToServer());
		assertNotNull(PushUtils.getArn("GCM", app));
		NVPushManager.bindGooglePush(app);
		// After a successful send, binding again starts no service.
		assertNull("a sent token is only uploaded again", startedService());

		// needBindAgain clears the sent flag, so the next bind starts the registration service
		// again.
		NVPushManager.needBindAgain(Robolectric.buildActivity(NetViewActivity.class).get());
		assertFalse(sentTokenToServer());
		NVPushManager.bindGooglePush(app);
		assertEquals(RegistrationIntentService.class.getName(), startedService());
	}

	@Test
	public void jpushTagsUnionOwnedAndSharedThenStop() {
		Activity activity = Robolectric.buildActivity(NetViewActivity.class).get();
		NVPushManager.bindJpush(app);
		assertTrue(PushUtils.jpushIsBind(app));

		NVPushManager.bindDeviceToJpush(Arrays.asList(node(1), node(2)), activity, true);
		NVPushManager.bindDeviceToJpush(Arrays.asList(node(3)), activity, false);
		// Owned and shared devices together make the tag set.
		assertEquals(new HashSet<String>(Arrays.asList("v5_SN1", "v5_SN2", "v5_SN3")), JPushInterface.getTags(app));
		NVPushManager.bindDeviceToJpush(null, activity, true);
		// A null owned list drops the owned tags but keeps the shared device's tag.
		assertEquals(Collections.singleton("v5_SN3"), JPushInterface.getTags(app));

		NVPushManager.stopPush(app);
		assertTrue(JPushInterface.isPushStopped(app));
		// Stopping also empties the tag set.
		assertTrue(JPushInterface.getTags(app).isEmpty());
		NVPushManager.startPush(app);
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void repeatRegisterTaskOffersRetriesWhenBothChannelsFail() throws Exception {
		// setup() brings the activity up, so dialogs can be shown on it.
		Activity activity = Robolectric.buildActivity(NetViewActivity.class).setup().get();
		List<NVDeviceNode> nodes = Arrays.asList(node(1));
		// Neither channel can succeed here: Play services is not installed, and JPush was never
		// initialised in this test, so the stub setTags reports error 6001.
		NVPushManager.runRepeatRegisterPushTask(2, nodes, true, activity);
		Wait.until(() -> shownDialog() != null);
		AlertDialog first = (AlertDialog) shownDialog();
		assertEquals(app.getString(R.string.regist_push_fail_dialog_content), shadowOf(first).getMessage().toString());

		// Pressing the positive button retries and leads to a new failure dialog.
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shownDialog() != null);
		AlertDialog second = (AlertDialog) shownDialog();
		assertNotSame(first, second);
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shownDialog() != null);
		assertNull("the last attempt offers no retry", shownDialog());

		// After init the stub has a registration id, so setting tags succeeds and no failure
		// dialog appears.
		NVPushManager.initJPush(app);
		NVPushManager.runRepeatRegisterPushTask(1, nodes, true, activity);
		Wait.until(() -> shownDialog() != null);
		assertTrue(JPushInterface.getTags(app).contains("v5_SN1"));
		assertNull(shownDialog());
	}

	@Test
	public void uploadKeepsArnAndDeleteRemovesPushInfo() throws Exception {
		// Upload returns false rather than throwing when no one is logged in.
		assertFalse("no user is logged in", NVPushManager.uploadUserPNSInfo("token", app, NVPushPlatform.GCM));
		logIn();
		final String udid = NVBusinessUtilA.getUDID(app);
		assertTrue(NVPushManager.uploadUserPNSInfo("token", app, NVPushPlatform.GCM));
		String arn = PushUtils.getArn("GCM", app);
		assertNotNull(arn);
		assertTrue(NVPushManager.uploadUserPNSInfo("token2", app, NVPushPlatform.GCM));
		// A second GCM upload keeps the first arn, because the stub cloud reuses an arn given in
		// the request and only makes a new one when none is sent.
		assertEquals(arn, PushUtils.getArn("GCM", app));
		assertTrue(NVPushManager.uploadUserPNSInfo("jtoken", app, NVPushPlatform.JPUSH));
		// No arn is kept locally for JPush.
		assertNull(PushUtils.getArn("JPUSH", app));

		// Each delete variant removes all push info stored under this device's UDID.
		NVPushManager.sendDeleteUserPNSInfoRequestV3(app);
		assertFalse(NVRestFactory.getRestClient().hasUserPNSInfo(udid));
		NVPushManager.uploadUserPNSInfo("token", app, NVPushPlatform.GCM);
		NVPushManager.sendDeleteUserPNSInfoRequestV4(app);
		assertFalse(NVRestFactory.getRestClient().hasUserPNSInfo(udid));
		NVPushManager.uploadUserPNSInfo("token", app, NVPushPlatform.GCM);
		NVPushManager.deleteCurrentVersionPNSInfo(app);
		assertFalse(NVRestFactory.getRestClient().hasUserPNSInfo(udid));
		NVPushManager.uploadUserPNSInfo("token", app, NVPushPlatform.GCM);
		assertTrue(NVRestFactory.getRestClient().hasUserPNSInfo(udid));
		NVPushManager.ayncSendDeleteUserPNSInfoRequestV3(app);
		// The async delete runs off the test thread, so the test waits for the cloud state to
		// change.
		Wait.until(() -> !NVRestFactory.getRestClient().hasUserPNSInfo(udid));
		assertFalse(NVRestFactory.getRestClient().hasUserPNSInfo(udid));
	}

	@Test
	public void isMyMsgChecksOwnedAndSharedDevices() {
		// A device counts as the user's if it is in either the cloud list or the shared list.
		NVDeviceNodeManager.getCloudNodeList().add(node(101));
		FriendCamFragment.getSharedNodeList().add(node(102));
		assertTrue(NVPushManager.isMyMsg(101));
		assertTrue(NVPushManager.isMyMsg(102));
		assertFalse(NVPushManager.isMyMsg(103));
	}

	@Test
	public void rebindWhenLoggedInStartsTheGuardThatIsNotRunning() {
		NVPushManager.repeatPushBind(app);
		assertNull("not logged in", startedService());

		ActivityManager.RunningAppProcessInfo guard1 = new ActivityManager.RunningAppProcessInfo();
		guard1.processName = app.getPackageName() + ":guard1";
		// Only the first guard process is reported as running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(guard1));
		NetViewApp.startAppActivity(true, Robolectric.buildActivity(NetViewActivity.class).get());
		// After startAppActivity, rebinding binds JPush and starts only the guard service whose
		// process is not running.
		NVPushManager.repeatPushBind(app);
		assertTrue(PushUtils.jpushIsBind(app));
		assertEquals(GuardPushService2.class.getName(), startedService());
		// Exactly one service start is expected.
		assertNull(startedService());
	}
}
