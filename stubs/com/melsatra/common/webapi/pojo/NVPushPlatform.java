/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.pojo;

public enum NVPushPlatform {
	GCM, JPUSH, BAIDU
}
