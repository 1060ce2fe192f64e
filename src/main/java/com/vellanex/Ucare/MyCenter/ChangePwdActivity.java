/*
 * Lets the logged-in user change the account password on a standalone screen. A click on submit
 * reads the three fields and shows a dialog if the current password is wrong or the confirmation
 * differs. Otherwise it sends a changepwd request with the user name, token and archive id from
 * TokenMaintainer. On success the new password is stored back into TokenMaintainer and the
 * dialog's OK closes the screen; on failure the server's message is shown. onResume empties the
 * fields each time the screen returns.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.account.changepwd;

public class ChangePwdActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fra_changepwd);
		init();
		
		// The listener reads the fields at click time, so whatever is typed when submit is pressed
		// is what gets checked and sent.
		Button submit_button  = (Button) findViewById(R.id.submit_button);

		submit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText current_pwd = (EditText) findViewById(R.id.current_pwd);
				final EditText new_pwd = (EditText) findViewById(R.id.new_pwd);
				EditText new_pwd_check = (EditText) findViewById(R.id.new_pwd_check);				
				String str_current_pwd = current_pwd.getText().toString();
				final String str_new_pwd = new_pwd.getText().toString();
				String str_new_pwd_check = new_pwd_check.getText().toString();
				
				// One builder per click serves every outcome: its default OK only dismisses, and
				// the success path swaps in an OK that finishes the activity.
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChangePwdActivity.this)
				.setTitle(R.string.my_account_change_password)
				.setNegativeButton(R.string.ok, null);
				
				// The typed current password is compared with the login's, so a mismatch is
				// reported without any network call.
				if (! TokenMaintainer.isPassword(str_current_pwd)){
					dialogBuilder
					.setMessage(R.string.changepwd_dialog_current_pwd_err)
					.show();
				}else if (! str_new_pwd.equals(str_new_pwd_check)){
					dialogBuilder
					.setMessage(R.string.changepwd_dialog_new_pwd_err)
					.show();
				}else{
					changepwd.Request req = new changepwd.Request();
					req.Account.user = TokenMaintainer.getUserName();
					// Sends the typed password, the login's as the check above has shown.
					req.Account.pwd = str_current_pwd;
					req.Account.newPwd = str_new_pwd;
					req.Account.token = TokenMaintainer.getToken();
					req.Account.archiveId = TokenMaintainer.getArchiveId();
					
					// The callbacks run later, after onClick has returned, which is why the new
					// password and the builder are captured as final locals.
					changepwd.send(req, new ProtocalScheduler.Handler<changepwd.Response>() {

						@Override
						protected void onSuccess(changepwd.Response response) {
							// Stored before the finishing check, so the saved password follows the
							// server even when no dialog can be shown; later isPassword checks
							// then expect the new one.
							TokenMaintainer.set(TokenMaintainer.getUserName(), str_new_pwd);
							// A screen closed meanwhile (back pressed) has no window for the dialog.
							if (ChangePwdActivity.this.isFinishing()) {
								return;
							}
							dialogBuilder
							.setMessage(R.string.changepwd_dialog_change_pwd_ok)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ChangePwdActivity.this.finish();
								}
							})
							.show();
						}

						@Override
						protected void onFailed(WsObject.WsResult response) {
							// Shows the server's failure message verbatim in the same dialog
							// builder, unless the screen has been closed meanwhile.
							if (!ChangePwdActivity.this.isFinishing()) {
								dialogBuilder
								.setMessage(response.msg).show();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Analytics session timing starts here and is closed by the matching call in onPause.
		MobclickAgent.onResume(this);
		
		TextView user_name_text = (TextView) findViewById(R.id.userlogin_username);
		EditText current_pwd = (EditText) findViewById(R.id.current_pwd);			
		EditText new_pwd = (EditText) findViewById(R.id.new_pwd);
		EditText new_pwd_check = (EditText) findViewById(R.id.new_pwd_check);
		
		// Fields are emptied on every resume, so passwords typed before leaving the screen are not
		// kept.
		user_name_text.setText(TokenMaintainer.getUserName());
		current_pwd.setText("");
		new_pwd.setText("");
		new_pwd_check.setText("");
	}

	private void init()
	{
		// Sets the shared title bar's caption and makes its back button close this screen.
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.my_account_change_password);
		
		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
}
