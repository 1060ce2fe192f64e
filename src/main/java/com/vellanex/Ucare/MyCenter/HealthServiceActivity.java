/*
 * Shows a pull-to-refresh list of health services fetched from the server for the current archive.
 * init sets up the title bar, attaches a HealthServiceAdapter and starts a refresh. Both pull
 * directions call loadData, and its reply lands in mHandler, which hands the list to the adapter
 * and ends the refresh indicators. The right title button opens MyHealthServiceActivity, and
 * onResume and onPause report the screen to analytics.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.loadDataHealthService;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;

/**
 * 专属健康服务列表
 */
public class HealthServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Set in init; mHandler ends both of its refresh states on every reply, whether it succeeded
	 * or failed.
	 */
	private PullToRefreshListView listview;
	private HealthServiceAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_health_service);
		init();
	}
	
	private void init(){
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.my_service);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthServiceActivity.this, MyHealthServiceActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView btn_left = (ImageView) findViewById(R.id.back_button);
		btn_left.setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.center_text);
		tv.setText(R.string.health_service);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.getRefreshableView().setOnItemClickListener(this);
		
		// Created once and shared with mHandler, which feeds it the list from each successful
		// reply.
		if(adapter == null) adapter = new HealthServiceAdapter(this);
		listview.getRefreshableView().setAdapter(adapter);
		
		// Starts a pull-down refresh after a 500 ms delay, so the list loads without the user
		// pulling; refreshes are answered by the listener registered below.
		listview.doPullRefreshing(true, 500L);
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up sends the same request as pulling down, since loadData sends no page
				// or offset.
				loadData();
			}
		});

	}
	
	private void loadData(){
		loadDataHealthService.Request request = new loadDataHealthService.Request();
		// The archive id from TokenMaintainer scopes the query; the reply arrives later in
		// mHandler.
		loadDataHealthService.send(TokenMaintainer.getArchiveId(), request, mHandler);
	}
	
	private ProtocalScheduler.Handler<loadDataHealthService.Response> mHandler = new ProtocalScheduler.Handler<loadDataHealthService.Response>() {

		@Override
		protected void onSuccess(loadDataHealthService.Response response) {
			// A null LIST counts as a failed load and leaves the adapter's current rows in place.
			if(response.LIST != null) {
				ArrayList<WsObject.WsHealthServiceTwo> list = (ArrayList<WsObject.WsHealthServiceTwo>) response.LIST.HealthService;
				// addData replaces the adapter's list rather than appending to it, so each refresh
				// shows only the newest reply.
				adapter.addData(list);
				adapter.notifyDataSetChanged();
			}else {
				Toast.makeText(HealthServiceActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			// Success ends both directions, as failure below does.
			listview.onPullDownRefreshComplete();
			listview.onPullUpRefreshComplete();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(HealthServiceActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			listview.onPullDownRefreshComplete();
			listview.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void leftBtnClicked() {
		finish();
	}

	@Override
	protected void rightBtnClicked() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired here and in onPause; the event and the VellanexAnalyze
		// action both use the screen's class name.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "HealthServiceActivity"); 
		VellanexAnalyze.postAction("HealthServiceActivity");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
