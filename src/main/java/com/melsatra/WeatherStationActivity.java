/*
 * Shows the latest weather-station readings for the device currently selected in NVAppManager.
 * onCreate takes that node and closes the screen if there is none, then initViews wires the layout
 * and controls. Readings are fetched only when the refresh control is tapped, which runs
 * updateDeviceInfo on the app's task pool. The task fills the serviceUnits field off the UI
 * thread, and onPostExecute copies it into the text views and the two read-only bars.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iis.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceWeatherStationResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherStationActivity extends NVBaseActivity {
    private static final String  TAG             = "WeatherStationActivity";
    /**
     * Holds this activity so the anonymous listeners and the task can use it as their Context.
     */
    private WeatherStationActivity mainActivity              = null;
	private ImageView onlineStatus;
	private View refresh;
	private View setting;
	private TextView weatherText;
	private TextView  atmoText;
	private TextView  co2Text;
	private TextView  pm25Text;
	private TextView  humiText;
	private TextView  timeText;
	private TextView  tempText;
	private ImageView  weatherImage;
	private  SeekBar pm25Bar;
	private  SeekBar co2Bar;
	
	

	private NVDeviceNode node;
	private String deviceID;
	/**
	 * Month-day-year with a 24-hour clock; used to stamp timeText once, when the views are set up.
	 */
	private SimpleDateFormat formatter=new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
	private long lastRefreshTime = 0;
	/**
	 * Written by the background thread in updateServiceUnits and read on the UI thread in
	 * showServiceUnits; stays null until a fetch succeeds.
	 */
	private NVRestAPIGetDeviceWeatherStationResponse serviceUnits;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mainActivity = this;
	    node = NVAppManager.getInstance().getCurrentDeviceNode();
	    // Finishing and returning before setContentView means no views are looked up when no
	    // device is selected.
	    if(node == null)
	    {
	    	this.finish();
	    	return;
	    }
	    deviceID = node.deviceID+"";
        this.setContentView(R.layout.weatherstation_layout);
   
        this.initViews();
	}
    
    private void initViews()
    {
   	 	onlineStatus = this.findViewById(R.id.navbar_online_status_iv);
	    TextView lableTextView = findViewById(R.id.navbar_label_tv);
		lableTextView.setText(R.string.add_device_weather);
		
		atmoText       = this.findViewById(R.id.weather_atm_tv);
		co2Text        = this.findViewById(R.id.weather_co2_tv);
		humiText       = this.findViewById(R.id.weather_humi_tv);
		pm25Text       = this.findViewById(R.id.weather_pm25_tv);
		tempText       = this.findViewById(R.id.weather_temp_tv);
		timeText       = this.findViewById(R.id.weather_time_tv);
		// Shows when the screen was opened; showServiceUnits does not change this text.
		timeText.setText(formatter.format(new Date()));
		weatherText    = this.findViewById(R.id.weather_weather_tv);
		weatherImage    = this.findViewById(R.id.weather_weather_iv);
		
		refresh = this.findViewById(R.id.weather_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Each tap starts a new task on the shared pool rather than on AsyncTask's default
				// serial executor.
				new updateDeviceInfo().executeOnExecutor(NVApp.getTaskThreadPool());
			}
		});
		setting = this.findViewById(R.id.weather_setting);
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				
				// Settings open only when this static flag is true; otherwise an error dialog is
				// shown and nothing is started.
				if(MySmartDeviceSettingActivity.invokeFromMycameraList == false )
			    {    	 
			       NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.device_is_not_own, mainActivity);
			       return ;
			    }
				
				startActivity(new Intent(mainActivity, MySmartDeviceSettingActivity.class));
			}
		});
		View backView = findViewById(R.id.navbar_back_button_iv);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeatherStationActivity.this.finish();
			}
		});
		
		
		pm25Bar = this.findViewById(R.id.weather_pm25_sb);
		// SeekBar clamps setProgress to 0..max, so a larger reading shows a full bar; disabling it
		// makes the bar display-only.
		pm25Bar.setMax(485);
		pm25Bar.setEnabled(false);
		
		co2Bar = this.findViewById(R.id.weather_co2_sb);
		co2Bar.setMax(3000);
		co2Bar.setEnabled(false);
    }
    
	private void updateServiceUnits()
	{
		// A device that has reported nothing leaves the last readings in place.
		try {
			// On NVAPIException the stack trace is printed and serviceUnits keeps whatever it held
			// before.
			serviceUnits = NVRestFactory.getRestClient().getDeviceWeatherStation(node.deviceID);
		} catch (NVAPIException e) {
			e.printStackTrace();
		}
	}
	
	private void showServiceUnits()
	{
		// Touches views, so it must run on the UI thread; numeric readings go through
		// String.valueOf.
		atmoText.setText(String.valueOf(serviceUnits.atmosphere));
		co2Text.setText(String.valueOf(serviceUnits.co2));
		humiText.setText(String.valueOf(serviceUnits.humidity));
		pm25Text.setText(String.valueOf(serviceUnits.pm25));
		tempText.setText(String.valueOf(serviceUnits.temperature));
		weatherText.setText(serviceUnits.weather);
		pm25Bar.setProgress(serviceUnits.pm25);
		co2Bar.setProgress(serviceUnits.co2);
	}
	
	  private final class updateDeviceInfo extends AsyncTask<Void, Void, Void> {
		  ProgressDialog pd;
	      @Override protected void onPreExecute() {
	        super.onPreExecute();
	        // Built in onPreExecute, which runs on the UI thread before doInBackground starts.
	        pd = new ProgressDialog(mainActivity);
	        pd.setMessage(getString(R.string.pd_message_loading_str));
	        pd.setCanceledOnTouchOutside(false);
	        pd.show();
	       
	      }

	      @Override protected Void doInBackground(final Void... params) {
	    	  updateServiceUnits();
	    	  // Keeps the loading dialog up for another 1.5 seconds after the fetch returns.
	    	  SystemClock.sleep(1500);
	    	  return null;
	      }

	      @Override protected void onPostExecute(final Void result) {
	        super.onPostExecute(result);
	        pd.dismiss();
	        // Null means no fetch has succeeded yet, so the views are left as they are.
	        if (serviceUnits != null) {
	        	showServiceUnits();
	        }
	      }
	    }
}
