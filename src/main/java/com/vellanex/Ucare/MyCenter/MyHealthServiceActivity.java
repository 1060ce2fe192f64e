/*
 * Shows the member's health services in a pull-to-refresh list. init wires the adapter and starts
 * a refresh right away, and both pull directions call loadData. loadData sends a request keyed by
 * the archive id. mHandler then hands the returned list to the adapter, or, when the response
 * carries no list, swaps the list layout for the empty-data layout. Both handler paths stop the
 * refresh indicators, and the lifecycle methods report resume and pause to the analytics agents.
 */
package com.vellanex.Ucare.MyCenter;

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
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.loadDataMyHealthService;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;

public class MyHealthServiceActivity extends BaseActivity {
	private PullToRefreshListView listview;
	private MyHealthServiceAdapter adapter;
	private LinearLayout ly_if_notdata;
	private LinearLayout ly_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_health_service);
		init();
	}

	private void init(){

		ly_listview = (LinearLayout) findViewById(R.id.ly_listview);
		TextView tv = (TextView) findViewById(R.id.center_text);
		tv.setText(R.string.my_health_service);

		ly_if_notdata = (LinearLayout)findViewById(R.id.ly_if_notdata);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		if (adapter == null) {
			adapter = new MyHealthServiceAdapter(this);
		}
		listview.getRefreshableView().setAdapter(adapter);
		listview.doPullRefreshing(true, 500);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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

	private void loadData() {
		// The archive id is the only thing that selects whose services come back; the request
		// object is sent empty.
		int archiveid = TokenMaintainer.getArchiveId();
		loadDataMyHealthService.Request req = new loadDataMyHealthService.Request();
		loadDataMyHealthService.send(archiveid, req, mHandler);
	}

	private ProtocalScheduler.Handler<loadDataMyHealthService.Response> mHandler = new ProtocalScheduler.Handler<loadDataMyHealthService.Response>() {
		@Override
		protected void onSuccess(loadDataMyHealthService.Response response) {
			if (response.LIST != null) {
				// The cast relies on MyhealthService holding an ArrayList at runtime; any other
				// List type would throw ClassCastException here.
				ArrayList<WsObject.WsHealthServiceTwo> list = (ArrayList<WsObject.WsHealthServiceTwo>) response.LIST.MyhealthService;
				adapter.addData(list);
				adapter.notifyDataSetChanged();
			} else {
				ly_listview.setVisibility(View.GONE);
				ly_if_notdata.setVisibility(View.VISIBLE);
			}
			// Runs on both success and failure so the refresh indicators always stop.
			listview.onPullDownRefreshComplete();
			listview.onPullUpRefreshComplete();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			// Any failure shows the same fixed network-error toast, whatever the WsResult
			// contains.
			Toast.makeText(MyHealthServiceActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below must stay paired so the analytics session
		// timing is correct.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "MyHealthServiceActivity");
		VellanexAnalyze.postAction("MyHealthServiceActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
