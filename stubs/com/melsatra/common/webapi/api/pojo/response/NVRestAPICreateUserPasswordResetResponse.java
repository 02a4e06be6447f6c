/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.api.pojo.response;

/** Answer to a password reset. */
public class NVRestAPICreateUserPasswordResetResponse {
	/** Epoch milliseconds from which another reset is allowed. */
	public long next;
	public String emailMask;
}
