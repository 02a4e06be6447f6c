/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.pojo.device;

public enum NVDeviceEventType {
	DOOR_BELL, DOOR_BELL_V2
}
