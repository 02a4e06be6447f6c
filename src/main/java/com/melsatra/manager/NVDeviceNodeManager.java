package com.melsatra.manager;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.List;

public class NVDeviceNodeManager {
	private static final List<NVDeviceNode> cloudNodeList = new ArrayList<NVDeviceNode>();

	/** The user's own devices, as the device list loaded them. */
	public static List<NVDeviceNode> getCloudNodeList() {
		return cloudNodeList;
	}

	public static boolean hasNodeOfDeviceId(long deviceID, List<NVDeviceNode> list) {
		return getNVDevice(deviceID, list) != null;
	}

	/** null when the list holds no device with this id. */
	public static NVDeviceNode getNVDevice(long deviceID, List<NVDeviceNode> list) {
		for (NVDeviceNode node : list) {
			if (node.deviceID == deviceID) {
				return node;
			}
		}
		return null;
	}
}
