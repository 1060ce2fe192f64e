/*
 * Binds one share entry to a list-row layout and turns user actions on it into setshare requests.
 * init must run after the row's children exist, because it looks them up by id; it stores the
 * share, fills the name and two checkboxes, and wires their listeners. Toggling a checkbox sends
 * the held share with one flag changed while a cancelable progress dialog shows; on failure both
 * the flag and the box are reverted. Delete asks for confirmation, sends a zeroed copy of the
 * share, and hands the share to the Callback only after the request succeeds.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.setshare;

public class SharedToFriendListItemView extends LinearLayout {
	public SharedToFriendListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharedToFriendListItemView(Context context) {
		super(context);
	}
	
	/**
	 * Set by init and read by every later request. The signdata and report toggles write into this
	 * same object, so it always holds the latest flag values.
	 */
	private WsObject.WsHealthShare mHealthShare;
	/**
	 * Called after a delete request succeeds, so the owner can remove this row.
	 */
	public interface Callback{
		public void onDelete(WsObject.WsHealthShare share);
	}
	public void init(WsObject.WsHealthShare share, final Callback callback) {
		mHealthShare = share;
		final TextView nameTextView = ((TextView) findViewById(R.id.name));
		CheckBox signdataCheckBox = ((CheckBox) findViewById(R.id.signdata));
		CheckBox reportCheckBox = ((CheckBox) findViewById(R.id.report));
		Button deleteButton = ((Button) findViewById(R.id.delete));
		
		// Falls back to distloginname when distusername is null or empty.
		String dusername = share.distusername;
		if (dusername != null && dusername.length() > 0)
		{
			nameTextView.setText(share.distusername);
		} else {
			nameTextView.setText(share.distloginname);
		}
		
		// Boxes are set before their listeners are attached, so this initial state sends no
		// request.
		signdataCheckBox.setChecked(share.signdata==1);
		signdataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// After a failed request the box is reset in code; that reset fires this listener,
				// which must clear the flag instead of sending the opposite request.
				if (mChangeCheckedInternal)
					mChangeCheckedInternal = false; //internal change status, ignore
				else
				if (isChecked)
					shareSigndata(true, R.string.share, R.string.share_to_friend_progressing, R.string.share_to_friend_failed_msg);
				else
					shareSigndata(false, R.string.unshare, R.string.unshare_to_friend_progressing, R.string.unshare_to_friend_failed_msg);
			}
		});
		
		reportCheckBox.setChecked(share.report==1);
		reportCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mChangeCheckedInternal)
					mChangeCheckedInternal = false; //internal change status, ignore
				else
				if (isChecked)
					shareReport(true, R.string.share, R.string.share_to_friend_progressing, R.string.share_to_friend_failed_msg);
				else
					shareReport(false, R.string.unshare, R.string.unshare_to_friend_progressing, R.string.unshare_to_friend_failed_msg);
			}
		});
		
		// The confirmation message shows the name as displayed, so it is either distusername or
		// distloginname.
		deleteButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SharedToFriendListItemView.this.getContext())
				.setTitle(R.string.delete_friend)
				.setMessage(getResources().getString(R.string.query_delete_friend, nameTextView.getText()))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onDelete receives mHealthShare and not the zeroed copy that deleteShare
						// sends.
						deleteShare(new Runnable(){
							@Override
							public void run() {
								callback.onDelete(mHealthShare);
							}
						});
					}
				}).show();
			}});
	}
	
	/**
	 * Matches rows by distarchiveid only; the other fields are ignored.
	 */
	public boolean isSame(int distarchiveid) {
		return mHealthShare.distarchiveid == distarchiveid;
	}

	private void shareSigndata(final boolean share,
			final int title,
			int msg,
			final int fail) {
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
				getResources().getString(title),
				getResources().getString(msg),
				true, true);
		setshare.Request req = new setshare.Request();
		// The request carries mHealthShare itself, so setting the flag here also changes the held
		// share before the server replies.
		req.HealthShare = mHealthShare;
		req.HealthShare.signdata = share?1:0;
		setshare.send(TokenMaintainer.getArchiveId(), req, new ProtocalScheduler.Handler<setshare.Response>() {
			@Override
			protected void onSuccess(setshare.Response response) {
				progressDialog.dismiss();
			}
			@Override
			protected void onFailed(WsObject.WsResult response) {
				progressDialog.dismiss();
				new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setNegativeButton(R.string.ok, null)
				.setMessage(fail)
				.show();
				// Raised just before setChecked so the listener skips the reset.
				// setChecked(!share) always changes the box, because the user had just moved it to
				// share.
				mChangeCheckedInternal = true;
				((CheckBox) findViewById(R.id.signdata)).setChecked(!share);
				// Undoes the write made before sending. For example, the user checks the box,
				// signdata becomes 1 and the request fails; the box is unchecked and signdata
				// returns to 0.
				mHealthShare.signdata = share?0:1;
			}
		});
	}
	/**
	 * A single flag used by both checkboxes. It is true only between a failed request's reset and
	 * the listener call that reset causes.
	 */
	private boolean mChangeCheckedInternal;

	private void shareReport(final boolean share,
			final int title,
			int msg,
			final int fail) {
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
				getResources().getString(title),
				getResources().getString(msg),
				true, true);
		setshare.Request req = new setshare.Request();
		req.HealthShare = mHealthShare;
		// As with signdata, this writes into the held share, and onFailed below flips it back.
		req.HealthShare.report = share?1:0;
		setshare.send(TokenMaintainer.getArchiveId(), req, new ProtocalScheduler.Handler<setshare.Response>() {
			@Override
			protected void onSuccess(setshare.Response response) {
				progressDialog.dismiss();
			}
			@Override
			protected void onFailed(WsObject.WsResult response) {
				progressDialog.dismiss();
				new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setNegativeButton(R.string.ok, null)
				.setMessage(fail)
				.show();
				mChangeCheckedInternal = true;
				((CheckBox) findViewById(R.id.report)).setChecked(!share);
				mHealthShare.report = share?0:1;
			}
		});
	}

	/**
	 * Runs callback only on success. On failure an error dialog is shown and the row stays as it
	 * is.
	 */
	private void deleteShare(final Runnable callback) {
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
				getResources().getString(R.string.delete_share),
				getResources().getString(R.string.delete_share_progressing),
				true, true);
		// Builds a new object instead of editing mHealthShare, so a failed delete leaves the held
		// share's flags untouched.
		WsObject.WsHealthShare deleteShareObj = new WsObject.WsHealthShare();
		deleteShareObj.distarchiveid = mHealthShare.distarchiveid;
		deleteShareObj.distloginname = mHealthShare.distloginname;
		deleteShareObj.distusername = mHealthShare.distusername;
		deleteShareObj.srcarchiveid = mHealthShare.srcarchiveid;
		deleteShareObj.srcloginname = mHealthShare.srcloginname;
		deleteShareObj.srcusername = mHealthShare.srcusername;
		// Status, report and signdata all set to 0 is what this request sends for a delete; the
		// other fields only identify the share.
		deleteShareObj.status = 0;
		deleteShareObj.report = 0;
		deleteShareObj.signdata = 0;
		setshare.Request req = new setshare.Request();
		req.HealthShare = deleteShareObj;
		setshare.send(TokenMaintainer.getArchiveId(), req, new ProtocalScheduler.Handler<setshare.Response>() {
			@Override
			protected void onSuccess(setshare.Response response) {
				progressDialog.dismiss();
				callback.run();
			}
			@Override
			protected void onFailed(WsObject.WsResult response) {
				progressDialog.dismiss();
				new AlertDialog.Builder(getContext())
				.setTitle(R.string.delete_share)
				.setNegativeButton(R.string.ok, null)
				.setMessage(R.string.delete_share_failed_msg)
				.show();
			}
		});
	}
}
