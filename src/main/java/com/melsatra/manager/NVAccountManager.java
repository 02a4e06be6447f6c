/*
 * Subclasses supply the UI callbacks, and login, register and getPasswrod each wrap one
 * rest-client call in a Request and hand it to request. Request.call does the blocking cloud call
 * on a pool thread, and run then posts either onResult or onUIRequestError back through
 * activity.runOnUiThread.
 */
package com.melsatra.manager;

import android.app.Activity;

import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;

/**
 * Account requests to the cloud. Each calls onUIRequestStart on the UI thread, asks the cloud off
 * it, then calls its success method or onUIRequestError back on the UI thread.
 */
public abstract class NVAccountManager {
	/**
	 * Used only to post results back to the UI thread, so the activity must stay valid until the
	 * request ends.
	 */
	private final Activity activity;

	public NVAccountManager(Activity activity) {
		this.activity = activity;
	}

	public abstract void onUIRequestStart();

	public abstract void onUIRequestError(NVAPIException e);

	public abstract void onUILoginScuess(NVRestAPICreateUserTokenResponse res);

	public abstract void onUIRegisterScuess(NVRestAPICreateUserResponse res);

	public abstract void onUIPasswordGetScuess(NVRestAPICreateUserPasswordResetResponse res);

	public abstract void onUIPasswordChanageScuess();

	/**
	 * The password comes first here but second in createUserToken, so callers must keep this
	 * order.
	 */
	public void login(final String pass, final String user) {
		request(new Request<NVRestAPICreateUserTokenResponse>() {
			NVRestAPICreateUserTokenResponse call() throws NVAPIException {
				return NVRestFactory.getRestClient().createUserToken(user, pass);
			}

			void onResult(NVRestAPICreateUserTokenResponse res) {
				onUILoginScuess(res);
			}
		});
	}

	public void register(final String pass, final String user, final String email) {
		request(new Request<NVRestAPICreateUserResponse>() {
			NVRestAPICreateUserResponse call() throws NVAPIException {
				return NVRestFactory.getRestClient().createUser(user, pass, email);
			}

			void onResult(NVRestAPICreateUserResponse res) {
				onUIRegisterScuess(res);
			}
		});
	}

	public void getPasswrod(final String user) {
		request(new Request<NVRestAPICreateUserPasswordResetResponse>() {
			NVRestAPICreateUserPasswordResetResponse call() throws NVAPIException {
				return NVRestFactory.getRestClient().createUserPasswordReset(user);
			}

			void onResult(NVRestAPICreateUserPasswordResetResponse res) {
				onUIPasswordGetScuess(res);
			}
		});
	}

	/**
	 * onUIRequestStart returns before the task is queued, so it always comes before that request's
	 * result or error callback.
	 */
	private void request(Request<?> request) {
		onUIRequestStart();
		NVApp.getTaskThreadPool().execute(request);
	}

	/**
	 * An inner class, so it can reach activity and the abstract callbacks of the enclosing
	 * manager.
	 */
	private abstract class Request<T> implements Runnable {
		abstract T call() throws NVAPIException;

		abstract void onResult(T res);

		@Override
		public void run() {
			try {
				final T res = call();
				// Only NVAPIException becomes onUIRequestError; any other exception from call is
				// not caught here.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onResult(res);
					}
				});
			} catch (final NVAPIException e) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onUIRequestError(e);
					}
				});
			}
		}
	}
}
