/*
 * Friend list screen: a pull-to-refresh list backed by SharedFriendActivityAdapter, loaded through
 * loadDataFriendlist on open, on each resume, on a pull in either direction and through
 * refreshAdapter. ProtocalScheduler.sharedFriendOpen is true from onCreate until onDestroy. A red
 * dot is shown at start when ProtocalScheduler.goodfriendinfo is 1, and RedDotReceiver later
 * toggles it through a static view reference. An add-friend dialog sends getbyname behind a
 * cancelable progress dialog and reports the result as a toast or an alert.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.MyCenter.SharedToFriendListItemView.Callback;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.MyDialog;
import com.vellanex.Ucare.Util.MyDialog.OnListener;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.ProtocalScheduler.Handler;
import com.vellanex.Ucare.protocal.WsObject.WsHealthShare;
import com.vellanex.Ucare.protocal.WsObject.WsResult;
import com.vellanex.Ucare.protocal.api.core.member.getbyname;
import com.vellanex.Ucare.protocal.api.core.member.loadDataFriendlist;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

public class MySharedFriendActivity_new extends Activity implements OnClickListener
{

	private TextView center_text,add_friend;
	private Button btn_right;
	private ImageButton back_button;
	private PullToRefreshListView mlistview;
	private EditText mNameEditText;
	SharedToPresentation mSharedToPresentation;
	private SharedFriendActivityAdapter mAdapter;
	private LinearLayout ly_not_data;
	/**
	 * It is static so that the static RedDotReceiver can reach it. It holds the image of the most
	 * recently created instance of this screen.
	 */
	private static ImageView red_dian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_my_shared_friend_new);
		// Set before any loading and cleared only in onDestroy, so it stays true while this screen
		// exists, not only while it is in front.
		ProtocalScheduler.sharedFriendOpen = true;
		init();
		mSharedToPresentation = new SharedToPresentation();
	}

	private void init() 
	{
		red_dian = (ImageView) findViewById(R.id.red_dian);
		// This only shows the dot. When the flag is not 1, the layout's own visibility stays.
		if (ProtocalScheduler.goodfriendinfo==1) 
		{
			red_dian.setVisibility(View.VISIBLE);
		}
		center_text=(TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.my_good_friend);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.friendmsg);
		btn_right.setOnClickListener(this);
		add_friend=(TextView) findViewById(R.id.add_friend);
		add_friend.setOnClickListener(this);
		back_button=(ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		ly_not_data=(LinearLayout) findViewById(R.id.ly_not_data);
		mlistview = (PullToRefreshListView) findViewById(R.id.listview);
		if (mAdapter == null) 
		{
			mAdapter = new SharedFriendActivityAdapter(this);
		}
		mlistview.getRefreshableView().setAdapter(mAdapter);
		mlistview.doPullRefreshing(true, 500);
		mlistview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				lodeDate();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				lodeDate();
			}
		});
		
	}

	private void lodeDate() {
		loadDataFriendlist.send(new loadDataFriendlist.Request(), mhandler);
	}
	ProtocalScheduler.Handler<loadDataFriendlist.Response> mhandler = new ProtocalScheduler.Handler<loadDataFriendlist.Response>() {

		@Override
		protected void onSuccess(loadDataFriendlist.Response response) {

			// A null list counts as empty. The adapter is given null, and the list is swapped for
			// the no-data layout.
			if (response.myfriendlist != null) {

				mAdapter.addData(response.myfriendlist.field);
				// Called after addData so that the ListView redraws with the new rows.
				mAdapter.notifyDataSetChanged();
				mlistview.setVisibility(View.VISIBLE);
				ly_not_data.setVisibility(View.GONE);
			} 
			else 
			{

				mAdapter.addData(null);
				mAdapter.notifyDataSetChanged();
				mlistview.setVisibility(View.GONE);
				ly_not_data.setVisibility(View.VISIBLE);
			}
			mlistview.onPullDownRefreshComplete();

		}

		@Override
		protected void onFailed(WsResult response)
		{
			// Both indicators are closed so that neither spinner stays after an error. The list
			// and the empty view keep their previous state.
			mlistview.onPullDownRefreshComplete();
			mlistview.onPullUpRefreshComplete();
			
		}
	};

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_right://friend msg
			Intent intent = new Intent(MySharedFriendActivity_new.this, MySharedFriendActivity_new_msg.class);
			startActivity(intent);
			break;
		case R.id.add_friend:
			// OK passes the typed text to a new AddFriendPresentation, which starts the lookup at
			// once. Cancel does nothing.
			MyDialog mydialog=new MyDialog(MySharedFriendActivity_new.this, R.style.MyDialog,true,"你好", new OnListener() {
				
				@Override
				public void onOk(String strContent) 
				{
					new AddFriendPresentation(strContent);
				}
				
				@Override
				public void onCancel() {
				}
			});
		    mydialog.show();
			break;

		}

	}
	public void refreshAdapter()
	{
		lodeDate();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cleared here rather than in onPause, so the flag stays true while another screen, such
		// as the friend-message screen, is on top.
		ProtocalScheduler.sharedFriendOpen = false; 
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads on every return to the screen, and logs a page event under the class name to
		// both Umeng and VellanexAnalyze.
		lodeDate();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "MySharedFriendActivity_new");
		VellanexAnalyze.postAction("MySharedFriendActivity_new");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class AddFriendPresentation
	{
		private Handler<?> handler;		
		public AddFriendPresentation(String strContent)
		{
			addFriend(strContent);
		}
		private void addFriend(String name) 
		{
			Builder dialogBuilder = new AlertDialog.Builder(MySharedFriendActivity_new.this).setTitle(R.string.add_friend).setNegativeButton(R.string.ok, null);
			final ProgressDialog progressDialog = ProgressDialog.show(
					MySharedFriendActivity_new.this,
					MySharedFriendActivity_new.this.getResources().getString(R.string.add_friend),
					MySharedFriendActivity_new.this.getResources().getString(R.string.add_friend_progressing), true, true);
			final Handler<getbyname.Response> handler = new Handler<getbyname.Response>()
			{
				@Override
				protected void onSuccess(getbyname.Response response) 
				{
					progressDialog.dismiss();
					// Codes 0 and anything other than 1 show the server's message. Only code 1
					// shows the fixed "request sent" text.
					if (response.Result.code==0) 
					{
						Toast.makeText(MySharedFriendActivity_new.this, response.Result.msg, Toast.LENGTH_SHORT).show();
					}
					else if (response.Result.code==1) 
					{
						Toast.makeText(MySharedFriendActivity_new.this, "好友请求已发送", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(MySharedFriendActivity_new.this, response.Result.msg, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				protected void onFailed(WsResult response)
				{
					progressDialog.dismiss();
					// The builder's only button is the negative one, labeled ok, with no listener,
					// so tapping it just closes the alert.
					dialogBuilder.setMessage(R.string.add_friend_failed_msg).show();
				}
			};
			this.handler=handler;
			getbyname.send(name,new getbyname.Request(),handler);
			// The listener is attached after send. Cancelling the progress dialog cancels the
			// request through its handler.
			progressDialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					handler.cancel();
				}
			});
		}
	}
	/**
	 * Looks up its views in field initializers, so it has to be built after setContentView. Rows
	 * are keyed by receiving archive id and removed through the item's delete callback, and the
	 * segment is hidden once no rows are left.
	 */
	private class SharedToPresentation
	{
		private View mSharedToSegment = findViewById(R.id.shared_to_friend_segment);
		private ViewGroup mSharedToRoot = (ViewGroup) findViewById(R.id.shared_to_friend_root);
		private SharedToFriendListItemView.Callback mSharedToFriendCallBack = new Callback() {
			@Override
			public void onDelete(WsHealthShare share) {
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
					View view = LayoutInflater.from(MySharedFriendActivity_new.this).inflate(R.layout.shared_to_friend_list_item, null);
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
				// Alternates bg_2 and bg_1 starting at position 0, and reruns after each add or
				// remove because removal shifts positions. Deleting the first of three rows leaves
				// two rows, recolored bg_2 and bg_1.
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
		
		/**
		 * Returns the position of the row whose receiving archive matches, or -1. add uses this to
		 * skip duplicates, and remove uses it to ignore unknown shares.
		 */
		private int getIndex(WsHealthShare share)
		{
			for(int i=0;i<mSharedToRoot.getChildCount();i++)
			{
				SharedToFriendListItemView item = (SharedToFriendListItemView)mSharedToRoot.getChildAt(i);
				if(item.isSame(share.distarchiveid))
				{
					return i;
				}
			}
			return -1;
		}
	}
	/**
	 * A static nested receiver, so it reaches the screen only through the static red_dian.
	 */
	public static class RedDotReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// A missing extra defaults to 0, which hides the dot. Only 1 shows it.
			int info= intent.getIntExtra("goodfriendinfo", 0);
			if (info==1)
			{
				red_dian.setVisibility(View.VISIBLE);
			}
			else
			{
				red_dian.setVisibility(View.GONE);
			}
		}
	}
	
}
