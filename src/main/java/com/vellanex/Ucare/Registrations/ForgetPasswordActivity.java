/*
 * Resets a forgotten password by phone number in two requests. The code button sends the trimmed
 * phone number through sendForgetPwdPhone and starts a 120-second countdown that keeps the button
 * unclickable. The submit button checks the fields, digests the phone number plus password, and
 * sends them with the code through sendForgetPwdSubmitInfo. Both replies come back to handler
 * fields, which show a toast and, only on a successful reset, return to PortalActivity. Back
 * navigation always goes to PortalActivity and finishes this screen, and onDestroy cancels the
 * countdown.
 */
package com.vellanex.Ucare.Registrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.MdSecurityUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.sendForgetPwdPhone;
import com.vellanex.Ucare.protocal.api.core.registrations.sendForgetPwdSubmitInfo;

import java.security.NoSuchAlgorithmException;

public class ForgetPasswordActivity extends Activity{

	private EditText ed_phone_number;
	private EditText ed_verification_code;
	private EditText ed_affirm_password;
	private EditText ed_password;
	private Button bt_get_code;
	private Button bt_registration_submit;
	private ImageButton back_button;
	private String mpassword; //md加密后的密码
	private TimeCount time;
	private TextView center_text;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the registration layout, and init below relabels the title and submit button for
		// the reset flow.
		setContentView(R.layout.activity_registration_one);
		PushAgent.getInstance(this).onAppStart();
		init();
	}
	private void init() {
		// Hands the scheduler the application context rather than this activity, since that
		// context outlives the screen.
		ProtocalScheduler.setContext(this.getApplicationContext());
		center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.forget_pwd);
		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		bt_get_code = (Button) findViewById(R.id.bt_get_code);
		back_button = (ImageButton) findViewById(R.id.back_button);
		bt_registration_submit = (Button) findViewById(R.id.bt_registration_submit);
		bt_registration_submit.setText(R.string.forget_pwd_reset);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_affirm_password = (EditText) findViewById(R.id.ed_affirm_password);
		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPasswordActivity.this, PortalActivity.class);
				startActivity(intent);
				finish();
			}
		});
		bt_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_number = ed_phone_number.getText().toString().trim();
				if (phone_number.equals("")){
					Toast.makeText(ForgetPasswordActivity.this, "号码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The reply goes to mHandler, and the countdown starts at once, whether or not
					// the request later succeeds.
					sendForgetPwdPhone.send(phone_number, new sendForgetPwdPhone.Request(), mHandler);
					time.start();
				}
			}
		});
		bt_registration_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_number = ed_phone_number.getText().toString().trim();
				String verification_code = ed_verification_code.getText().toString();
				String password = ed_password.getText().toString();
				String affirm_password = ed_affirm_password.getText().toString();
				// Only the phone number is trimmed; the code and password are compared as typed,
				// so a password made of spaces passes the empty check.
				if (phone_number.equals("")||password.equals("")){
					Toast.makeText(ForgetPasswordActivity.this, "手机号密码不能为空", Toast.LENGTH_SHORT).show();
				}else if (verification_code.equals("")){
					Toast.makeText(ForgetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if (!password.equals(affirm_password)){
					Toast.makeText(ForgetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}else{
					try {
						// The digest covers the phone number and password joined, e.g. "123" and
						// "abcdef" give getMd("123abcdef"); if the algorithm is missing, the stack
						// trace is printed and nothing is sent.
						mpassword = MdSecurityUtil.getMd(phone_number+password);
						sendForgetPwdSubmitInfo.send(phone_number, mpassword, verification_code, new sendForgetPwdSubmitInfo.Request(), handler);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Created last in init, but the listeners only run on later clicks, so time is set before
		// any click can start it: 120000 ms in total, ticking every 1000 ms.
		time = new TimeCount(120000, 1000);
	}

	/**
	 * Handles the reply to the reset submit: code 1 is success, while codes 0 and 2 show the
	 * server's own msg, and any other code shows nothing.
	 */
	private ProtocalScheduler.Handler<sendForgetPwdSubmitInfo.Response> handler = new ProtocalScheduler.Handler<sendForgetPwdSubmitInfo.Response>() {
		@Override
		protected void onSuccess(sendForgetPwdSubmitInfo.Response response) {
			int code = response.Result.code;
			String msg = response.Result.msg;
			if (code == 0){
				Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			if (code == 1){
				Toast.makeText(ForgetPasswordActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ForgetPasswordActivity.this, PortalActivity.class);
				startActivity(intent);
				finish();
			}
			if (code == 2){
				Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(ForgetPasswordActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	 };
	
	 /**
	  * Handles the reply to the code request, branching on the same 0/1/2 codes but never
	  * navigating away.
	  */
	 private ProtocalScheduler.Handler<sendForgetPwdPhone.Response> mHandler = new ProtocalScheduler.Handler<sendForgetPwdPhone.Response>() {
		 
		@Override
		protected void onSuccess(sendForgetPwdPhone.Response response) {
			int code = response.Result.code;
			String msg = response.Result.msg;
			if (code == 0){
				Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			if (code == 1){
				Toast.makeText(ForgetPasswordActivity.this, "验证码已发送注意查收", Toast.LENGTH_SHORT).show();
			}
			if (code == 2){
				Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(ForgetPasswordActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	 };

	 @Override
	 public void onBackPressed() {

		 Intent intent = new Intent(ForgetPasswordActivity.this, PortalActivity.class);
		 startActivity(intent);
		 finish();

	 }

	 @Override
	 public void onResume() {
	     super.onResume();
	     MobclickAgent.onResume(this);
	 }

	 @Override
	 public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	 }

	 @Override
	 protected void onDestroy() {
	     // Stops pending ticks so they cannot update bt_get_code after the activity is gone.
	     time.cancel();
	     super.onDestroy();
	 }
	 class TimeCount extends CountDownTimer{
		 public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}    
         @Override
         public void onFinish() {
        	bt_get_code.setText("获取");
            bt_get_code.setClickable(true);
         }
         @Override  
         public void onTick(long millisUntilFinished){
        	bt_get_code.setClickable(false);
            bt_get_code.setText(millisUntilFinished /1000+"秒");  
         }
	}
}
