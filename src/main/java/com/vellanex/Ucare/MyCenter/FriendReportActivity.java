/*
 * Shows the health reports of one friend, chosen by the friendid intent extra, in a
 * pull-to-refresh list. A pull-down calls loadData, which sends a report list request with the
 * user's archive id and the friend id. mHandler then feeds the result to FriendReportAdapter, or
 * swaps the list for an empty-state layout, and ends both refresh indicators either way. init runs
 * in onCreate and again in every onResume, so each return to the screen rewires the views and
 * starts a new pull-down refresh.
 */
package com.vellanex.Ucare.MyCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.report.list;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

public class FriendReportActivity extends BaseActivity {

	private PullToRefreshListView mListview;
	private LinearLayout ly_if_notdata;
	private FriendReportAdapter mAdapter;
	private int friendid;//报告所属客户的id  亲友的

	/**
	 * Shared by every loadData call; a null LIST hides the list view and shows the empty-state
	 * layout instead of touching the adapter.
	 */
	private ProtocalScheduler.Handler<list.Response> mHandler = new ProtocalScheduler.Handler<list.Response>() {
		@Override
		protected void onSuccess(list.Response response) {
			if(response.LIST!=null){
				mAdapter.addData(response.LIST.HealthReport);
				mAdapter.notifyDataSetChanged();
			}else{
				mListview.getRefreshableView().setVisibility(View.GONE);
				ly_if_notdata.setVisibility(View.VISIBLE);
			}
			// Both completions are called whichever gesture triggered the load, so neither
			// indicator is left running.
			mListview.onPullDownRefreshComplete();
			mListview.onPullUpRefreshComplete();
			
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			// On failure the list keeps its previous rows; only the indicators are stopped.
			showToast(response, FriendReportActivity.this);
			mListview.onPullDownRefreshComplete();
			mListview.onPullUpRefreshComplete();
		}

	};

	@Override
	protected void leftBtnClicked() {

	}

	@Override
	protected void rightBtnClicked() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_new);
		PushAgent.getInstance(this).onAppStart();
		// Defaults to 0 when the extra is absent, and that value is sent as is in the request.
		friendid = getIntent().getIntExtra("friendid", 0);
		init();

	}

	private void init() {
		Button btn_right = (Button) findViewById(R.id.btn_right);
		ImageButton btn_back = (ImageButton) findViewById(R.id.back_button);
		btn_back.setVisibility(View.GONE);
		btn_right.setText(R.string.report_health_hint);
		btn_right.setVisibility(View.GONE);
		ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.report_center_text);

		mListview = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter is created once and kept across repeated init calls, so earlier rows stay
		// until the next successful load replaces them.
		if (mAdapter == null) {
			mAdapter = new FriendReportAdapter(this);
		}
		mListview.getRefreshableView().setAdapter(mAdapter);

		// 设置数据为初始化，和 加载数据的监听
		mListview.doPullRefreshing(true, 500);
		// Only a pull-down loads data; the pull-up callback is empty.
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}
				});

	}

	/**
	 * load data
	 */
	private void loadData() {
		list.Request request = new list.Request();
		// send2 takes the logged-in archive id first and the friend id second.
		list.send2(TokenMaintainer.getArchiveId(), friendid, request,
				mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-running init here refreshes the list on every resume, including the first one right
		// after onCreate.
		init();

		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "FriendReportActivity");
		VellanexAnalyze.postAction("FriendReportActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	public void Refresh(){
		// Reloads without a pull gesture, so no refresh animation is started and mHandler alone
		// updates the list.
		loadData();
	}



}
