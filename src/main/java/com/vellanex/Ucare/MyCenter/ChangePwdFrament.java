/*
 * Offers the same password-change form as a fragment hosted by MyCenterActivity, and navigates
 * through that host instead of finishing itself. onCreateView inflates the shared layout, caches
 * the host, and wires the title bar and the submit button. Submit checks the typed current
 * password and the confirmation locally, then sends a changepwd request. On success the new
 * password is stored in TokenMaintainer and the dialog's OK switches the host to the account
 * fragment; on failure the server's message is shown. onResume clears the three fields.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.account.changepwd;

public class ChangePwdFrament extends Fragment {

	/**
	 * Cached once in onCreateView; the cast requires the host activity to be a MyCenterActivity,
	 * and both the back button and the success dialog navigate through it.
	 */
	private MyCenterActivity mMycCenterActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mview = inflater.inflate(R.layout.fra_changepwd, container, false);
		mMycCenterActivity = ((MyCenterActivity) this.getActivity());
		initTitle(mview);

		Button submit_button = (Button) mview.findViewById(R.id.submit_button);
		submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView() returns the view built in onCreateView, because clicks only arrive
				// after that view has been returned and attached.
				EditText current_pwd = (EditText) getView().findViewById(
						R.id.current_pwd);
				final EditText new_pwd = (EditText) getView().findViewById(
						R.id.new_pwd);
				EditText new_pwd_check = (EditText) getView().findViewById(
						R.id.new_pwd_check);
				String str_current_pwd = current_pwd.getText().toString();
				final String str_new_pwd = new_pwd.getText().toString();
				String str_new_pwd_check = new_pwd_check.getText().toString();

				// Built per click with an OK that only dismisses; the success path replaces that
				// button with one that navigates.
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity())
						.setTitle(R.string.my_account_change_password)
						.setNegativeButton(R.string.ok, null);

				// Checks the typed current password against the login's locally, before any
				// request is built.
				if (!TokenMaintainer.isPassword(str_current_pwd)) {
					dialogBuilder
							.setMessage(R.string.changepwd_dialog_current_pwd_err)
							.show();
				} else if (!str_new_pwd.equals(str_new_pwd_check)) {
					dialogBuilder
							.setMessage(R.string.changepwd_dialog_new_pwd_err)
							.show();
				} else {
					changepwd.Request req = new changepwd.Request();
					req.Account.user = TokenMaintainer.getUserName();
					// Sends the typed password, the login's as the first check has shown.
					req.Account.pwd = str_current_pwd;
					req.Account.newPwd = str_new_pwd;
					req.Account.token = TokenMaintainer.getToken();
					req.Account.archiveId = TokenMaintainer.getArchiveId();

					changepwd.send(req,
							new ProtocalScheduler.Handler<changepwd.Response>() {

								@Override
								protected void onSuccess(
										changepwd.Response response) {
									// The new password is saved before the dialog is shown, so
									// later local checks compare against it.
									TokenMaintainer.set(TokenMaintainer
											.getUserName(), str_new_pwd);
									dialogBuilder
											.setMessage(
													R.string.changepwd_dialog_change_pwd_ok)
											.setNegativeButton(
													R.string.ok,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															mMycCenterActivity
																	.launchmMyAccountFrament();
														}
													}).show();
								}

								@Override
								protected void onFailed(WsObject.WsResult response) {
									// The same builder, still carrying the plain OK, shows the
									// server's message verbatim.
									dialogBuilder.setMessage(response.msg)
											.show();
								}
							});
				}
			}
		});
		return mview;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreateView, so getView() is already set; the fields are cleared each time
		// the fragment resumes.
		TextView user_name_text = (TextView) getView().findViewById(
				R.id.userlogin_username);
		EditText current_pwd = (EditText) getView().findViewById(
				R.id.current_pwd);
		EditText new_pwd = (EditText) getView().findViewById(R.id.new_pwd);
		EditText new_pwd_check = (EditText) getView().findViewById(
				R.id.new_pwd_check);

		user_name_text.setText(TokenMaintainer.getUserName());
		current_pwd.setText("");
		new_pwd.setText("");
		new_pwd_check.setText("");
	}

	/**
	 * title
	 */
	private void initTitle(View mview) {
		TextView center_text = (TextView) mview.findViewById(R.id.center_text);
		center_text.setText(R.string.my_account_change_password);

		Button back_button = (Button) mview.findViewById(R.id.back_button);
		back_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns the host to its centre view rather than finishing the activity.
				mMycCenterActivity.launchCenterView();
			}
		});
	}

}
