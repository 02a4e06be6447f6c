/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.api.pojo.request;

public class NVRestAPIDeleteUserPNSInfoRequest {
	public String udid;
}
