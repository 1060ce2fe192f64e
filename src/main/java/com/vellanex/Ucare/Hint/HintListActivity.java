/*
 * Shows a pull-to-refresh list of health tips, filling it first from the Jiankangzhishi record
 * cached under key "1" and then from the tip list service. Every pull, in either direction, calls
 * lodeData with page, which sends list.send when the network check passes. mHandler then replaces
 * the adapter's rows, saves the raw JSON through saveBean and broadcasts the
 * com.vellanex.Ucare.Main action. onResume starts another refresh, so the list reloads whenever
 * the screen comes back.
 */
package com.vellanex.Ucare.Hint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Jsoncache.Jiankangzhishi;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.Util.NetworkDetector;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.JsonUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.list;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import org.json.JSONException;

public class HintListActivity extends Activity implements AdapterView.OnItemClickListener {
	private HintsAdapter2 mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Set to 1 in init and never changed in this class, so every load asks for the same page.
	 */
	private int page = 1;
	private Context context = this;
	private LinearLayout ly_if_notdata;
	/**
	 * Cached record read in init; null means nothing was cached, and that decides whether an empty
	 * reply shows the no-data panel.
	 */
	private Jiankangzhishi data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_list);
		init();
	}

	private void init() {
		page = 1;
		ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.btn_favorite);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.btn_favorite_hints);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HintListActivity.this,
						CollectionActivity.class);
				startActivity(intent);
			}
		});
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter is created only once, so a repeated init keeps the same instance bound to
		// the list.
		if (mAdapter == null) {
			mAdapter = new HintsAdapter2(this);
		}
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Shows the last saved reply before the network answers, so the list is not blank while
		// loading; a malformed cached JSON is only logged.
		data = MyDBUtils.getInstance(context)
				.getData(Jiankangzhishi.class, "1");
		if (data != null) {
			try {
				list.Response response = JsonUtil.fromJson(data.json,
						list.Response.class);
				mAdapter.addData(response.LIST.HealthTip);
				mAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lodeData(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lodeData(page);
					}
				});
		// Starts the pull-down refresh after a 500 ms delay, which reaches lodeData through the
		// listener set just above.
		mListView.doPullRefreshing(true, 500);
	}
	/**
	 * Calls the platform's sendBroadcast(Intent) after each saved reply, notifying receivers of
	 * the com.vellanex.Ucare.Main action.
	 */
	private void sendBroadcast(){
		Intent  intent = new Intent();
		intent.setAction("com.vellanex.Ucare.Main");
		sendBroadcast(intent);
	}
	/**
	 * Only its json field is set before each save, and the same instance is reused for every
	 * reply.
	 */
	private Jiankangzhishi saveBean = new Jiankangzhishi();

	private ProtocalScheduler.Handler<list.Response> mHandler = new ProtocalScheduler.Handler<list.Response>() {
		@Override
		protected void onSuccess(list.Response response, String strJson) {
			// A reply with LIST replaces the rows and is stored as the raw strJson, which init
			// later parses back with JsonUtil.fromJson.
			if (response.LIST != null) {
				mListView.getRefreshableView().setVisibility(View.VISIBLE);
				ly_if_notdata.setVisibility(View.GONE);
				mAdapter.addData(response.LIST.HealthTip);
				mAdapter.notifyDataSetChanged();
				saveBean.json = strJson;
				MyDBUtils.getInstance(HintListActivity.this).saveData(saveBean);
				sendBroadcast();
			} else {
				// With no LIST the current rows stay; the no-data panel appears only if there was
				// no cache at start.
				if (data == null) {
					//提示没有即康知识
					mListView.getRefreshableView().setVisibility(View.GONE);
					ly_if_notdata.setVisibility(View.VISIBLE);
				}
			}
			mListView.onPullDownRefreshComplete();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			mListView.onPullDownRefreshComplete();
			showToast(response,HintListActivity.this);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * When offline it shows a toast and ends the refresh indicator itself, because no handler
	 * callback will follow.
	 */
	private void lodeData(int page) {
		if (NetworkDetector.detect(context)) {
			list.send(TokenMaintainer.getArchiveId(), 0, page, 1000, new list.Request(),
					mHandler);
		} else {
			Toast.makeText(context, "网络连接中断", Toast.LENGTH_SHORT).show();
			mListView.onPullDownRefreshComplete();
		}
	}

	/**
	 * Public entry that the adapters' like handler calls to reload the list after a tip is
	 * favorited.
	 */
	public void Refresh() {
		lodeData(page);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mListView.doPullRefreshing(true, 500);
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(this, "HintListActivity");
		VellanexAnalyze.postAction("HintListActivity");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
