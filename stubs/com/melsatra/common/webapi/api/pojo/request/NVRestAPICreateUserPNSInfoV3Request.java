/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.melsatra.common.webapi.pojo.NVPushPlatform;

/** A device's push info for upload. */
public class NVRestAPICreateUserPNSInfoV3Request {
	public String udid;
	public String locale;
	public String token;
	public NVPushPlatform platform;
	public String arn;
}
