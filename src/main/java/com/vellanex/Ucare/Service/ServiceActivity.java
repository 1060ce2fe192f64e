/*
 * Shows the list of health consultations with pull-to-refresh, plus a button that opens
 * StartConsultingActivity. init first fills the adapter from the JSON cached in MyDBUtils under id
 * "1", then requests fresh data; onResume requests it again each time the screen returns. A reply
 * with a LIST appends its Advisorylist, replaces the cached JSON and broadcasts the refresh. A
 * reply without a LIST shows the empty layout only when nothing was cached. Every outcome,
 * including being offline, ends the pull-down refresh indicator.
 */
package com.vellanex.Ucare.Service;

import android.content.Context;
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
import com.vellanex.Ucare.Jsoncache.ServiceBean;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.Util.NetworkDetector;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.JsonUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.healthconsultation;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import org.json.JSONException;

/**
 * 在线服务
 * 
 */
public class ServiceActivity extends BaseActivity {

	private Context context = ServiceActivity.this;
	private ConsultListAdapter mAdapter;
	private LinearLayout ly_if_notdata;
	private TextView btn_new_consult;
	/**
	 * Cached bean read once in init; null means nothing was cached, and that decides whether an
	 * empty reply shows ly_if_notdata.
	 */
	private ServiceBean data;
	private PullToRefreshListView mlistview;
	/**
	 * One bean reused for every save; its json is overwritten by each successful reply.
	 */
	private ServiceBean saveBean = new ServiceBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	/**
	 * Announces a successful refresh under the action "com.vellanex.Ucare.Main".
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.vellanex.Ucare.Main");
		sendBroadcast(intent);
	}

	private void init() {
		findViewById(R.id.back_button).setVisibility(View.GONE);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.center_text)).setText(R.string.ac_service);
		ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
		btn_new_consult = (TextView) findViewById(R.id.btn_new_consult);
		btn_new_consult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceActivity.this,
						StartConsultingActivity.class);
				startActivity(intent);
			}
		});
		mlistview = (PullToRefreshListView) findViewById(R.id.listview);
		mlistview.doPullRefreshing(true, 500L);
		if (mAdapter == null) {
			mAdapter = new ConsultListAdapter(this);
		}
		mlistview.getRefreshableView().setAdapter(mAdapter);
		// Reads the cache saved by earlier successful replies, so rows appear before the network
		// answers.
		data = MyDBUtils.getInstance(context).getData(ServiceBean.class, "1");
		if (data != null) {
			try {
				healthconsultation.Response response = JsonUtil.fromJson(
						data.json, healthconsultation.Response.class);
				mAdapter.addData(response.LIST.Advisorylist);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Both pull directions reload the full list through loadData.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		loadData();
	}

	/**
	 * 网络响应
	 */
	ProtocalScheduler.Handler<healthconsultation.Response> mHandler = new ProtocalScheduler.Handler<healthconsultation.Response>() {

		@Override
		protected void onSuccess(healthconsultation.Response response,
				String strJson) {
			if (response.LIST != null) {
				mlistview.getRefreshableView().setVisibility(View.VISIBLE);
				ly_if_notdata.setVisibility(View.GONE);
				mAdapter.addData(response.LIST.Advisorylist);
				mAdapter.notifyDataSetChanged();
				saveBean.json = strJson;
				// Stores the raw reply text, which init parses back with JsonUtil on the next
				// start.
				MyDBUtils.getInstance(context).saveData(saveBean);
				sendBroadcast();
			} else if (data == null) {
				// Reached only when the reply has no LIST; if a cache exists, its rows stay
				// visible instead.
				mlistview.getRefreshableView().setVisibility(View.GONE);
				ly_if_notdata.setVisibility(View.VISIBLE);
			}
			// Ends the pull-down indicator whichever branch ran, even when nothing changed.
			mlistview.onPullDownRefreshComplete();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			showToast(response, ServiceActivity.this);
			mlistview.onPullDownRefreshComplete();
		}
	};

	/**
	 * Sends the request only when NetworkDetector reports a connection; otherwise it shows a toast
	 * and ends the refresh indicator so it does not keep spinning.
	 */
	private void loadData() {
		if (NetworkDetector.detect(context)) {
			healthconsultation.send(new healthconsultation.Request(), mHandler);
		} else {
			Toast.makeText(context, "网络连接中断", Toast.LENGTH_SHORT).show();
			mlistview.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onBackPressed() {
		// Forwards Back to the parent activity hosting this one, so Back is handled there.
		getParent().onBackPressed();
	}

	/**
	 * Nothing to do here, since init hides both header buttons.
	 */
	@Override
	protected void leftBtnClicked() {

	}

	@Override
	protected void rightBtnClicked() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the list every time the screen comes back into view.
		loadData();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "ServiceActivity");
		VellanexAnalyze.postAction("ServiceActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
