/*
 * Lists the user's health-report history in a pull-to-refresh list. On create it shows the last
 * cached server reply from MyDBUtils and then starts a refresh. Each refresh, each resume and each
 * Refresh() call go through loadData(). Its reply lands in mHandler, which hands the reports to
 * the adapter, caches the raw JSON and broadcasts. Tapping an item opens ReportDownloadActivity
 * with that report.
 */
package com.vellanex.Ucare.Report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.Jsoncache.ReportHistoryBean;
import com.vellanex.Ucare.MyCenter.HealthArchives;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.Util.NetworkDetector;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.JsonUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.report.list;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import org.json.JSONException;

public class ReportHistoryActivity extends BaseActivity{
	private PullToRefreshListView mListview;
	private ReportHistoryAdapter mAdapter;
	private LinearLayout ly_if_notdata;
	private Context context = this;
	//先从缓存中取出来显示，之后再去取
	private ReportHistoryBean data;
    /**
     * Reused for every save; only its json field changes, to the latest raw reply.
     */
    private ReportHistoryBean saveBean = new ReportHistoryBean();
    
    
    
    private ProtocalScheduler.Handler<list.Response> mHandler = new ProtocalScheduler.Handler<list.Response>() {

        @Override
        protected void onSuccess(list.Response response,String strJson) {
        	// A reply without LIST shows the empty-state layout only when nothing was loaded from
        	// the cache, so cached rows stay visible.
        	if(response.LIST != null){
        		mListview.getRefreshableView().setVisibility(View.VISIBLE);
        		ly_if_notdata.setVisibility(View.GONE);
        		mAdapter.addData(response.LIST.HealthReport);
        		mAdapter.notifyDataSetChanged();
        		
        		saveBean.json = strJson;
            	MyDBUtils.getInstance(context).saveData(saveBean);
            	// Every successful load broadcasts the "com.vellanex.Ucare.Main" action.
            	sendBroadcast();
        	}else{
        		if(data == null){
        			mListview.getRefreshableView().setVisibility(View.GONE);
            		ly_if_notdata.setVisibility(View.VISIBLE);
        		}
        	}
        	// Both indicators are completed whichever pull started the request, so neither keeps
        	// spinning.
        	mListview.onPullDownRefreshComplete();
        	mListview.onPullUpRefreshComplete();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response,ReportHistoryActivity.this);
            mListview.onPullDownRefreshComplete();
        	mListview.onPullUpRefreshComplete();
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);
        PushAgent.getInstance(this).onAppStart();
        init();
    }
	
	/**
	 * Wraps the framework's sendBroadcast(Intent) with a fixed action and no extras.
	 */
	private void sendBroadcast(){
    	Intent intent=new Intent();
        intent.setAction("com.vellanex.Ucare.Main");
        sendBroadcast(intent);
    }
	
	
	private void init(){
		//左上角的按钮
		ImageButton btn_back = (ImageButton) findViewById(R.id.back_button);
		btn_back.setVisibility(View.GONE);
		//右上角的按钮
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.health_table);
		btn_right.setVisibility(View.GONE);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReportHistoryActivity.this,HealthArchives.class);
				startActivity(intent);
			}
		});
		
		
		ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
		((TextView) findViewById(R.id.center_text)).setText(R.string.report_center_text);
		
		mListview =(PullToRefreshListView) findViewById(R.id.listview);
		// The adapter is created once and attached to the list's inner ListView before any data
		// arrives.
		if(mAdapter == null ){
			mAdapter = new ReportHistoryAdapter(this);
		}
		
		mListview.getRefreshableView().setAdapter(mAdapter);
	
		
		//缓存
		data = MyDBUtils.getInstance(context).getData(ReportHistoryBean.class,"1");
		 // Cached JSON is parsed back into list.Response so rows appear before the network reply;
		 // a JSONException is only logged and leaves the list as it was.
		 if(data != null){
	        	try {
	        		list.Response response = JsonUtil.fromJson(data.json, list.Response.class);
	        		mAdapter.addData(response.LIST.HealthReport);
	        		mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
		//滑动
		mListview.doPullRefreshing(true, 500);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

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
		
		mAdapter.setReportHistoryOnItemClickListner(new ReportHistoryAdapter.ReportHistoryOnItemClickListner() {
			
			@Override
			public void OnItenClick(int position) {
				// The item goes out as a Serializable extra under "report", the key
				// ReportDownloadActivity reads.
				WsObject.WsNewHealthReport report = (WsObject.WsNewHealthReport) mAdapter.getItem(position);
				 Intent intent = new Intent(ReportHistoryActivity.this, ReportDownloadActivity.class);
				 intent.putExtra("report", report);
				 startActivity(intent);
				
			}
		});
	}
	private void loadData(){
		// When offline, a toast is shown and both refresh indicators are completed here, because
		// no reply will reach mHandler to do it.
		if(NetworkDetector.detect(context)){
		 	list.send(TokenMaintainer.getArchiveId(), new list.Request(), mHandler);
		}else{
			Toast.makeText(context, "网络连接中断", Toast.LENGTH_SHORT).show();
			mListview.onPullDownRefreshComplete();
			mListview.onPullUpRefreshComplete();
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the list, in addition to the refresh started in
        // init().
        loadData();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "ReportHistoryActivity");
        // Records the visit both in Umeng analytics and in VellanexAnalyze under the screen's
        // name.
        VellanexAnalyze.postAction("ReportHistoryActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void leftBtnClicked() {
		
	}

	@Override
	protected void rightBtnClicked() {
		
	}
	
	/**
	 * Public entry that lets other code trigger the same network reload.
	 */
	public void Refresh(){
		
		loadData();
		
	}
	
}
