/*
 * Shows the current archive's health shares in two lists: shares it granted to other archives, and
 * shares other archives granted to it. Each onResume sends getshare for
 * TokenMaintainer.getArchiveId() and passes every returned share to one of two inner
 * presentations, chosen by comparing the share's source archive with the current one. Each
 * presentation holds its segment view and its row container, and keeps one row per archive id. The
 * title's image button opens a name dialog, and OK starts a getbyname lookup behind a cancelable
 * progress dialog.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.MyCenter.SharedToFriendListItemView.Callback;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyDialog;
import com.vellanex.Ucare.Util.MyDialog.OnListener;
import com.vellanex.Ucare.protocal.ProtocalScheduler.Handler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.WsObject.WsHealthShare;
import com.vellanex.Ucare.protocal.WsObject.WsResult;
import com.vellanex.Ucare.protocal.api.core.member.getbyname;
import com.vellanex.Ucare.protocal.api.core.member.getshare;

public class MySharedFriendActivity extends Activity {
	private Button mSubmitButton;
	private EditText mNameEditText;
	SharedFromPresentation mSharedFromPresentation;
	SharedToPresentation mSharedToPresentation;
	private MyCenterActivity mThisActivity = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fra_my_shared_friend);
		PushAgent.getInstance(this).onAppStart();
		{
			initTitle();
		}
		// These are built here because their field initializers call findViewById, which finds the
		// views only once the layout above is set. onResume fills them later.
		mSharedToPresentation = new SharedToPresentation();
		mSharedFromPresentation = new SharedFromPresentation();

	}

	private void initTitle() {
		{
			TextView title = (TextView) findViewById(R.id.center_text);
			title.setText(R.string.mycenter_shared_friend);
		}
		{
			Button btn = (Button) findViewById(R.id.btn_right);
			btn.setVisibility(View.GONE);

		}
		{
			ImageButton btn = (ImageButton) findViewById(R.id.ImageButton_right);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog's OK hands the entered text to a new AddFriendPresentation, which
					// starts the lookup in its constructor. Cancel does nothing.
					MyDialog mydialog=new MyDialog(MySharedFriendActivity.this, R.style.MyDialog,true,"你好", new OnListener() {
						
						@Override
						public void onOk(String strContent) {
							new AddFriendPresentation(strContent);
						}
						
						@Override
						public void onCancel() {
						}
					});
					mydialog.show();
				
				}
			});
		}
		{
			Button btn = (Button) findViewById(R.id.back_button);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	public void onResume() {
		super.onResume();
		// This runs every time the screen returns, not only on first open. Rows already shown are
		// skipped by the duplicate checks, so repeated syncs add only archives not yet listed.
		syncShareList();
		MobclickAgent.onResume(this);
	}

	private void syncShareList() 
	{
		getshare.send(TokenMaintainer.getArchiveId(),new getshare.Request(),new Handler<getshare.Response>() {
			@Override
			protected void onSuccess(getshare.Response response) 
			{
				for (WsObject.WsHealthShare share : response.LIST.HealthShare) 
				{
					// shares created by this archive go to the shared-to list, the rest to the shared-from list
					if (share.srcarchiveid.intValue() == TokenMaintainer.getArchiveId())
					{
						mSharedToPresentation.add(share);
					}
					else
					{
						mSharedFromPresentation.add(share);
						
					}
				}
			}

			@Override
			protected void onFailed(WsResult response)
			{
				showToast(response,MySharedFriendActivity.this);
			}
		});
		

	}
	
	/**
	 * Owns the shared-from segment. The segment view is made visible when the first row is added,
	 * and the container holds one SharedFromFriendListItemView per source archive.
	 */
	private class SharedFromPresentation
	{
		private View mSharedFromSegment = findViewById(R.id.shared_from_friend_segment);
		private ViewGroup mSharedFromRoot = (ViewGroup) findViewById(R.id.shared_from_friend_root);
		private SharedFromFriendListItemView.Callback mSharedFromFriendCallback = new SharedFromFriendListItemView.Callback()
		{
			@Override
			public void openSigndata(WsHealthShare share)
			{
				// The share reaches IndicatorActivity through its static field, not through the
				// intent, so it must be set before startActivity. A later tap overwrites it.
				IndicatorActivity.mHealthShared =share;
				Intent intent = new Intent(MySharedFriendActivity.this,IndicatorActivity.class);
				startActivity(intent);
			}
			@Override
			public void openReport(WsHealthShare share)
			{
				// The friend's reports, as the friends list opens them.
				Intent intent = new Intent(MySharedFriendActivity.this, FriendReportActivity.class);
				intent.putExtra("friendid", share.srcarchiveid.intValue());
				startActivity(intent);
			}
		
		};
		private void add(WsHealthShare share)
		{
			if(share!=null)
			{
				// A share whose source archive already has a row is ignored, so a later share from
				// the same archive never replaces the row shown first.
				int ind=getIndex(share);
				if(ind<0)
				{
					mSharedFromSegment.setVisibility(View.VISIBLE);
					// The layout is inflated without a parent and cast to the item class, so this
					// layout's root element has to be a SharedFromFriendListItemView.
					View view = LayoutInflater.from(MySharedFriendActivity.this).inflate(R.layout.shared_from_friend_list_item, null);
					SharedFromFriendListItemView item = (SharedFromFriendListItemView)view;
					item.init(share, mSharedFromFriendCallback);
					mSharedFromRoot.addView(item);
					refreshBgColor();	
				}
			}
		}
		/**
		 * Scans the rows linearly, matching on the source archive id. It returns the row's
		 * position, or -1 when nothing matches, which add treats as a new archive.
		 */
		private int getIndex(WsHealthShare share)
		{
			for(int i=0;i<mSharedFromRoot.getChildCount();i++)
			{
				SharedFromFriendListItemView item = (SharedFromFriendListItemView)mSharedFromRoot.getChildAt(i);
				if(item.isSame(share.srcarchiveid))
				{
					return i;
				}
			}
			return -1;
		}
		private void refreshBgColor()
		{
			for (int i = 0; i < mSharedFromRoot.getChildCount(); i++)
			{
				View view = mSharedFromRoot.getChildAt(i);
				// Odd positions get bg_1 and even positions get bg_2. With three rows, positions
				// 0, 1 and 2 get bg_2, bg_1 and bg_2.
				if (i % 2 == 1)
				{
					view.setBackgroundColor(getResources().getColor(R.color.bg_1));
				} 
				else 
				{
					view.setBackgroundColor(getResources().getColor(R.color.bg_2));
				}
			}
		}
		
	}
	
	private class SharedToPresentation
	{
		private View mSharedToSegment = findViewById(R.id.shared_to_friend_segment);
		private ViewGroup mSharedToRoot = (ViewGroup) findViewById(R.id.shared_to_friend_root);
		private SharedToFriendListItemView.Callback mSharedToFriendCallBack = new Callback() {
			@Override
			public void onDelete(WsHealthShare share) {
				// Goes through the activity's field, which holds this same instance, and removes
				// the row whose receiving archive matches.
				mSharedToPresentation.remove(share);
			}
		};
		private void add(WsHealthShare share)
		{
			if(share!=null)
			{
				int ind=getIndex(share);
				if(ind<0)
				{
					mSharedToSegment.setVisibility(View.VISIBLE);
					View view = LayoutInflater.from(MySharedFriendActivity.this).inflate(R.layout.shared_to_friend_list_item, null);
					SharedToFriendListItemView item = (SharedToFriendListItemView)view;
					item.init(share, mSharedToFriendCallBack);
					mSharedToRoot.addView(item);
					refreshBgColor();
				}
			}
		}
		
		private void remove(WsHealthShare share)
		{
			int ind=getIndex(share);
			if(ind>=0)
			{
				// Removing a row shifts every later row up one position, so the colors are
				// recomputed. Removing position 0 of three leaves two rows, recolored bg_2 and
				// bg_1.
				mSharedToRoot.removeViewAt(ind);
				refreshBgColor();
				if(mSharedToRoot.getChildCount()==0)
				{
					mSharedToSegment.setVisibility(View.GONE);
				}
			}
		}
		
		private void refreshBgColor()
		{
			for (int i = 0; i < mSharedToRoot.getChildCount(); i++)
			{
				View view = mSharedToRoot.getChildAt(i);
				if (i % 2 == 1)
				{
					view.setBackgroundColor(getResources().getColor(R.color.bg_1));
				} 
				else 
				{
					view.setBackgroundColor(getResources().getColor(R.color.bg_2));
				}
			}
		}
		
		private int getIndex(WsHealthShare share)
		{
			for(int i=0;i<mSharedToRoot.getChildCount();i++)
			{
				SharedToFriendListItemView item = (SharedToFriendListItemView)mSharedToRoot.getChildAt(i);
				// Matches on distarchiveid, the receiving archive, where the shared-from list
				// matches on the source archive.
				if(item.isSame(share.distarchiveid))
				{
					return i;
				}
			}
			return -1;
		}
	}
	
	/**
	 * Starts a name lookup as soon as it is constructed. Callers keep no reference to it, and the
	 * instance holds only the handler.
	 */
	private class AddFriendPresentation
	{
		private Handler<?> handler;		
		public AddFriendPresentation(String strContent)
		{
			addFriend(strContent);
		}
		private void addFriend(String name) {
			Builder dialogBuilder = new AlertDialog.Builder(MySharedFriendActivity.this).setTitle(R.string.add_friend).setNegativeButton(R.string.ok, null);
			// The progress dialog is indeterminate and cancelable, so the back key can dismiss it,
			// which fires the cancel listener below.
			final ProgressDialog progressDialog = ProgressDialog.show(
					MySharedFriendActivity.this,
					MySharedFriendActivity.this.getResources().getString(R.string.add_friend),
					MySharedFriendActivity.this.getResources().getString(R.string.add_friend_progressing), true, true);
			final Handler<getbyname.Response> handler = new Handler<getbyname.Response>()
			{
				@Override
				protected void onSuccess(getbyname.Response response) 
				{
				}
			};
			this.handler=handler;
			getbyname.send(name,new getbyname.Request(),handler);
			progressDialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels the pending getbyname request through its handler when the user
					// backs out of the progress dialog.
					handler.cancel();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}




}
