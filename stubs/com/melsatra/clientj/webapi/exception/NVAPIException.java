/*
 * Stand-in for the maker's cloud client library (the cloud can't be had here): the error the
 * cloud answers with, by code.
 */
package com.melsatra.clientj.webapi.exception;

public class NVAPIException extends Exception {
	public static final int USER_NOT_FOUND = 1;
	public static final int WRONG_PASSWORD = 2;
	public static final int USER_EXISTS = 3;
	public static final int NOT_LOGGED_IN = 4;
	public static final int NO_DEVICE_DATA = 5;
	public static final int PASSWORD_RESET_TOO_SOON = 27;

	private final int errorCode;

	public NVAPIException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
