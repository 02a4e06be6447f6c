/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.api.pojo.response;

/** Answer to a push-info upload. */
public class NVRestAPIGetDeviceSNSEndpointResponse {
	public String arn;
}
