/*
 * Lists the organisations a user can start a consultation with and opens MyConsultActivity for the
 * one picked. init wires the pull-to-refresh list to StarConsultingAdapter. Each pull runs
 * loadData, and its answer in mHandler fills both the adapter and the list field. A tap reads the
 * organisation from that field by position, passes its orgid on and closes this screen.
 */
package com.vellanex.Ucare.Service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.StartConsulting;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.List;

/**
 * 选择机构
 */
public class StartConsultingActivity extends BaseActivity {

	private TextView center_text;
	private PullToRefreshListView mlistview;
	/**
	 * Same list that is handed to the adapter, kept here so a tap can look up the tapped row's
	 * organisation.
	 */
	private List<WsObject.WsSelectionMechanism> list;
	private LinearLayout ly_if_notdata;


	private StarConsultingAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_consulting);
		init();
	}

	private void init() {
		center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.seclce_org);
		ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		mlistview = (PullToRefreshListView) findViewById(R.id.listview);	
		if (mAdapter == null)
			mAdapter = new StarConsultingAdapter(this);

		mlistview.getRefreshableView().setAdapter(mAdapter);
		mlistview.doPullRefreshing(true, 500);
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Both pull directions reload the whole list with no paging, so pulling up fetches the
			// same full list again.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mlistview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						WsObject.WsSelectionMechanism wsSelectionMechanism = list
								.get(position);
						Intent intent = new Intent(StartConsultingActivity.this,
								MyConsultActivity.class);
						int orgid = wsSelectionMechanism.orgid;
						intent.putExtra("orgid", orgid);
						startActivity(intent);
						// Finishing here means Back from MyConsultActivity skips this selection
						// screen.
						finish();
					}
				});

	}

	private void loadData() {
		StartConsulting.send(new StartConsulting.Request(), mHandler);
	}

	ProtocalScheduler.Handler<StartConsulting.Response> mHandler = new ProtocalScheduler.Handler<StartConsulting.Response>() {
		protected void onSuccess(StartConsulting.Response response) {
			// A response without LIST hides the list and shows the empty-data layout in its place.
			if (response.LIST != null) {
				list = response.LIST.Selectorganization;
				mAdapter.addData(response.LIST.Selectorganization);
				mAdapter.notifyDataSetChanged();
			} else {
				mlistview.getRefreshableView()
						.setVisibility(View.GONE);
				ly_if_notdata.setVisibility(View.VISIBLE);

			}
			// The pull indicator is ended on success and on failure alike, so a failed load does
			// not leave it spinning.
			mlistview.onPullDownRefreshComplete();
		}

		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(StartConsultingActivity.this,"网络连接超时，请检查网络", Toast.LENGTH_SHORT)
					.show();
			mlistview.onPullDownRefreshComplete();
		}
	};

	@Override
	protected void leftBtnClicked() {
		// The left title-bar button closes this screen.
		finish();
	}

	@Override
	protected void rightBtnClicked() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume records a visit under the activity name, both as a Umeng event and through
		// VellanexAnalyze.
		MobclickAgent.onEvent(this, "StartConsultingActivity");
		// Posts the same activity-name label to the app's own analytics module as to Umeng.
		VellanexAnalyze.postAction("StartConsultingActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
