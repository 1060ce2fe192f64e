/*
 * A list row that shows who shared health data with the user, plus two buttons for that person's
 * sign data and reports, each enabled only when that item is shared. init fills the row from a
 * WsHealthShare and routes button taps to the Callback. isSame later matches the row against a
 * source archive id.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject.WsHealthShare;

/**
 * 好友分享列表中的单个条目
 */
public class SharedFromFriendListItemView extends LinearLayout {

	public SharedFromFriendListItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SharedFromFriendListItemView(Context context) {
		super(context);
	}

	/**
	 * Must run after the row's layout is inflated, since it looks up child views by id, and before
	 * isSame, which reads the stored record.
	 */
	public void init(final WsHealthShare data, final Callback callback) {
		mHealthShare = data;
		TextView tv = (TextView) this.findViewById(R.id.name);
		Button health = (Button) this.findViewById(R.id.signdata);
		Button report = (Button) this.findViewById(R.id.report);
		// The user name is shown when non-empty; a null or empty one falls back to the login name.
		if(data.srcusername != null && data.srcusername.length() > 0){
			tv.setText(data.srcusername);
		}else{
			tv.setText(data.srcloginname);
		}
		
		// Only 1 counts as shared: the button is then green, enabled and reads browse, otherwise
		// gray, disabled and not_shared. Its click listener can therefore fire only for shared
		// data.
		boolean healthShared = data.signdata.intValue() == 1;
		if(healthShared)
			health.setTextColor(getContext().getResources().getColor(R.color.color_green));
		else health.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		
		health.setEnabled(healthShared);

		health.setText(healthShared ? R.string.browse : R.string.not_shared);

		health.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.openSigndata(data);
			}
		});
		
		boolean reportShared = data.report.intValue() == 1;

		if(reportShared)
			report.setTextColor(getContext().getResources().getColor(R.color.color_green));
		else report.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		
		report.setEnabled(reportShared);
		report.setText(reportShared ? R.string.browse : R.string.not_shared);
		report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.openReport(data);
			}
		});
	}

	/**
	 * Compares the stored record's source archive id with id, e.g. a row built from srcarchiveid
	 * 42 matches isSame(42).
	 */
	public boolean isSame(int id) {
		return mHealthShare.srcarchiveid.intValue() == id;
	}

	private WsHealthShare mHealthShare;

	/**
	 * Lets the host decide how to open each kind of shared data, given the record the row was
	 * built from.
	 */
	public interface Callback {
		void openSigndata(WsHealthShare data);

		void openReport(WsHealthShare data);
	}
}
