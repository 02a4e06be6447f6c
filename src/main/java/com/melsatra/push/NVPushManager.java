/*
 * Registers the app for push on two channels, Google Play services and JPush, and turns incoming
 * push payloads into notification text. Payloads come in as a Bundle or a JSON string. The V2
 * entry points turn a Bundle into JSON and let analyseJsonObj choose between the old format (a
 * "data" object plus "collapse_key") and the new flat format (a numeric "type"). Door bell events
 * record the ring in static fields, store bell parameters on NVAppManager and start
 * RingCallActivity before the bell text is returned for showPushNotification. RepeatRegistPushTask
 * waits on the static flag setJpushTagComplete, which the JPush tag callback in setTags sets.
 */
package com.melsatra.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.iis.R;
import com.netview.cache.NVCacheConstants;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_V2_REQPKT;
import com.netview.utils.StringUtils;
import com.melsatra.NetViewActivity;
import com.melsatra.activity.ring.RingCallActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoV3Request;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSNSEndpointResponse;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent.ParamDoorBell;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent.ParamDoorBellV2;
import com.melsatra.common.webapi.pojo.device.NVDeviceEventType;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVBellManager;
import com.melsatra.manager.NVDeviceNodeManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NVPushManager {
	private static String TAG = "push";

//*************************************ring message*******************************************//
	static Long eventId = 0L;
	/**
	 * Ring state written by saveRingMessage: eventId and deviceId hold the latest door bell event,
	 * lasetEventId the last event id seen, and isCalled whether that event was new. Because
	 * lasetEventId starts at 0, a first event with id 0 counts as a repeat and leaves isCalled
	 * false.
	 */
	static Long deviceId = 0L;
	static Long lasetEventId = 0L;
	static boolean isCalled = false;

	public static Set<Long> deviceIdSet = new HashSet<Long>();


	//*************************************google push*******************************************//
	public static String gcmToken = null;
	//*************************************jpush push*******************************************//
	public static String jpushToken = null;

    /**
     * Returns the static response code stored by the JPush tag callback. It starts at 1, and
     * RepeatRegistPushTask treats only 0 as success.
     */
    public int getJpushSetTagResult() {
	    return jpushSetTagResult;
	}
	private static int jpushSetTagResult = 1;

	/**
	 * Retries push registration off the UI thread. The execute parameter is the number of tries
	 * left, counting this one. With execute(3), repeatTimes is 2. After a failure the dialog's OK
	 * starts a new task with 2, then 1, and on the third failure repeatTimes is 0: the dialog
	 * still appears but OK starts nothing more.
	 */
	static class RepeatRegistPushTask extends AsyncTask<Integer,Void,Boolean>
	{
		List<NVDeviceNode> mNodeList;
		boolean mIsMyDevice;
		Activity mActivity;
		int repeatTimes;
        /**
         * Must be called before execute, because doInBackground and onPostExecute read these
         * fields. runRepeatRegisterPushTask does this.
         */
        public void setNeccessaryData(List<NVDeviceNode> nodeList, boolean isMyDevice, Activity activity) {
            mIsMyDevice = isMyDevice;
            mNodeList = nodeList;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
			// Cleared before the background work so the wait loop waits for this run's tag
			// callback and does not see a true left over from an earlier run.
			setJpushTagComplete = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
        	// params[0] must be present; repeatTimes holds the tries remaining after this one.
        	repeatTimes = params[0].intValue() - 1;
        	// Runs the blocking GCM upload on this worker thread. It returns false, without a
        	// network call, when there is no token or no stored credential.
        	boolean uploadGcmResult = NVPushManager.uploadGCMPns(mActivity);
        	NVPushManager.setJpushTag(mNodeList, mIsMyDevice, mActivity);
			// Polls once a second until the TagAliasCallback in setTags sets the flag. The loop
			// has no other exit, and an interrupt is only logged before polling continues.
			while(!setJpushTagComplete) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
            // jpushSetTagResult is read only after the callback has stored it. GCM false with code
            // 0 gives true; GCM false with code 1 gives false and leads to the dialog.
            return uploadGcmResult || (0 == NVPushManager.jpushSetTagResult);// return as success if we can get any valid result from any one of them 
        }

        @Override
        protected void onPostExecute(Boolean registerPushSuccess) {
            // onPostExecute runs on the UI thread, so the dialog can be built from mActivity here.
            if (!registerPushSuccess) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (repeatTimes > 0) {
                            NVPushManager.runRepeatRegisterPushTask(repeatTimes,
                                    mNodeList, mIsMyDevice, mActivity);
                        }
                    }
                };
                NVPushManager.showRegisterPushFailDialog(mActivity, onClickListener);
            }
            super.onPostExecute(registerPushSuccess);
        }

    }

	public static Long getRingEventId() {
		return eventId;
	}

	/**
	 * Unboxes both arguments, so a null id throws. The same event delivered twice, for example id
	 * 42 then 42 again, sets isCalled to true and then false.
	 */
	public static void saveRingMessage(Long eventId_, Long deviceId_) {
		eventId = eventId_;
		deviceId = deviceId_;
		if (lasetEventId.longValue() != eventId_.longValue()) {
			lasetEventId = eventId_;
			isCalled = true;
		} else {
			isCalled = false;
		}
	}
	/**
	 * Variant for the new payload format: it always marks the ring as called and leaves eventId
	 * and lasetEventId unchanged.
	 */
	public static void saveRingMessage(long recvDeviceId) {
		deviceId = recvDeviceId;
		isCalled = true;
	}
	public static boolean isCalled() {
		return isCalled;
	}

	public static Long getRingDeviceId() {
		return deviceId;
	}

    public static void jpushOnPause(Context context) {
        JPushInterface.onPause(context);
    }

    public static void jpushOnResume(Context context) {
        JPushInterface.onResume(context);
    }

	/**
	 * RegistrationIntentService starts only when Play services are available; JPush is resumed
	 * either way.
	 */
	public static void startPush(Context activity) {
		if (NVPushManager.checkPlayServices(activity)) {
			Intent intent = new Intent(activity, RegistrationIntentService.class);
			activity.startService(intent);
		}
		JPushInterface.resumePush(activity);
	}
	
	/**
	 * Any result other than SUCCESS returns false. Only errors the user cannot recover from are
	 * logged, and no dialog is shown in either case.
	 */
	public static boolean checkPlayServices(Context activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * to dismiss notification with specific ids
	 * @param ids: null to dismiss all notifications
	 * @param context
	 */
	public static void dissmissNotification(List<Integer> ids, Context context) {
		// A null list cancels every notification of the app, while an empty list cancels none.
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (ids == null) {
            notificationManager.cancelAll();

        } else {
            for (Integer id : ids) {
                notificationManager.cancel(id);
            }
        }
	}

	/**
	 * Starts the activity from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
	 * needed.
	 */
	public static void startAppActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), NetViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
	}

	/**
	 * Resets "sentTokenToServer", so the next bindGooglePush starts RegistrationIntentService
	 * instead of re-uploading the cached token. It also clears the PushUtils bind flag and resumes
	 * JPush.
	 */
	public static void needBindAgain(Activity activity) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("sentTokenToServer", false);
            edit.apply();
        }
        PushUtils.setBaiduBind(activity, false);
        JPushInterface.resumePush(activity);
	}

    /**
     * Does nothing when the bell JSON is null or empty. Both strings are read with the shared
     * ObjectMapper. An IOException from either one leaves the current door bell node unchanged.
     */
    private static void saveBellInfo(String bellJsonObj, String nodeJsonObj) {
		if (bellJsonObj == null || bellJsonObj.isEmpty()) return;
		try {
			ParamDoorBellV2 bell = NVObjectMapperFactory.getObjectMapper().readValue(bellJsonObj, ParamDoorBellV2.class);
			NVDeviceNode node = NVObjectMapperFactory.getObjectMapper().readValue(nodeJsonObj, NVDeviceNode.class);
			NVAppManager.getInstance().setCurrentDoorBellNode(node, bell);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


    /**
     * A null bundle returns "". A "time" made only of digits is read as epoch milliseconds and
     * formatted in the default time zone. Any other value, such as text that is already formatted,
     * is used as it is.
     */
    public static String getNotificationMessage(Bundle dataObj, Context context) {
        String msg = "";
        Log.d(TAG,msg);

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        String timeStr;

        if (dataObj != null){
            if (isValidLong(dataObj.getString("time"))){
                Date date = new Date(Long.parseLong(dataObj.getString("time")));
                timeStr = sdf.format(date);
            } else {
                timeStr = dataObj.getString("time");
            }
            msg = String.format(context.getString(R.string.gcm_service_notice),
                    dataObj.getString("alert"),
                    timeStr);

            // Both door bell event types take this path. Here "id" and "deviceID" must parse as
            // long, or a NumberFormatException leaves the method. The generic text built above is
            // then replaced by the bell text, after the ring is recorded and RingCallActivity is
            // started.
            if (dataObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL_V2.name()) ||
                    dataObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL.name())) {
                Log.w("bell", "collapse_key:" + dataObj.getString("collapse_key")
                        + " EventId:" + dataObj.getString("id")
                        + " deviceID:" + dataObj.getString("deviceID"));
                NVPushManager.saveRingMessage(Long.parseLong(dataObj.getString("id")),
                        Long.parseLong(dataObj.getString("deviceID")));

                saveBellInfo(dataObj.getString("event"), dataObj.getString("node"));
                RingCallActivity.startRingCallActivity(context);

                msg = String.format(context.getString(R.string.str_bell),
                        dataObj.getString("alert"),
                        timeStr);
            }
        }
        return msg;
    }

    public static String getNotificationMessageV2(Bundle bundle, Context context) {
        return analyseJsonObj(parseBundleToJsonObj(bundle), context);
    }

    /**
     * Each value is turned into a string with String.valueOf, so a null value becomes "null". Only
     * values containing "{" are parsed as nested objects.
     */
    public static JSONObject parseBundleToJsonObj(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        JSONObject jsonObject = new JSONObject();

        for (String key : keys) {
            String value = String.valueOf(bundle.get(key));
            try {
                if (value.contains("{")) {
                    JSONObject obj = new JSONObject(value);
                    jsonObject.put(key, obj);
                } else {
                    jsonObject.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One value that contains "{" but does not parse makes the whole result null, and
                // analyseJsonObj then returns "". A value of another type is taken as its string form.
                jsonObject = null;
                break;
            }
        }

        return jsonObject;
    }

	/**
	 * True only for a decimal string, with an optional sign, that fits in a long. null, "" and
	 * "99999999999999999999" all give false.
	 */
	private static boolean isValidLong(String str){
		boolean res = true;
		
		try{
			Long.parseLong(str);
		} catch (NumberFormatException e){
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Expects {"collapse_key":..., "data":{"time","alert","id","deviceID", optional "event" and
	 * "node"}}. A JSONException from bad JSON or a missing key is caught and returns the text
	 * built so far. That is "" if the failure comes before the generic text, and the generic text
	 * if it comes after. A ring already recorded stays recorded.
	 */
	public static String getNotificationMessage(String jsonObjectMessage, Context context) {
		String msg = "";
		Log.d(TAG,msg);
		JSONObject msgObj;
		
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String timeStr;
		
		if (jsonObjectMessage != null){

			try {
				msgObj = new JSONObject(jsonObjectMessage);
				JSONObject dataObj = msgObj.getJSONObject("data");

                if (isValidLong(dataObj.getString("time"))){
					// Reads the same "time" value as a long, which the isValidLong check above
					// allows.
					Date date = new Date(dataObj.getLong("time"));
					timeStr = sdf.format(date);
				} else {
					timeStr = dataObj.getString("time");
				}

                    msg = String.format(context.getString(R.string.gcm_service_notice),
                            dataObj.getString("alert"),
                            timeStr);

                if (msgObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL_V2.name()) ||
                        msgObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL.name())) {
                    Log.w("bell", "collapse_key:" + msgObj.getString("collapse_key")
                            + " EventId:" + dataObj.getLong("id")
                            + " deviceID:" + dataObj.getLong("deviceID"));
                    NVPushManager.saveRingMessage(dataObj.getLong("id"), dataObj.getLong("deviceID"));
                    // "event" is optional in this format, and "node" is read only when "event" is
                    // present.
                    if (dataObj.has("event")) {
                        saveBellInfo(dataObj.getString("event"), dataObj.getString("node"));
                    }

                    RingCallActivity.startRingCallActivity(context);

                    msg = String.format(context.getString(R.string.str_bell),
                            dataObj.getString("alert"),
                            timeStr);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return msg;
	}
	
	/**
	 * True when the device id appears in the cloud node list or in the shared list from
	 * FriendCamFragment.
	 */
	public static boolean isMyMsg(long deviceIdInMsg)
	{
	    List<NVDeviceNode> myDeviceList=NVDeviceNodeManager.getCloudNodeList();
	    List<NVDeviceNode> sharedDeviceList = FriendCamFragment.getSharedNodeList();
	    
	    if(NVDeviceNodeManager.hasNodeOfDeviceId(deviceIdInMsg, myDeviceList) ||
	            NVDeviceNodeManager.hasNodeOfDeviceId(deviceIdInMsg, sharedDeviceList))
	    {
	        return true;
	    }
	    
	    return false;
	}

    /**
     * A null string, or one that is not valid JSON, gives "".
     */
    public static String getNotificationMessageV2(String jsonObjectMessage, Context context) {
        if (jsonObjectMessage == null) return "";

        String msg = "";
        JSONObject msgObj;

        try {
            msgObj = new JSONObject(jsonObjectMessage);
            msg = analyseJsonObj(msgObj, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The presence of a "data" key selects the old format, and anything else is treated as the new
     * one. On a JSONException the result is "", but side effects already done, such as a recorded
     * ring, are kept.
     */
    public static String analyseJsonObj(JSONObject msgObj, Context context) {
        String result = "";

        try {
            if (msgObj == null)  return result;

            if (msgObj.has("data")) {
                result = parseOldFormatPushData(msgObj, context);
            } else {
                result = parseNewFormatPushData(msgObj, context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
	}

    /**
     * Expects a flat object with "time", "type" and "deviceName". "type" is compared with enum
     * ordinals, so the numbers it must carry follow the declaration order of NVDeviceEventType.
     */
    public static String parseNewFormatPushData(JSONObject msgObj, Context context) throws JSONException {
        String alert;
        String timeStr = getTimeString(msgObj);

        int type = msgObj.getInt("type");
        if (type == NVDeviceEventType.DOOR_BELL_V2.ordinal() || type == NVDeviceEventType.DOOR_BELL.ordinal()) {
            saveBellInfoFromJson(msgObj);

            RingCallActivity.startRingCallActivity(context);

            alert = String.format(context.getString(R.string.str_bell), msgObj.getString("deviceName"), timeStr);
        }else {
            alert = String.format(context.getString(R.string.gcm_service_notice), msgObj.getString("deviceName"), timeStr);
        }

        return alert;
    }

    /**
     * The node is looked up only in FriendCamFragment's shared list. bell is null when no audio
     * ticket is present. The steps run in order, so if "imageUrl" or "ownerID" is missing, the
     * node is already set and the ring already recorded when the JSONException is thrown.
     */
    public static void saveBellInfoFromJson(JSONObject msgObj) throws JSONException {
        ParamDoorBellV2 bell = createBellObj(msgObj);

        NVAppManager.getInstance().setCurrentDoorBellNode(
                NVDeviceNodeManager.getNVDevice(msgObj.getLong("deviceID"),FriendCamFragment.getSharedNodeList()), bell);

        saveRingMessage(msgObj.getLong("deviceID"));
        NVBellManager.setCurrentImageUrl(msgObj.getLong("deviceID"), msgObj.getString("imageUrl"));
        NVBellManager.setCurrentImageUserId(msgObj.getLong("deviceID"), msgObj.getLong("ownerID"));
    }

    /**
     * Tickets come from a nested "authInfo" object when it holds "audioTicketUID", otherwise from
     * the top level. With neither, the result is null. The list always gets two entries: audio
     * first, then video.
     */
    public static ParamDoorBellV2 createBellObj(JSONObject jsonObj) throws JSONException {
        JSONObject authInfo;
        if (jsonObj.has("authInfo") && jsonObj.getJSONObject("authInfo").has("audioTicketUID")) {
            authInfo = jsonObj.getJSONObject("authInfo");
        } else if (jsonObj.has("audioTicketUID")) {
            authInfo = jsonObj;
        } else {
            return null;
        }

        ParamDoorBellV2 bellParam = new ParamDoorBellV2();
        bellParam.list = new ArrayList<NVDeviceEvent.ParamDoorBell>();
        ParamDoorBell info = NVPushManager.createParamDoorBellObj(authInfo, "audioTicketUID", CT2A_ALLOC_TRANSFER_V2_REQPKT.TRANS_MODE.AUDIO.ordinal());
        bellParam.list.add(info);
        info = NVPushManager.createParamDoorBellObj(authInfo, "videoTicketUID", CT2A_ALLOC_TRANSFER_V2_REQPKT.TRANS_MODE.VIDEO.ordinal());
        bellParam.list.add(info);
        bellParam.callType = 1;

        return bellParam;
    }

    /**
     * Fields are filled in the order ticket, addr, port, type. A missing key stops at that point
     * and is only logged, so a missing "videoTicketUID" yields an entry whose fields all keep
     * their default values.
     */
    public static ParamDoorBell createParamDoorBellObj(JSONObject authInfo, String ticketStr, int type) {
        ParamDoorBell info = new ParamDoorBell();
        try {
            info.ticket = authInfo.getString(ticketStr);
            info.addr = authInfo.getString("addr");
            info.port = authInfo.getInt("port");
            info.type = type;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Same layout as the String overload of getNotificationMessage. "id" and "deviceID" are read
     * with getLong, so a bad value throws a JSONException to analyseJsonObj.
     */
    public static String parseOldFormatPushData(JSONObject msgObj, Context context) throws JSONException {
        JSONObject dataObj = msgObj.getJSONObject("data");
        String alert;
        String timeStr = getTimeString(dataObj);

        if (msgObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL_V2.name()) ||
                msgObj.getString("collapse_key").equals(NVDeviceEventType.DOOR_BELL.name())) {
            Log.w("bell", "collapse_key:" + msgObj.getString("collapse_key")
                    + " EventId:" + dataObj.getLong("id")
                    + " deviceID:" + dataObj.getLong("deviceID"));
            NVPushManager.saveRingMessage(dataObj.getLong("id"), dataObj.getLong("deviceID"));
            if (dataObj.has("event")) {
                saveBellInfo(dataObj.getString("event"), dataObj.getString("node"));
            }

                RingCallActivity.startRingCallActivity(context);

            alert = String.format(context.getString(R.string.str_bell), dataObj.getString("alert"), timeStr);
        }else {
            alert = String.format(context.getString(R.string.gcm_service_notice), dataObj.getString("alert"), timeStr);
        }

        return alert;
    }

    /**
     * A missing "time" key throws a JSONException. The digits check works as in
     * getNotificationMessage.
     */
    public static String getTimeString(JSONObject dataObj) throws JSONException {
        String timeStr;
        if (isValidLong(dataObj.getString("time"))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = new Date(dataObj.getLong("time"));
            timeStr = sdf.format(date);
        } else {
            timeStr = dataObj.getString("time");
        }

        return timeStr;
    }

    /**
     * A null or empty message returns 0 and posts nothing. Otherwise the random id is returned so
     * the caller can later pass it to dissmissNotification.
     */
    public static Integer showPushNotification(String message, Context context) {
		if (StringUtils.isNullOrEmpty(message)) {
			return 0;
		}
		// nextInt(100000) gives 0 to 99999, so ids run from 1 to 100000 and never equal the 0 used
		// for "nothing posted".
		Integer id = new Random().nextInt(100000) + 1;
        // Get NotificationManager reference
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // Clears earlier notifications first, so at most one from this method is shown at a time.
        mNotificationManager.cancelAll();

        // Instantiate a Notification
        int icon = R.drawable.icon;
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_big);
        contentView.setTextViewText(R.id.title, message);
        notification.defaults |= Notification.DEFAULT_SOUND; // ring
        notification.defaults |= Notification.DEFAULT_VIBRATE; // vibrate

        PendingIntent contentIntent;
        // Tapping opens PadVideoActivity on a pad and NetViewActivity otherwise. Request code 0
        // and flags 0 are used in both cases.
        if (NVAppManager.getInstance().isPad()) {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PadVideoActivity.class), 0);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NetViewActivity.class), 0);
        }
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), message, contentIntent);
        notification.defaults |= Notification.DEFAULT_SOUND; // ring
        notification.defaults |= Notification.DEFAULT_VIBRATE; // vibrate
        notification.contentView = contentView;
        // The whole custom row R.id.noti_ll fires the same intent as the notification itself.
        contentView.setOnClickPendingIntent(R.id.noti_ll, contentIntent);
        notification.contentIntent = contentIntent;


        mNotificationManager.notify(id, notification);
        return id;
	}

    /**
     * A new task is built on each call because an AsyncTask instance can be executed only once;
     * times is the total number of tries.
     */
    public static void runRepeatRegisterPushTask(int times, List<NVDeviceNode> nodeList, boolean isMyDevice, Activity activity) {
        RepeatRegistPushTask repeatRegistPushTask = new RepeatRegistPushTask();
        repeatRegistPushTask.setNeccessaryData(nodeList, isMyDevice, activity);
		repeatRegistPushTask.execute(times);
    }

    private static void showRegisterPushFailDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.regist_push_fail_dialog_content)).setPositiveButton(R.string.util_err_alert_button_ok_str,
                onClickListener).create().show();

    }

	/**
	 * Requires a non-empty gcmToken and a stored user credential; otherwise it returns false
	 * before any network call.
	 */
	private static boolean uploadGCMPns(Context context) {
		boolean valid = (gcmToken != null) && !gcmToken.isEmpty();
        valid = valid && (NVRestFactory.getKeyManager().loadUserCredential() != null);
        if (valid) {
            return uploadUserPNSInfo(gcmToken, context, NVPushPlatform.GCM);
        }

        return false;
    }

    private static void setJpushTag(List<NVDeviceNode> nodeList, boolean isMyDevice, Activity context) {
            bindDeviceToJpush(nodeList, context, isMyDevice);//if nodeList is empty, tags will be empty in server
    }

    /**
     * Does nothing unless the app is in login mode; then it rebinds GCM and JPush and restarts the
     * guard services.
     */
    public static void repeatPushBind(Context activity) {
        if (NVAppManager.getInstance().isLoginMode(activity)) {
            bindGooglePush(activity);
            bindJpush(activity);
            repeatGuardService(activity);
        }
    }

    /**
     * If the token was never sent, RegistrationIntentService is started. Otherwise a non-empty
     * cached gcmToken is re-uploaded on a background thread.
     */
    public static void bindGooglePush(Context context) {
        if(!NVPushManager.checkPlayServices(context))
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
        if (!sentToken) {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        } else {
            if (gcmToken != null && !gcmToken.isEmpty()) {
                asyncUploadUserPNSInfo(gcmToken, context, NVPushPlatform.GCM);
            }
        }
    }

    /**
     * When JPush is stopped, this call only resumes it and uploads nothing. Otherwise it uploads
     * jpushToken, which falls back to the literal "jpush" when none is stored.
     */
    public static void bindJpush(Context context) {
        if (!PushUtils.jpushIsBind(context.getApplicationContext())) {
            NVPushManager.initJPush(context);
        }

        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        } else {

            if (NVPushManager.jpushToken == null) {
                NVPushManager.jpushToken = "jpush";
            }
            asyncUploadUserPNSInfo(NVPushManager.jpushToken, context, NVPushPlatform.JPUSH);
        }
    }

    /**
     * Resumes JPush if it is stopped, then replaces the server-side tags with the merged own and
     * shared tag set.
     */
    public static void bindDeviceToJpush(List<NVDeviceNode> list, Activity activity, boolean isMyDevice) {
        if (JPushInterface.isPushStopped(activity)) {
            JPushInterface.resumePush(activity);
        }
        setTags(activity, getDeviceTags(list, isMyDevice));
    }

	/**
	 * Handshake flag: RepeatRegistPushTask clears it, and the setTags callback sets it. The two
	 * sets below keep the last tag sets of own and shared devices, so each call can merge both
	 * groups.
	 */
	static boolean setJpushTagComplete = false;
	static Set<String> owerDeviceSet = new HashSet<String>();
	static Set<String> shareDeviceSet = new HashSet<String>();
	/**
	 * Replaces only the group chosen by isMyDevice and returns its union with the other group's
	 * last set. For example, own [A,B] then shared [C] gives {A,B,C}; a later own call with []
	 * gives {C}. A null list counts as empty and clears that group.
	 */
	private static Set<String> getDeviceTags(List<NVDeviceNode> list, boolean isMyDevice) {
		List<NVDeviceNode> deviceList;
		if (list == null) {
			deviceList = new ArrayList<NVDeviceNode>();
		} else {
			deviceList = list;
		}
		
		Set<String> deviceTagsSet = new HashSet<String>();
		
		if (isMyDevice){
			owerDeviceSet.clear();
			owerDeviceSet.addAll(getTagsSetFromDeviceList(deviceList));
		} else {
			shareDeviceSet.clear();
			shareDeviceSet.addAll(getTagsSetFromDeviceList(deviceList));
		}
		deviceTagsSet.addAll(owerDeviceSet);
		deviceTagsSet.addAll(shareDeviceSet);


		return deviceTagsSet;
	}
	
	private static Set<String> getTagsSetFromDeviceList(List<NVDeviceNode> deviceList) {
        Set<String> tagsSet = new HashSet<String>();
        for(NVDeviceNode node : deviceList) {
            // Serial numbers that map to the same tag collapse into one entry of the set.
            tagsSet.add(NVCacheConstants.makeJPushV5Tag(node.serialNumber));
        }
        return tagsSet;
	}

    /**
     * Each call replaces the JPush tag set with tagsToSet. The callback stores the response code
     * before it sets the completion flag, so a waiter that sees the flag reads the new code.
     */
    private static void setTags(Context context, Set<String> tagsToSet) {
        // 调用JPush API设置Tag
        TagAliasCallback tagAliasCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                jpushSetTagResult = responseCode;
                Log.d(TAG, "jpush result:" + responseCode);
				setJpushTagComplete = true;
            }
        };
        cn.jpush.android.api.JPushInterface.setTags(context, tagsToSet, tagAliasCallback);
    }

    /**
     * Sends an empty tag set but leaves owerDeviceSet and shareDeviceSet as they are, so the next
     * getDeviceTags call still merges the other group's cached tags.
     */
    public static void cleanJpushTag(Context context) {
        setTags(context, new HashSet<String>());
    }

    /**
     * The request carries only the device UDID, so it identifies the registration by device.
     */
    public static NVRestAPIDeleteUserPNSInfoRequest createDeleteUserPNSInfoRequest(Context context) {
        NVRestAPIDeleteUserPNSInfoRequest request = new NVRestAPIDeleteUserPNSInfoRequest();
        request.udid = NVBusinessUtilA.getUDID(context);

        return request;
    }

    public static void sendDeleteUserPNSInfoRequestV3(Context activity) throws NVAPIException {
        NVRestFactory.getRestClient().deleteUserPNSInfoV3(createDeleteUserPNSInfoRequest(activity));
    }

    /**
     * Uses the V5 delete, matching the createUserPNSInfoV5 call in uploadUserPNSInfo.
     */
    public static void deleteCurrentVersionPNSInfo(Context activity) throws NVAPIException {
        sendDeleteUserPNSInfoRequestV5(activity);
    }

    public static void sendDeleteUserPNSInfoRequestV4(Context activity) throws NVAPIException {
        NVRestFactory.getRestClient().deleteUserPNSInfoV4(createDeleteUserPNSInfoRequest(activity));
    }

    public static void sendDeleteUserPNSInfoRequestV5(Context activity) throws NVAPIException {
        NVRestFactory.getRestClient().deleteUserPNSInfoV5(createDeleteUserPNSInfoRequest(activity));
    }

    /**
     * Runs the V3 delete on a new thread; a failure is only logged, and the caller gets no result.
     */
    public static void ayncSendDeleteUserPNSInfoRequestV3(final Context activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendDeleteUserPNSInfoRequestV3(activity);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Each guard service is checked and started on its own, so one already running does not stop
     * the other from starting.
     */
    public static void repeatGuardService(Context context) {
        String process_Name1 = GuardPushService1.getName(context);
        boolean isRun1 = PushUtils.isProessRunning(context, process_Name1);
        if (!isRun1) {
            Intent guardIntent1 = new Intent(context, GuardPushService1.class);
            context.startService(guardIntent1);
        }
        String process_Name2 = GuardPushService2.getName(context);
        boolean isRun2= PushUtils.isProessRunning(context, process_Name2);
        if (!isRun2) {
            Intent guardIntent2 = new Intent(context, GuardPushService2.class);
            context.startService(guardIntent2);
        }
    }

    public static void initJPush(Context context) {
        cn.jpush.android.api.JPushInterface.setDebugMode(false);
        cn.jpush.android.api.JPushInterface.init(context);
    }

    /**
     * Blocks for the REST call; the callers here run it on a worker thread or an AsyncTask. An arn
     * is sent only for NVPushPlatform.BAIDU and GCM, so JPUSH sends null. Any response without an
     * exception returns true, and a returned arn is saved for the next upload.
     */
    public static boolean uploadUserPNSInfo(String regID, Context context, NVPushPlatform platform) {
        String arn = null;
        if (platform == NVPushPlatform.BAIDU) {
            arn = PushUtils.getArn(NVPushPlatform.BAIDU.name(), context);
        } else if (platform == NVPushPlatform.GCM) {
            arn = PushUtils.getArn(NVPushPlatform.GCM.name(), context);
        }

        NVRestAPICreateUserPNSInfoV3Request request = new NVRestAPICreateUserPNSInfoV3Request();
        request.udid = NVBusinessUtilA.getUDID(context);
        request.locale = NVBusinessUtilA.getLocale(context);
        request.token = regID;
        request.platform = platform;
        request.arn = arn;
        try {
            NVRestAPIGetDeviceSNSEndpointResponse res = NVRestFactory.getRestClient().createUserPNSInfoV5(request);

            if (res.arn != null) {
                if (platform == NVPushPlatform.BAIDU) {
                    PushUtils.saveArn(NVPushPlatform.BAIDU.name(), res.arn, context);
                } else if (platform == NVPushPlatform.GCM) {
                    PushUtils.saveArn(NVPushPlatform.GCM.name(), res.arn, context);
                }
            }
            return true;
        } catch (NVAPIException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stops JPush, then asks for an empty tag set through cleanJpushTag; the cached device tag
     * sets are kept.
     */
    public static void stopPush(Context context) {
		cn.jpush.android.api.JPushInterface.stopPush(context);
        cleanJpushTag(context);
    }

    /**
     * The credential is checked on the new thread. Without one the upload is skipped silently, and
     * the result of uploadUserPNSInfo is discarded.
     */
    public static void asyncUploadUserPNSInfo(final String regID, final Context context, final NVPushPlatform platform) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NVRestFactory.getKeyManager().loadUserCredential() != null) {
                    NVPushManager.uploadUserPNSInfo(regID, context, platform);
                }
            }
        }).start();
    }

}
