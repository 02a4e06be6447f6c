/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.pojo.device;

public class NVDeviceNode {
	public long deviceID;
	public String serialNumber;
}
