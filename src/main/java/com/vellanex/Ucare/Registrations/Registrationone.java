/*
 * Runs the first registration step: the user requests a verification code for a phone number, then
 * submits the code with a chosen password. A single onClick dispatches by view id to the code
 * request, the submit checks, or a return to PortalActivity. Code requests start a 120-second
 * countdown that disables the button. Submissions send a digest of the phone number plus password,
 * and on success the server's customerid is passed on to Registrationtwo. Replies arrive on the
 * handler and mHandler fields, which turn result codes into toasts.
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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.MdSecurityUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.sendRegistrationPhoneOne;
import com.vellanex.Ucare.protocal.api.core.registrations.sendRegistrationSubmitInfoOne;

import java.security.NoSuchAlgorithmException;

public class Registrationone extends Activity implements View.OnClickListener{
	private EditText ed_phone_number;
	private EditText ed_verification_code;
	private EditText ed_affirm_password;
	private EditText ed_password;
	private Button bt_get_code;
	private Button bt_registration_submit;
	private ImageButton back_button;
	private String mpassword; //md加密后的密码
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_one);
		PushAgent.getInstance(this).onAppStart();
		init();
	}
	private void init() {
		// Registers the application context with the scheduler before any request can be sent from
		// the click handlers.
		ProtocalScheduler.setContext(this.getApplicationContext());
		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		bt_get_code = (Button) findViewById(R.id.bt_get_code);
		back_button = (ImageButton) findViewById(R.id.back_button);
		bt_registration_submit = (Button) findViewById(R.id.bt_registration_submit);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_affirm_password = (EditText) findViewById(R.id.ed_affirm_password);
		back_button.setOnClickListener(this);
		bt_get_code.setOnClickListener(this);
		bt_registration_submit.setOnClickListener(this);
		// The countdown lasts 120000 ms and ticks every 1000 ms; it is only started from the
		// code-request branch.
		time = new TimeCount(120000, 1000);
	}
	/**
	 * Handles the reply to the submit: code 1 forwards customerid as an int extra named
	 * "customerid" and finishes this step, while codes 0 and 2 show the server's msg.
	 */
	private  ProtocalScheduler.Handler<sendRegistrationSubmitInfoOne.Response> handler = new ProtocalScheduler.Handler<sendRegistrationSubmitInfoOne.Response>() {
		@Override
		protected void onSuccess(sendRegistrationSubmitInfoOne.Response response) {
			int customerid = response.Result.customerid;
			int code = response.Result.code;
			String msg = response.Result.msg;
			if (code == 0){
				Toast.makeText(Registrationone.this, msg, Toast.LENGTH_SHORT).show();
			}
			if (code == 1){
				Toast.makeText(Registrationone.this, "提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Registrationone.this, Registrationtwo.class);
				intent.putExtra("customerid", customerid);
				startActivity(intent);
				finish();
			}
			if (code == 2){
				Toast.makeText(Registrationone.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationone.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	 };
	
	 /**
	  * Handles the reply to the code request; only toasts are shown, and the customerid read here
	  * is not used.
	  */
	 private ProtocalScheduler.Handler<sendRegistrationPhoneOne.Response> mHandler = new ProtocalScheduler.Handler<sendRegistrationPhoneOne.Response>() {
		 
		@Override
		protected void onSuccess(sendRegistrationPhoneOne.Response response) {
			@SuppressWarnings("unused")
			int customerid = response.Result.customerid;
			int code = response.Result.code;
			String msg = response.Result.msg;
			if (code == 0){
				Toast.makeText(Registrationone.this, msg, Toast.LENGTH_SHORT).show();
			}
			if (code == 1){
				Toast.makeText(Registrationone.this, "验证码已发送注意查收", Toast.LENGTH_SHORT).show();
			}
			if (code == 2){
				Toast.makeText(Registrationone.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationone.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	 };
	 
	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 //获取验证码
		case R.id.bt_get_code:
			String phone_number = ed_phone_number.getText().toString().trim();
				if (phone_number.equals("")){
					Toast.makeText(Registrationone.this, "号码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The countdown starts right after the request is queued, without waiting for
					// mHandler.
					sendRegistrationPhoneOne.send(phone_number, new sendRegistrationPhoneOne.Request(), mHandler);
					time.start();
				}
			break;
			//提交
		case R.id.bt_registration_submit:
			String phone_number1 = ed_phone_number.getText().toString().trim();
			String verification_code = ed_verification_code.getText().toString();
			String password = ed_password.getText().toString();
			String affirm_password = ed_affirm_password.getText().toString();
			// Length is checked first, so an empty password gets the length toast; the empty check
			// after it only fires for an empty phone number, e.g. phone "" with password "abcdef".
			if (password.length() < 6){
				Toast.makeText(Registrationone.this, "请设置长度6位以上密码", Toast.LENGTH_SHORT).show();
			}else if (phone_number1.equals("")||password.equals("")){
				Toast.makeText(Registrationone.this, "手机号密码不能为空", Toast.LENGTH_SHORT).show();
			}else if (verification_code.equals("")){
				Toast.makeText(Registrationone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else if (!password.equals(affirm_password)){
				Toast.makeText(Registrationone.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The digest input is the phone number followed by the password, e.g. "123"
					// and "abcdef" yield getMd("123abcdef"); on NoSuchAlgorithmException nothing
					// is sent.
					mpassword = MdSecurityUtil.getMd(phone_number1+password);
					sendRegistrationSubmitInfoOne.send(phone_number1, mpassword, verification_code, new sendRegistrationSubmitInfoOne.Request(), handler);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			break;
			
			//返回
		case R.id.back_button:
			 Intent intent1 = new Intent(Registrationone.this, PortalActivity.class);
			 startActivity(intent1);
			 finish();
			break;
		}
	 }
	 /**
	  * Back opens PortalActivity explicitly instead of using the default back behaviour, then
	  * finishes this step.
	  */
	 @Override
	 public void onBackPressed() {

		 Intent intent = new Intent(Registrationone.this, PortalActivity.class);
		 startActivity(intent);
		 finish();

	 }

	 @Override
	 public void onResume() {
	     super.onResume();
	     MobclickAgent.onResume(this);
	     // Besides session timing, logs a "lookActivity" event each time the screen resumes.
	     MobclickAgent.onEvent(this, "lookActivity");
	 }

	 @Override
	 public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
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
        	// Clickability is cleared on each tick, and the label shows whole seconds left, e.g.
        	// 61999 ms gives "61秒".
        	bt_get_code.setClickable(false);
            bt_get_code.setText(millisUntilFinished /1000+"秒");  
         }
	}
}
