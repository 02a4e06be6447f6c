/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.api.pojo.response;

/** A weather station's last readings. */
public class NVRestAPIGetDeviceWeatherStationResponse {
	public int atmosphere;
	public int co2;
	public int humidity;
	public int pm25;
	public float temperature;
	public String weather;
}
