/*
 * Fetches one ECG sign-data record and draws its values as a line chart inside a horizontal scroll
 * view. onCreate reads the archive id, record id and the max and min bounds passed by the list
 * screen. detailfromServer then sends one detail request, whose callback posts the record to
 * mListHandler on the main thread. That handler builds the chart from the record and scrolls near
 * its end, or hides the chart area when nothing usable came back.
 */
package com.vellanex.Ucare.Indicator;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Chart.MLineEcgCharView;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.detail;

import java.util.ArrayList;
import java.util.List;

public class EcgDetailActivity extends Activity{

	String TAG = "EcgDetailActivity";
	private int mArchiveId = 0;
	private int mSignDataId = 0;
	private LinearLayout ecgLinearlayout = null;
	private LinearLayout linearlayout_ecg = null;
	private ProgressBar bingtuProgressBar = null;
	private MLineEcgCharView mMLineEcgCharView = null;
	private HorizontalScrollView ecgScrollview = null;
	/**
	 * Bounds passed to the chart through the HealthObj; they are 0.0 when the caller sent no
	 * extras.
	 */
	private Double mMax = 0d;
	private Double mMin = 0d;
	
	private LinearLayout ll_progressbar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ecg_detail);
		initTitle();
		
		Bundle bundle =  getIntent().getExtras();
		mArchiveId = bundle.getInt("ArchiveId");
		mSignDataId = bundle.getInt("signDataId");
		// Bundle.getDouble returns 0.0 when the key is absent, which happens when the list screen
		// found no descriptor for the record's sign code.
		mMax = bundle.getDouble("max");
		mMin = bundle.getDouble("min");
		
		linearlayout_ecg = (LinearLayout)findViewById(R.id.linearlayout_ecg);
		ecgLinearlayout = (LinearLayout)findViewById(R.id.ecgLinearlayout);
		ecgScrollview = (HorizontalScrollView)findViewById(R.id.ecgScrollview);
		bingtuProgressBar = (ProgressBar) findViewById(R.id.bingtuProgressBar);
		ll_progressbar = (LinearLayout)findViewById(R.id.ll_progressbar);
		
		ll_progressbar.setVisibility(View.GONE);
		detailfromServer();
	}

	private void initTitle() {
		((TextView)findViewById(R.id.center_text)).setText(R.string.ecg_detail_title);

		ImageButton back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	private void detailfromServer() {
		ll_progressbar.setVisibility(View.VISIBLE);
		ProtocalScheduler.Handler<detail.Response> responseHandler = new ProtocalScheduler.Handler<detail.Response>(){
			@Override
			protected void onSuccess(detail.Response response) {
				Log.e(TAG,"on success");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = null;
				// The message object stays null when the reply has no record, and the handler then
				// treats it like a failure and hides the chart area.
				if (response != null && response.HealthSignData != null) {
					msg.obj = response.HealthSignData;
				}
				mListHandler.sendMessage(msg);
			}
			@Override
			protected void onFailed(WsObject.WsResult response) {
				Log.e(TAG, "on failed " + response.msg);
				Message msg = new Message();
				msg.what = 0;
				mListHandler.sendMessage(msg);
			}
		};

		detail.Request request = new detail.Request();
		detail.send(mArchiveId, mSignDataId, request, responseHandler);
	}

	/**
	 * Runs on the main thread. Success with a record creates the chart at 80% of the display width
	 * and 70% of its height; on a 1080×1920 display that is 864×1344 pixels.
	 */
	private Handler mListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "msg.what mListHandler " + msg.what);

			ll_progressbar.setVisibility(View.GONE);
			if (1 == msg.what && msg.obj != null) {
				linearlayout_ecg.setVisibility(View.VISIBLE);
				WsObject.WsHealthSignData healthSignData = (WsObject.WsHealthSignData) msg.obj;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				mMLineEcgCharView = new MLineEcgCharView(EcgDetailActivity.this,
						ecgLinearlayout,
						(int)(dm.widthPixels*0.8f),
						(int)(dm.heightPixels*0.7f));

				// The chart takes a list, so the single record is wrapped in a one-element list
				// carrying the bounds and the raw values string.
				List<HealthObj> ecgObjList = new ArrayList<HealthObj>();
				HealthObj healthObj = new HealthObj();
				healthObj.dMax = mMax;
				healthObj.dMin = mMin;
				healthObj.strName = healthSignData.signname;
				healthObj.strValue = healthSignData.values;
				ecgObjList.add(healthObj);
				mMLineEcgCharView.setValues(ecgObjList);
				
				// scroll to the end of the chart once it has been laid out
				new Handler().postDelayed(new Runnable(){
					public void run() {
						// Scrolls to 100 pixels short of the chart width: a chart 2000 pixels wide
						// gives x = 1900, which the scroll view limits to its scroll range.
						ecgScrollview.scrollTo(mMLineEcgCharView.getWidth() - 100, 0);
					}
				}, 5);
			}
			else {
				linearlayout_ecg.setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "lookActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
