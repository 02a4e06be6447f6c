/*
 * Robolectric tests of AccountActivity that type into its fields, click its buttons and check the
 * dialogs, toasts and started screens. They run against the rest client from NVRestFactory, where
 * a test can create users directly. A test waits with Wait.until whenever the answer comes from
 * the cloud, because NVAccountManager posts it back to the UI thread from a pool thread;
 * validation and network errors appear at once.
 */
package com.melsatra.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.iis.R;
import com.melsatra.NetViewActivity;
import com.melsatra.Wait;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.netview.business.NVBusinessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	/**
	 * Static, because JUnit makes a new instance per test, so names run user1, user2 and so on,
	 * and users created in earlier tests never clash with this one.
	 */
	private static int users;
	private String user;
	private AccountActivity activity;

	@Before
	public void newUser() {
		user = "user" + (++users);
		// Clearing the stored credential means the userName check in assertMainScreenOpened can
		// only pass from this test's own login.
		NVRestFactory.getKeyManager().clearUserCredential();
	}

	private void open(int mode) {
		// KEY_MODE picks which view, login or register, the screen starts in.
		Intent intent = new Intent().putExtra(AccountActivity.KEY_MODE, mode);
		activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// null when there is no dialog or the latest one is dismissed, so a test can assert that
		// nothing is showing.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	private void waitForDialog(final String message) throws InterruptedException {
		Wait.until(() -> message.equals(dialogMessage()));
		assertEquals(message, dialogMessage());
	}

	private String[] results() {
		return activity.getResources().getStringArray(R.array.return_result_msg);
	}

	private String utilMessage(int code) {
		// Indexed by the validation code, as getMessageByUtilCode does; for example, code 1 is
		// USERNAME_TOO_SHORT.
		return activity.getResources().getStringArray(R.array.util_code_msg)[code];
	}

	private void signUp(String password, String password2, String email) {
		open(AccountActivity.MODE_REGISTER);
		type(R.id.wel_username_et, user);
		type(R.id.wel_password_et, password);
		type(R.id.wel_password2_et, password2);
		type(R.id.wel_email_et, email);
		click(R.id.requst_btn);
	}

	private void logIn(String password) {
		open(AccountActivity.MODE_LOGIN);
		type(R.id.wel_username_et, user);
		type(R.id.wel_password_et, password);
		click(R.id.requst_btn);
	}

	private void assertMainScreenOpened() throws InterruptedException {
		Wait.until(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		// NetViewApp opens NetViewActivity whenever isPad is false.
		assertEquals(NetViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user, NVRestFactory.getKeyManager().loadUserCredential().userName);
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		// Success in sign-up also stores the credential, as the check of userName shows.
		signUp("secret1", "secret1", "ann@example.com");
		assertMainScreenOpened();

		NVRestFactory.getKeyManager().clearUserCredential();
		logIn("secret1");
		assertMainScreenOpened();
	}

	@Test
	public void logInWithWrongPasswordShowsServerMessage() throws Exception {
		NVRestFactory.getRestClient().createUser(user, "secret1", "ann@example.com");
		logIn("secret2");
		// The cloud's error code indexes return_result_msg, as getAPIReturnMessage does.
		waitForDialog(results()[NVAPIException.WRONG_PASSWORD]);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void invalidFieldsShowTheirValidationMessage() {
		open(AccountActivity.MODE_LOGIN);
		// "ab" has 2 characters, under the minimum of 4, so the dialog shows code 1.
		type(R.id.wel_username_et, "ab");
		type(R.id.wel_password_et, "secret1");
		click(R.id.requst_btn);
		assertEquals(utilMessage(1), dialogMessage());

		// The screen rejects this with code 4, although validateUsername accepts it (see
		// validationRules), so its name check is stricter than validateUsername.
		type(R.id.wel_username_et, "用户名字");
		click(R.id.requst_btn);
		assertEquals(utilMessage(4), dialogMessage());

		type(R.id.wel_username_et, user);
		// "abc" is 3 characters, under the minimum of 6, so the code is PASSWORD_TOO_SHORT (3).
		type(R.id.wel_password_et, "abc");
		click(R.id.requst_btn);
		assertEquals(utilMessage(3), dialogMessage());
	}

	@Test
	public void validationRules() {
		assertEquals(0, NVBusinessUtil.validateUsername("ann_1.b@c-d"));
		// 33 characters, one over the limit of 32.
		assertEquals(NVBusinessUtil.USERNAME_TOO_LONG, NVBusinessUtil.validateUsername("a23456789012345678901234567890123"));
		// A space is neither a letter nor a digit, nor one of _ - . @.
		assertEquals(NVBusinessUtil.CHARACTERS_NOT_ALLOWED, NVBusinessUtil.validateUsername("ann smith"));
		assertEquals(0, NVBusinessUtil.validateUsername("用户名字"));
		assertEquals(NVBusinessUtil.PASSWORD_TOO_LONG, NVBusinessUtilA.validatePassword("a23456789012345678901234567890123"));
		assertEquals(NVBusinessUtil.CHARACTERS_NOT_ALLOWED, NVBusinessUtilA.validatePassword("secret 1"));
		// The local part may hold . and +, and the domain needs at least one dot after its first
		// label.
		assertEquals(0, NVBusinessUtil.validateEmail("ann.b+x@mail.example.com"));
	}

	@Test
	public void signUpErrors() throws Exception {
		// A mismatched second password is refused before any request is sent.
		signUp("secret1", "secret2", "ann@example.com");
		assertEquals(activity.getString(R.string.password_not_match), dialogMessage());

		// With no @ the address fails the pattern, giving code 6.
		signUp("secret1", "secret1", "ann.example.com");
		assertEquals(utilMessage(6), dialogMessage());

		// The user already exists with another password, so this sign-up passes every local check
		// and is refused by the cloud.
		NVRestFactory.getRestClient().createUser(user, "other11", "bob@example.com");
		signUp("secret1", "secret1", "ann@example.com");
		waitForDialog(results()[NVAPIException.USER_EXISTS]);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noNetworkSendsNoRequest() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isNetworkOk shows its toast and returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn("secret1");
		assertEquals(activity.getString(R.string.util_network_error_str), ShadowToast.getTextOfLatestToast());
		// No dialog either: the login stops before validation or cloud messages.
		assertNull(dialogMessage());
	}

	@Test
	public void passwordResetShowsMaskedEmailThenRefusesTooSoon() throws Exception {
		NVRestFactory.getRestClient().createUser(user, "secret1", "ann@example.com");
		open(AccountActivity.MODE_LOGIN);
		click(R.id.wel_forgetpass_tv);
		type(R.id.wel_username_et, user);
		click(R.id.wel_submit_tv);
		waitForDialog(activity.getString(R.string.recoverpassword_success_str) + ":a***@example.com");

		click(R.id.wel_submit_tv);
		// Item 27 appears at once, with no wait, so this second submit on the same screen sends no
		// request.
		assertEquals(results()[27], dialogMessage());

		// A new screen has no wait stored, so the cloud refuses it.
		open(AccountActivity.MODE_LOGIN);
		click(R.id.wel_forgetpass_tv);
		type(R.id.wel_username_et, user);
		click(R.id.wel_submit_tv);
		// This refusal comes from the cloud, so the test waits for it.
		waitForDialog(results()[NVAPIException.PASSWORD_RESET_TOO_SOON]);
	}

	@Test
	public void movingBetweenViewsAndButtonReadiness() {
		open(AccountActivity.MODE_LOGIN);
		View button = activity.findViewById(R.id.requst_btn);
		View password2 = activity.findViewById(R.id.password_etll2);
		// The login view hides the second password field.
		assertEquals(View.GONE, password2.getVisibility());
		type(R.id.wel_username_et, user);
		// The button stays disabled until every field the current view shows has text.
		assertFalse(button.isEnabled());
		type(R.id.wel_password_et, "secret1");
		assertTrue(button.isEnabled());

		click(R.id.wel_tosignup_tv);
		// isNeedLogin is static and tracks which view, login or sign-up, is shown.
		assertFalse(AccountActivity.isNeedLogin);
		assertEquals(View.VISIBLE, password2.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.email_etll).getVisibility());
		type(R.id.wel_password2_et, "secret1");
		assertFalse(button.isEnabled());
		type(R.id.wel_email_et, "ann@example.com");
		assertTrue(button.isEnabled());

		click(R.id.wel_tologin_tv);
		assertTrue(AccountActivity.isNeedLogin);
		assertEquals(View.GONE, password2.getVisibility());

		click(R.id.wel_forgetpass_tv);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wel_forgetpass_notice_tv).getVisibility());
		// Switching to the forgotten-password view clears the user name field.
		assertEquals("", ((EditText) activity.findViewById(R.id.wel_username_et)).getText().toString());
		// Back in the forgotten-password view is not a cancel.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		click(R.id.wel_tologin_tv2);
		assertEquals(View.VISIBLE, button.getVisibility());
		// In the login view, back is handled (true) and finishes the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
