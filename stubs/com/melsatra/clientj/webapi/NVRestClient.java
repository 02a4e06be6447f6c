/*
 * Stand-in for the maker's cloud client (the cloud, a sign-in and push server, can't be had here).
 * It keeps accounts, push info and device readings in memory and answers from them.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoV3Request;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSNSEndpointResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceWeatherStationResponse;
import com.melsatra.common.webapi.pojo.NVPushPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NVRestClient {
	/** How long after a password reset the next one is refused. */
	public static final long PASSWORD_RESET_INTERVAL = 60 * 1000L;

	private static class Account {
		final String password;
		final String email;
		long nextReset;

		Account(String password, String email) {
			this.password = password;
			this.email = email;
		}
	}

	private final NVKeyManager keyManager;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Map<NVPushPlatform, String>> pnsInfoByUdid = new HashMap<String, Map<NVPushPlatform, String>>();
	private final Map<Long, NVRestAPIGetDeviceWeatherStationResponse> readings = new HashMap<Long, NVRestAPIGetDeviceWeatherStationResponse>();

	NVRestClient(NVKeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/** Logs in. */
	public synchronized NVRestAPICreateUserTokenResponse createUserToken(String user, String password) throws NVAPIException {
		if (!findAccount(user).password.equals(password)) {
			throw new NVAPIException(NVAPIException.WRONG_PASSWORD, "wrong password");
		}
		NVRestAPICreateUserTokenResponse res = new NVRestAPICreateUserTokenResponse();
		res.token = saveCredential(user);
		return res;
	}

	/** Signs up and logs the new user in. */
	public synchronized NVRestAPICreateUserResponse createUser(String user, String password, String email) throws NVAPIException {
		if (accounts.containsKey(user)) {
			throw new NVAPIException(NVAPIException.USER_EXISTS, "user name taken: " + user);
		}
		accounts.put(user, new Account(password, email));
		NVRestAPICreateUserResponse res = new NVRestAPICreateUserResponse();
		res.token = saveCredential(user);
		return res;
	}

	/** Asks for a reset email; next is the epoch millisecond from which another reset is allowed. */
	public synchronized NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(String user) throws NVAPIException {
		Account account = findAccount(user);
		long now = System.currentTimeMillis();
		if (now < account.nextReset) {
			throw new NVAPIException(NVAPIException.PASSWORD_RESET_TOO_SOON, "reset asked for too soon");
		}
		account.nextReset = now + PASSWORD_RESET_INTERVAL;
		NVRestAPICreateUserPasswordResetResponse res = new NVRestAPICreateUserPasswordResetResponse();
		res.next = account.nextReset;
		int at = account.email.indexOf('@');
		res.emailMask = account.email.charAt(0) + "***" + account.email.substring(at);
		return res;
	}

	/** Stores the push info of the logged-in user's device; the arn is the request's, else a new one. */
	public synchronized NVRestAPIGetDeviceSNSEndpointResponse createUserPNSInfoV5(NVRestAPICreateUserPNSInfoV3Request request) throws NVAPIException {
		requireLogin();
		NVRestAPIGetDeviceSNSEndpointResponse res = new NVRestAPIGetDeviceSNSEndpointResponse();
		res.arn = request.arn != null ? request.arn
				: "arn:" + request.platform + ":" + request.udid + ":" + UUID.randomUUID();
		if (!pnsInfoByUdid.containsKey(request.udid)) {
			pnsInfoByUdid.put(request.udid, new HashMap<NVPushPlatform, String>());
		}
		pnsInfoByUdid.get(request.udid).put(request.platform, res.arn);
		return res;
	}

	public void deleteUserPNSInfoV3(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
		deleteUserPNSInfo(request);
	}

	public void deleteUserPNSInfoV4(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
		deleteUserPNSInfo(request);
	}

	public void deleteUserPNSInfoV5(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
		deleteUserPNSInfo(request);
	}

	private synchronized void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
		requireLogin();
		pnsInfoByUdid.remove(request.udid);
	}

	/** Whether the cloud holds push info for this device. */
	public synchronized boolean hasUserPNSInfo(String udid) {
		return pnsInfoByUdid.containsKey(udid);
	}

	/** Stands in for the weather station reporting its readings to the cloud. */
	public synchronized void reportDeviceWeatherStation(long deviceID, NVRestAPIGetDeviceWeatherStationResponse deviceReadings) {
		readings.put(deviceID, deviceReadings);
	}

	/** The device's last readings. */
	public synchronized NVRestAPIGetDeviceWeatherStationResponse getDeviceWeatherStation(long deviceID) throws NVAPIException {
		NVRestAPIGetDeviceWeatherStationResponse res = readings.get(deviceID);
		if (res == null) {
			throw new NVAPIException(NVAPIException.NO_DEVICE_DATA, "no readings from device " + deviceID);
		}
		return res;
	}

	private Account findAccount(String user) throws NVAPIException {
		Account account = accounts.get(user);
		if (account == null) {
			throw new NVAPIException(NVAPIException.USER_NOT_FOUND, "no such user: " + user);
		}
		return account;
	}

	private String saveCredential(String user) {
		String token = UUID.randomUUID().toString();
		keyManager.saveUserCredential(new NVKeyManager.UserCredential(user, token));
		return token;
	}

	private void requireLogin() throws NVAPIException {
		if (keyManager.loadUserCredential() == null) {
			throw new NVAPIException(NVAPIException.NOT_LOGGED_IN, "no user logged in");
		}
	}
}
