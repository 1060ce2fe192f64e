/*
 * Shows the friend-message list in a pull-to-refresh list view and fills it from the
 * loadDataFriendmsglist request. A load is sent on each resume, on a pull in either direction, and
 * through Refresh. Every reply goes to the shared handler, which either feeds the adapter or swaps
 * in the empty layout, and then ends the pull animation. After each successful reply a broadcast
 * with action com.vellanex.Ucare.Main is sent.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.loadDataFriendmsglist;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

public class MySharedFriendActivity_new_msg extends BaseActivity{
	private PullToRefreshListView mlistview;  
	private TextView center_text;
	private LinearLayout ly_not_data;
	private SharedFriendActivitymsgAdapter madapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_mysharefriend_new_msg);
		init();
	}
	
	/**
	 * Sends an intent with only an action set, so any receiver registered for that action string
	 * gets it; the success handler calls this after every reply.
	 */
	private void sendBroadcast(){
		Intent broad = new Intent();
		broad.setAction("com.vellanex.Ucare.Main");
		sendBroadcast(broad);
	}
	
	private void loadData()
	{
		loadDataFriendmsglist.send(new loadDataFriendmsglist.Request(), handler);
	}
	
	private void init()
	{
		
		center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.friendmsg);
		
		
		ly_not_data = (LinearLayout) findViewById(R.id.ly_not_data);
		mlistview  = (PullToRefreshListView) findViewById(R.id.listview);
		
		// Only the assignment is inside the null check; the setAdapter call below runs each time
		// init runs.
		if(madapter == null)
			madapter = new SharedFriendActivitymsgAdapter(this);
			mlistview.getRefreshableView().setAdapter(madapter);
		
		mlistview.doPullRefreshing(true, 500);
		// Both pull directions send the same parameterless request, so a pull up reloads the whole
		// list rather than asking for a further page.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
	}
	@Override
	protected void leftBtnClicked() {
		finish();
	}

	@Override
	protected void rightBtnClicked() {
	}
	
	public void Refresh(){
		loadData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MySharedFriendActivity_new_msg.this);
		// Loading here as well as on a pull means the list is reloaded whenever the screen comes
		// back to the foreground.
		loadData();
		MobclickAgent.onEvent(this,"MySharedFriendActivity_new_msg");
		VellanexAnalyze.postAction("MySharedFriendActivity_new_msg");
	}
	
	ProtocalScheduler.Handler<loadDataFriendmsglist.Response> handler = new ProtocalScheduler.Handler<loadDataFriendmsglist.Response>()
	{

		@Override
		protected void onSuccess(loadDataFriendmsglist.Response response) {
			if(response.LIST != null){
				mlistview.setVisibility(View.VISIBLE);
				ly_not_data.setVisibility(View.GONE);
				
				madapter.addData(response.LIST.msgreminder);
				madapter.notifyDataSetChanged();
				
			}
			else{
				// A reply without LIST hides the list and shows the empty layout; addData is still
				// called, with null, so the adapter is updated as well.
				mlistview.setVisibility(View.GONE);
				ly_not_data.setVisibility(View.VISIBLE);
				madapter.addData(null);
				madapter.notifyDataSetChanged();
			}
				
			sendBroadcast();
			// Both success and failure end the pull-down indicator, so one started by
			// doPullRefreshing or a pull does not keep spinning after a reply.
			mlistview.onPullDownRefreshComplete();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(MySharedFriendActivity_new_msg.this, "数据加载失败，请检查网络",Toast.LENGTH_SHORT).show();
			mlistview.onPullDownRefreshComplete();
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// umeng统计
		MobclickAgent.onPause(MySharedFriendActivity_new_msg.this);
	}
}
