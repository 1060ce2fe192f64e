/*
 * Shows the signed-in account and passes both button taps to the hosting activity. The host must
 * be a MyCenterActivity, or the cast in onCreateView throws. The buttons are wired once per
 * created view. The account text is refreshed on every onResume, so values changed while this
 * screen was hidden appear when it returns.
 */
package com.vellanex.Ucare.MyCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;

/**
 * The account inside MyCenterActivity: login name, name and member level, and a button that opens
 * ChangePwdFrament.
 */
public class MyAccountFrament extends Fragment {

	private MyCenterActivity mMycCenterActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mview = inflater.inflate(R.layout.fra_myaccount, container, false);
		// The activity is cached for the click listeners and reassigned each time the view is
		// created again.
		mMycCenterActivity = ((MyCenterActivity) this.getActivity());

		Button back_button = (Button) mview.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment does not navigate itself; it only asks the activity to switch back
				// to the center view.
				mMycCenterActivity.launchCenterView();
			}
		});

		Button changePasswordButton = (Button) mview.findViewById(R.id.changePasswordButton);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMycCenterActivity.launchChangePwdFrament();
			}
		});
		return mview;
	}

	@Override
	public void onResume() {
		// onResume runs after onCreateView, so getView() returns the inflated layout here. The
		// login name is set every time, even when it is null.
		super.onResume();
		((TextView) getView().findViewById(R.id.userlogin_username)).setText(TokenMaintainer.getUserName());
		// A null name or member leaves the layout's text as it is.
		if (TokenMaintainer.getName() != null) {
			((TextView) getView().findViewById(R.id.name)).setText(TokenMaintainer.getName());
		}
		if (TokenMaintainer.getMember() != null) {
			((TextView) getView().findViewById(R.id.member)).setText(TokenMaintainer.getMember());
		}
	}
}
