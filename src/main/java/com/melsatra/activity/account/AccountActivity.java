/*
 * Runs one screen that switches among login, sign-up and forgotten-password forms by toggling view
 * visibility. The mode field, set by gotoLoginView and gototSinupView, decides which fields
 * canReadyView checks on each keystroke to enable the request button, while the static isNeedLogin
 * flag decides whether that button logs in or registers. Field errors appear as dialogs when a
 * field loses focus; on submit, full validation and a network check run before an NVAccountManager
 * call. The manager's callbacks drive the shared progress dialog, start the main app and close the
 * guide screens on success, and record when another password reset may be requested.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iis.R;
import com.netview.business.NVBusinessUtil;
import com.melsatra.NVBaseActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;
import com.melsatra.manager.NVAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountActivity extends NVBaseActivity {
	private View            cancel;
	private AccountActivity mainActivity              = null;
	private EditText        username;
	private View submit;
	private EditText        password;
	private EditText        password2;
	private EditText        email;
	private LinearLayout    password2Layout;
	private View businessView;
	/**
	 * Holds submit and toSignup so showBusinessView can hide both before each form re-shows what
	 * it needs.
	 */
	private List<View>      bottomRightViews          = new ArrayList<View>();
	private NVAccountManager manager;
	private View            toLogin;
	private View toLogin2;
	private View            toSignup;
	private LinearLayout    emailLayout;
	private TextView        forgetPass;
	private TextView        fPassNotice;
	private Button          requst_btn;
	/**
	 * Static, so its value outlives this instance; it chooses login or register when the request
	 * button is tapped and is set alongside mode.
	 */
	public static boolean     isNeedLogin = false;
	// Earliest time per user at which another password reset may be requested
	private Map<String, Long> getPasswordActionTimeMap = new HashMap<String, Long>();
	private LinearLayout passwordLayout;
	/**
	 * Each validator overwrites user and pass with the current field text, so they hold whatever
	 * was read last; user is also the key for the reset cooldown map.
	 */
	String user;
	String pass;
	/**
	 * Intent extra holding MODE_LOGIN or MODE_REGISTER; an absent extra means login.
	 */
	public static final String KEY_MODE = "account_mode";
	public static final int  MODE_LOGIN  = 12;
	public static final int  MODE_REGISTER  = 13;
	int mode;
    ProgressDialog pd;
    String reg_email_msg;
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place before the window content is
		// created.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		mainActivity = this;
		this.setContentView(R.layout.activity_account);
		// Views must exist before intLoginOrRegisterView, because the goto methods change their
		// visibility.
		this.initViews();
		intLoginOrRegisterView();
		this.initManager();
	}
    
	private void intLoginOrRegisterView()
	{
		// Without an intent the screen falls back to the login form.
		if(this.getIntent() != null)
    	{
    		mode = getIntent().getIntExtra(KEY_MODE, MODE_LOGIN);
    		if(mode == MODE_LOGIN)
    		{
    			isNeedLogin = true;
    			gotoLoginView();
    		}
    		else
    		{
    			isNeedLogin = false;
    			gototSinupView();
    		}
    	}
    	else
    	{
    		    isNeedLogin = true;
    			gotoLoginView();
    	}
	}
	
	
	/**
	 * Finishes the two guide screens if their static instance fields are set, so they are not
	 * returned to after a successful login or sign-up.
	 */
	public static void colsePrentActivity()
	{
		if(Guide01Activity.instanc != null)
		{
			Guide01Activity.instanc.finish();
		}
		if(Guide02Activity.instanc != null)
		{
			Guide02Activity.instanc.finish();
		}
	}
	
	private void initViews() {
		// One dialog is created here and reused by every request; back or an outside touch can
		// cancel it.
		pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		this.cancel = findViewById(R.id.wel_cancel_tv);
		this.toLogin = findViewById(R.id.wel_tologin_tv);
		this.toLogin2 = findViewById(R.id.wel_tologin_tv2);
		this.toSignup = findViewById(R.id.wel_tosignup_tv);
		this.submit   = findViewById(R.id.wel_submit_tv);
		bottomRightViews.add(submit);
		bottomRightViews.add(toSignup);
		businessView = findViewById(R.id.wel_business_rl);
		username = findViewById(R.id.wel_username_et);
		password = findViewById(R.id.wel_password_et);
		password2 = findViewById(R.id.wel_password2_et);
		passwordLayout = findViewById(R.id.password_etll);
		password2Layout = findViewById(R.id.password_etll2);
		email = findViewById(R.id.wel_email_et);
		emailLayout = findViewById(R.id.email_etll);
		forgetPass = findViewById(R.id.wel_forgetpass_tv);
		fPassNotice = findViewById(R.id.wel_forgetpass_notice_tv);
		requst_btn = findViewById(R.id.requst_btn);
		
		// Losing focus checks that field and shows its error, while any text change rechecks the
		// whole form silently.
		password.setOnFocusChangeListener(focusChangeListener);
		username.setOnFocusChangeListener(focusChangeListener);
		password2.setOnFocusChangeListener(focusChangeListener);
		email.setOnFocusChangeListener(focusChangeListener);
		username.addTextChangedListener(textWatcher);
		password.addTextChangedListener(textWatcher);
		password2.addTextChangedListener(textWatcher);
		email.addTextChangedListener(textWatcher);
		
		requst_btn.setOnClickListener(clickListener);
		toLogin.setOnClickListener(clickListener);
		toLogin2.setOnClickListener(clickListener);
		toSignup.setOnClickListener(clickListener);
		forgetPass.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
		submit.setOnClickListener(clickListener);
		
	}



	/**
	 * Picks the validator by field id, with isShow true so a failure explains itself in a dialog.
	 */
	private void inputComplete(View v,boolean isShow) {
		switch (v.getId()) {
		case R.id.wel_username_et:
			validateUserName(isShow);
			break;
		case R.id.wel_password_et:
			validatePassword(isShow);
			break;
		case R.id.wel_password2_et:
			canPassComparePass2(isShow);
			break;

		case R.id.wel_email_et:
			canEmail(isShow);
			break;
		default:
			break;
		}

	}



	/**
	 * Runs on every keystroke with isShow false, so it never opens a dialog. Register mode needs
	 * all four fields valid: for example, a valid name and password with an empty email make
	 * canEmail return false and the button is disabled.
	 */
	private void canReadyView()
	{
		if(mode == MODE_LOGIN)
		{
			if(!validateUserName(false))
			{
				unReadyView();
				return;
			}
			if(!validatePassword(false))
			{
				unReadyView();
				return;
			}
			
			readyView();
		}else if(mode == MODE_REGISTER)
		{
			if(!validateUserName(false))
			{
				unReadyView();
				return;
			}
			if(!validatePassword(false))
			{
				unReadyView();
				return;
			}
			if(!canEmail(false))
			{
				unReadyView();
				return;
			}
			
			if(!canPassComparePass2(false))
			{
				unReadyView();
				return;
			}
			readyView();
		}else{
			unReadyView();
		}
		
	}
	
	/**
	 * Unlike canReadyView, this goes through canLogin and canSinUp, so it can open error dialogs
	 * and also requires the network.
	 */
	private void updateRequstReadyView()
	{
		if(this.canLogin() && mode == MODE_LOGIN)
		{
			readyView();
		}else if(this.canSinUp()&& mode == MODE_REGISTER)
		{
			readyView();
		}else
		{
			unReadyView();
		}
	}
	
	/**
	 * An empty name returns false without a dialog; otherwise the name must pass
	 * NVBusinessUtil.validateUsername (code 0) and contain no character from the checked ideograph
	 * range.
	 */
	private boolean validateUserName(boolean isShow)
	{	
		boolean result = false;
		 user = username.getText().toString();
		if(user.length() != 0)
		{
			int validateUsernamecode = NVBusinessUtil.validateUsername(user);
			if(validateUsernamecode != 0)
			{
				if(isShow)NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateUsernamecode, mainActivity), mainActivity);
				
			}else 
			{
				if(isChineseChar(user))
				{
					if(isShow)NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(NVBusinessUtil.CHARACTERS_NOT_ALLOWED, mainActivity), mainActivity);
				}else
				{
					result = true;
				}
				
			}
		}
		
    return result;
    }
	
	
	public static boolean isChineseChar(String str)
	{
	// find() succeeds if any single character lies in U+4E00..U+9FA5, for example "ab中" matches;
	// the pattern is compiled again on each call.
	Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
	Matcher m=p.matcher(str);
	return m.find();
	}

	/**
	 * Same shape as validateUserName: empty gives false silently, and a nonzero code from
	 * NVBusinessUtilA.validatePassword becomes a dialog when isShow is true.
	 */
	private boolean validatePassword(boolean isShow)
	{
		boolean result = false;
		 pass = password.getText().toString();
		if(pass.length() != 0)
		{
			int pCode = NVBusinessUtilA.validatePassword(pass);
			if(pCode != 0)
			{
				if(isShow)NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(pCode, mainActivity), mainActivity);
		
			}else 
			{
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Sends a reset only if the name is valid, the per-user cooldown has passed and the network
	 * check succeeds; during the cooldown it shows entry 27 of return_result_msg.
	 */
	private void forgetPassword()
	{
		if(validateUserName(true))
		{
			 user = username.getText().toString();
			 if(this.isGetPasswordActionAllowedNow())
			 {
				 if(NVBusinessUtilA.isNetworkOk(this))
				 {
				 manager.getPasswrod(user);
				 }
			 }else
			 {
				 NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getResources()
							.getStringArray(R.array.return_result_msg)[27],mainActivity);
			 }
			
		}
		
		
	}
	
	
	private void login()
	{
		  if(this.canLogin())
		  {
			 user =  username.getText().toString();
			 pass =  password.getText().toString();
			 // The manager takes the password first, then the user name.
			 manager.login(pass, user);
		  }
	}
	
	
	private void sinUp()
	{
		if(this.canSinUp())
		{
			 user =  username.getText().toString();
			 pass =  password.getText().toString();
			 reg_email_msg  =  email.getText().toString();
			 // Argument order here is password, user name, then email.
			 manager.register(pass, user, reg_email_msg);
		}
	}
	
	
	/**
	 * The keyboard is hidden only once both fields pass; the result then depends solely on the
	 * network check.
	 */
	private boolean canLogin()
	{
    	boolean result = false;
		if(this.validateUserName(true))
		{
			if(this.validatePassword(true))
    		{
    			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
    			.hideSoftInputFromWindow(password.getWindowToken(),0); 
    			 result = NVBusinessUtilA.isNetworkOk(this);
    		}
		}
		return result;
	}
	
	
	/**
	 * Both fields must be non-empty; if either is empty it returns false without a dialog.
	 */
	private boolean canPassComparePass2(boolean isShow)
	{
		boolean result = false;
		String pass2 = password2.getText().toString();
		 pass = password.getText().toString();
		if(pass2.length() != 0 && pass.length() != 0)
		{
			if(!pass.equals(pass2))
			{
				if(isShow)NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.password_not_match, mainActivity);
		
			}else
			{
				result = true;
			}
			
			
		}
		return result;
	}
	
	
	/**
	 * Empty email returns false silently; a nonzero code from NVBusinessUtil.validateEmail is
	 * shown when isShow is true.
	 */
	private boolean canEmail(boolean isShow)
	{
		boolean result = false;
		  reg_email_msg = email.getText().toString();
		if(reg_email_msg.length() != 0)
		{
			int validateEmailcode = NVBusinessUtil.validateEmail(reg_email_msg);
			if(validateEmailcode != 0)
			{
				
				if(isShow)NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateEmailcode, mainActivity), mainActivity);
			}else
			{
				
				result = true;
			}
			
			
		}
		return result;
	}
	
	
	/**
	 * Checks run in order: name, password, match, email, then network. The chain stops at the
	 * first failure, so the validators open at most one dialog per call.
	 */
	private boolean canSinUp()
	{  
		
		boolean canSingUp = false;
		if(this.validateUserName(true))
		{
			if(this.validatePassword(true))
    		{
				if(this.canPassComparePass2(true))
				{
					if(this.canEmail(true))
					{
						if(NVBusinessUtilA.isNetworkOk(this))
						{
				    		canSingUp = true;
						}
					}
				}
    		}
		}
		
		
		return canSingUp;
	}
	
	
	/**
	 * Enabled state and background drawable are changed together so the button looks the way it
	 * behaves.
	 */
	private void readyView() {
		requst_btn.setEnabled(true);
		requst_btn.setBackgroundResource(R.drawable.login_btn_shape_ready);
		
	}

	private void unReadyView() {
		requst_btn.setEnabled(false);
		requst_btn.setBackgroundResource(R.drawable.login_btn_shape_unready);
	}

	private void initManager() {
		
		// The anonymous subclass supplies the UI side of each request: progress dialog, error
		// dialogs and navigation after success.
		manager = new NVAccountManager(mainActivity) {
			
			@Override
			public void onUIRequestError(NVAPIException e) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				String errorMsg= NVBusinessUtilA.getAPIReturnMessage(e, mainActivity);
				NVBusinessUtilA.getErrorAlertDialogWithMessage(errorMsg, mainActivity);
			}

			@Override
			public void onUIRequestStart() {
				// Dismissing first means a second start reuses the single dialog instead of
				// stacking it.
				if(pd.isShowing())
				{
				  pd.dismiss();	
				}
				pd.show();
				
			}

			@Override
			public void onUIRegisterScuess(NVRestAPICreateUserResponse res) {
				// Any exception while cancelling the dialog is swallowed so the move to the main
				// app still happens.
				try{
					if (pd != null && pd.isShowing()) 
					{
						pd.cancel();
					}
				}catch(Exception exception){};
				NetViewApp.startAppActivity(true, mainActivity);
				colsePrentActivity();
				mainActivity.finish();
			}
            
			@Override
			public void onUILoginScuess(NVRestAPICreateUserTokenResponse res) {
				try
				{
					if (pd != null && pd.isShowing()) 
					{
						pd.cancel();
					}
				}catch(Exception exception){};
	           
				NetViewApp.startAppActivity(true, mainActivity);
				colsePrentActivity();
			    mainActivity.finish();
				
				
			}

			@Override
			public void onUIPasswordChanageScuess() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
			}


			@Override
			public void onUIPasswordGetScuess(NVRestAPICreateUserPasswordResetResponse res) {
				// res.next is stored under the current user name and later compared with
				// System.currentTimeMillis() to gate the next reset request.
				setGetPasswordActionTime(res.next);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			  
				   AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					   builder.setTitle(R.string.util_info_alert_title_str).setMessage(getString(R.string.recoverpassword_success_str) + ":" + res.emailMask)
							   .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener()
					   {
								   public void onClick(final DialogInterface dialog, int which) 
								   {
									  // Only the result code is set; the activity stays open.
									  AccountActivity.this.setResult(Activity.RESULT_OK);
								   }
							   }).show();
				
			
			}

		};

	}
	
	private boolean isGetPasswordActionAllowedNow() {
		// Allowed when the user has no entry or the clock has reached the stored time: with 1000
		// stored, 999 gives false and 1000 gives true. The map lives in this instance, so a
		// recreated activity starts empty.
		return ((!getPasswordActionTimeMap.containsKey(user)) || System.currentTimeMillis() >= getPasswordActionTimeMap.get(user));
	}
	
	private void setGetPasswordActionTime(long actionTime) {
		getPasswordActionTimeMap.put(user, actionTime);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The choice follows the static isNeedLogin flag, not the mode field.
			case R.id.requst_btn:
				if(isNeedLogin)
				{
					login();
				}else
				{
					sinUp();
				}
				break;
			case R.id.wel_cancel_tv:
				AccountActivity.this.finish();
				break;
			case R.id.wel_tologin_tv:
			case R.id.wel_tologin_tv2:
				isNeedLogin = true;
				gotoLoginView();
				break;
			case R.id.wel_tosignup_tv:
				isNeedLogin = false;
				gototSinupView();
				break;
			case R.id.wel_forgetpass_tv:
				gotoFogetView();
				break;
			// Submit is shown only in the forgotten-password form, where it starts the reset
			// request.
			case R.id.wel_submit_tv:
				forgetPassword();
				break;
			case R.id.wel_forgetpass_notice_tv:
				canEmail(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Clears every input first, then leaves only the user name, the notice, submit and the second
	 * to-login link; mode is left unchanged.
	 */
	private void gotoFogetView() {
		cleanIputView();
		showBusinessView();
		toLogin2.setVisibility(View.VISIBLE);
		submit.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.GONE);
		password2Layout.setVisibility(View.GONE);
		forgetPass.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		fPassNotice.setVisibility(View.VISIBLE);
		requst_btn.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
	}

	private void gototSinupView() {
		// Setting mode here makes canReadyView require all four fields.
		mode = MODE_REGISTER;
		showBusinessView();
		toLogin.setVisibility(View.VISIBLE);
		toSignup.setVisibility(View.GONE);
		toLogin2.setVisibility(View.GONE);	
		passwordLayout.setVisibility(View.VISIBLE);
		password2Layout.setVisibility(View.VISIBLE);
		forgetPass.setVisibility(View.GONE);
		emailLayout.setVisibility(View.VISIBLE);
		fPassNotice.setVisibility(View.GONE);
		requst_btn.setVisibility(View.VISIBLE);
		requst_btn.setText(getString(R.string.login_signup));
	}

	private void gotoLoginView() {
		mode = MODE_LOGIN;
		showBusinessView();
		toLogin.setVisibility(View.GONE);
		toLogin2.setVisibility(View.GONE);
		toSignup.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		password2Layout.setVisibility(View.GONE);
		forgetPass.setVisibility(View.VISIBLE);
		emailLayout.setVisibility(View.GONE);
		fPassNotice.setVisibility(View.GONE);
		requst_btn.setVisibility(View.VISIBLE);
		requst_btn.setText(getString(R.string.login_login_str));
	}

	private void cleanIputView() {
		username.setText("");
		password.setText("");
		password2.setText("");
		email.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Shared base state for every form: the business view and cancel are shown, toLogin and the
	 * bottom-right views are hidden.
	 */
	private void showBusinessView() {
		businessView.setVisibility(View.VISIBLE);
		toLogin.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		for (View view : bottomRightViews) {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back acts as cancel only while cancel is visible; in the forgotten-password form it
			// is hidden, so default handling applies.
			if (cancel.getVisibility() == View.VISIBLE) {
				cancel.performClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			 
			// Reacts only when a field loses focus, so errors appear after the user leaves a
			// field.
			if( hasFocus == false)
			{
				inputComplete(v,true);
			}
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		  	// Fires for each change in any of the four fields, keeping the request button in step
		  	// with the form.
		  	canReadyView();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			 
		}
	};
}
