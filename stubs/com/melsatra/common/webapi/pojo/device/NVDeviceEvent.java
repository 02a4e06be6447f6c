/*
 * Stand-in for the maker's cloud data types (the cloud library can't be had here).
 */
package com.melsatra.common.webapi.pojo.device;

import java.util.List;

public class NVDeviceEvent {
	/** One transfer ticket of a door-bell call. */
	public static class ParamDoorBell {
		public String ticket;
		public String addr;
		public int port;
		public int type;
	}

	/** A door-bell call: its tickets and call type. */
	public static class ParamDoorBellV2 {
		public List<ParamDoorBell> list;
		public int callType;
	}
}
