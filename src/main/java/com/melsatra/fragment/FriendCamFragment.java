package com.melsatra.fragment;

import android.app.Fragment;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of devices that friends share with the user; its view is not part of this program.
 */
public class FriendCamFragment extends Fragment {
	private static final List<NVDeviceNode> sharedNodeList = new ArrayList<NVDeviceNode>();

	public static List<NVDeviceNode> getSharedNodeList() {
		return sharedNodeList;
	}
}
