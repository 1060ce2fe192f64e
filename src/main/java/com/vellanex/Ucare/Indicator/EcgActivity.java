/*
 * Shows the ECG sign-data records of one archive as a list and opens a detail screen for a tapped
 * row. onCreate reads ArchiveId and takes the ECG sign codes from MyUntilData.getEcgs, then
 * listfromServer sends one list request per sign code. Each reply is posted to mListHandler on the
 * main thread, which appends rows to mlistItem, so rows from several sign codes collect in arrival
 * order. A second path works the same way: getTime sets a time window, statisticsfromServer
 * requests statistics for it, and mStatisticHandler files the results under the current time type.
 */
package com.vellanex.Ucare.Indicator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.list;
import com.vellanex.Ucare.protocal.api.core.signdata.statics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

public class EcgActivity extends Activity{

	final String TAG = "EcgActivity";
	final String SIGNCODE = "signcode";
	final String DATA = "data";
	final String TEST_TIME = "time";
	final String RESULT_STATUS = "status";
	final String RESULT_STATUS_COLOR = "color";
	/**
	 * Time-window codes passed to getTime; they also serve, as strings, as keys of
	 * mWsHealthStatisticList.
	 */
	final int TIME_ONE_WEEK = 1;
	final int TIME_TWO_WEEK = 2;
	final int TIME_ONE_MONTH = 3;
	final int TIME_THREE_MONTH = 4;
	final int TIME_ONE_YEAR = 5;
	
	private int mCurrentTimetype = TIME_ONE_WEEK;
	
	GraphicalView chartView = null;
	private ProgressBar mbingtuProgressBar = null;
	private LinearLayout ll_progressbar = null;
	
	private String mStringtypecode = null;
	/**
	 * Sign-code descriptors for ECG; listfromServer and statisticsfromServer send one request per
	 * entry, and the click handler takes max and min from them.
	 */
	private List<HealthObj> mecgArray = null;
	/**
	 * Statistics keyed by the time type as a string, for example "1" for TIME_ONE_WEEK; null until
	 * the first statistics reply, which statisticsfromServer treats as nothing fetched yet.
	 */
	HashMap<String, List<WsObject.WsHealthStatistic>> mWsHealthStatisticList = null;
	
	MySimpleAdapter listItemAdapter;
	/**
	 * Row maps backing the list adapter; each holds the raw record under DATA plus the display
	 * name, formatted time, status label and status colour.
	 */
	private ArrayList<HashMap<String, Object>> mlistItem = null;
	private ListView mlistView = null;
	private int mCurrentLinearLayoutId = 0;
	private int mCurrentTextViewId = 0;
	private HashMap<String, Object> buttonList = new HashMap<String, Object>();
	
	private long mlStartTime = 0;
	private long mlEndTime = 0;
	private int mArchiveId = 0;
	/**
	 * Milliseconds from local midnight to the moment getTime ran.
	 */
	private long mlOffsetTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg);
		initTitle();
		
		Bundle bundle =  getIntent().getExtras();
		// Archive used in the list and statistics requests; the detail screen instead gets the
		// shared archive or the token's archive.
		mArchiveId = bundle.getInt("ArchiveId");

		mStringtypecode = "ecg";
		mecgArray = MyUntilData.getEcgs();
		
		mlistView = (ListView)findViewById(R.id.listview_ecgs);
		RelativeLayout rl_no_data_textview = (RelativeLayout)findViewById(R.id.rl_no_data_textview);
		mlistView.setEmptyView(rl_no_data_textview);
		mbingtuProgressBar = (ProgressBar) findViewById(R.id.bingtuProgressBar);
		ll_progressbar = (LinearLayout)findViewById(R.id.ll_progressbar);

		// The click listener is attached only when there are sign codes, because listfromServer
		// sends nothing otherwise and the list stays empty.
		if (mecgArray != null && mecgArray.size() != 0) {
			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// position indexes mlistItem directly, which is the same list the adapter
					// shows.
					WsObject.WsHealthSignData whd = (WsObject.WsHealthSignData)mlistItem.get(position).get(DATA);
					Intent intent = new Intent(EcgActivity.this, EcgDetailActivity.class);
					// When a health profile is shared, the detail screen loads the shared archive;
					// otherwise it loads the archive of the current token.
					if(IndicatorActivity.mHealthShared == null)
						intent.putExtra("ArchiveId", TokenMaintainer.getArchiveId());
					else
						intent.putExtra("ArchiveId", IndicatorActivity.mHealthShared.distarchiveid);
					intent.putExtra("signDataId", whd.id);
					// Uses the first descriptor whose sign code matches the record. If none
					// matches, no max or min extras are added and the detail screen reads 0.0 for
					// both.
					for(int n = 0;n < mecgArray.size(); n++) {
						HealthObj healthObj = mecgArray.get(n);
						if (healthObj.strSigncode.equals(whd.signcode)) {
							intent.putExtra("max", healthObj.dMax);
							intent.putExtra("min", healthObj.dMin);
							break;
						}
					}
					startActivity(intent);
				}
			});
		}
		
		// Needs mecgArray to be set, which happens earlier in onCreate.
		listfromServer();
	}

	private void initTitle() {
		((TextView)findViewById(R.id.center_text)).setText(R.string.ecg_title);
		ImageButton back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	/**
	 * If statistics are already cached, the method only hides the progress bar and sends nothing.
	 * Otherwise it sends one statistics request per sign code over mlStartTime..mlEndTime, so
	 * getTime should run first to set that window.
	 */
	private void statisticsfromServer() {
		if(mWsHealthStatisticList != null) {
			ll_progressbar.setVisibility(View.GONE);
		}
		else {
			ll_progressbar.setVisibility(View.VISIBLE);
			for(int n = 0;n < mecgArray.size(); n++) {
				ProtocalScheduler.Handler<statics.Response> responseHandler = new ProtocalScheduler.Handler<statics.Response>() {
					@Override
					protected void onSuccess(statics.Response response) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response.HealthStatistic;
						mStatisticHandler.sendMessage(msg);
					}
					@Override
					protected void onFailed(WsObject.WsResult response) {
						Log.e(TAG, "on failed " + response.msg);
						Message msg = new Message();
						msg.what = 0;
						mStatisticHandler.sendMessage(msg);
					}
				};
				
				statics.Request request = new statics.Request();
				HealthObj healthObj = mecgArray.get(n);
				// The window bounds go as decimal strings of epoch milliseconds.
				statics.send(mArchiveId, healthObj.strSigncode, ""+mlStartTime, ""+mlEndTime, request, responseHandler);
			}
		}
	}
	
	private void listfromServer() {
		// The progress bar is hidden by each reply, so it disappears when the first of several
		// replies arrives.
		ll_progressbar.setVisibility(View.VISIBLE);
		
		for(int n = 0;n < mecgArray.size(); n++) {
			ProtocalScheduler.Handler<list.Response> responseHandler = new ProtocalScheduler.Handler<list.Response>() {
				@Override
				protected void onSuccess(list.Response response) {
					Log.e(TAG,"on success");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = response;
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
			
			list.Request request = new list.Request();
			HealthObj healthObj = mecgArray.get(n);
			// Asks for records from offset 0 with a page size of 1000, so each sign code is
			// fetched in a single page.
			list.send(mArchiveId, healthObj.strSigncode, 0, 1000, request, responseHandler);
		}
	}
	
	private void showCurve() {
		
	}
	/**
	 * Finds the TextView in buttonList by its id as a string and either shows the selected
	 * background or clears it to transparent.
	 */
	private void setCurrentButton(int layoutId, int textviewid, boolean isShow) {
		TextView currentTextView = (TextView)buttonList.get(""+textviewid);
		if(isShow)
			currentTextView.setBackgroundResource(R.drawable.history_selected_button);
		else
			currentTextView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Sets the query window to end now and to start one or two weeks, one or three months, or one
	 * year earlier; any code outside 1 to 4 gives one year.
	 */
	private void getTime(int timeType){
		mCurrentTimetype = timeType;
		
		Date endDate = new Date();
		mlEndTime = endDate.getTime();
		
		Date offDate = new Date(endDate.getYear(),
				endDate.getMonth(),
				endDate.getDate(), 0, 0, 0);
		// For example, at 14:30 this is 52,200,000 ms.
		mlOffsetTime = (endDate.getTime() - offDate.getTime());
		
		if (timeType == TIME_ONE_WEEK) {
			// 604800 seconds is seven days, so the window is 604,800,000 ms.
			Date startDate = new Date(endDate.getTime() - 604800*1000);
			mlStartTime = startDate.getTime();
		}
		else if (timeType == TIME_TWO_WEEK) {
			Date startDate = new Date(endDate.getTime() - 604800*2*1000);
			mlStartTime = startDate.getTime();
		}
		else if (timeType == TIME_ONE_MONTH) {
			// Date normalises an out-of-range month or day: in January, month minus one becomes
			// December of the year before, and a day of 31 carried into a 30-day month rolls over
			// into the next month.
			Date startDate = new Date(endDate.getYear(),
					endDate.getMonth()-1,
					endDate.getDate(),
					endDate.getHours(),
					endDate.getMinutes(),
					endDate.getSeconds());
			mlStartTime = startDate.getTime();
		}
		else if (timeType == TIME_THREE_MONTH) {
			Date startDate = new Date(endDate.getYear(),
					endDate.getMonth()-3,
					endDate.getDate(),
					endDate.getHours(),
					endDate.getMinutes(),
					endDate.getSeconds());
			mlStartTime = startDate.getTime();
		}
		else {
			// getYear counts from 1900, so subtracting one gives the same date a year earlier.
			Date startDate = new Date(endDate.getYear()-1,
					endDate.getMonth(),
					endDate.getDate(),
					endDate.getHours(),
					endDate.getMinutes(),
					endDate.getSeconds());
			mlStartTime = startDate.getTime();
		}
		
	}
	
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
	
	/**
	 * Runs on the main thread. Each successful reply adds one statistic to the list filed under
	 * mCurrentTimetype as it stands when the reply arrives, and the map and list are created on
	 * first use.
	 */
	private Handler mStatisticHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "msg.what " + msg.what);

			ll_progressbar.setVisibility(View.GONE);
			if (1 == msg.what) {
					if(mWsHealthStatisticList == null)
						mWsHealthStatisticList = new HashMap<String, List<WsObject.WsHealthStatistic>>();
					List<WsObject.WsHealthStatistic> listValue = mWsHealthStatisticList.get(""+mCurrentTimetype);
					if(listValue == null) {
						listValue = new ArrayList<WsObject.WsHealthStatistic>();
						mWsHealthStatisticList.put(""+mCurrentTimetype, listValue);
					}
					WsObject.WsHealthStatistic healthStatistic = (WsObject.WsHealthStatistic)msg.obj;
					listValue.add(healthStatistic);
			}
		}
	};	
	
	/**
	 * Runs on the main thread. The row list and adapter are created on the first reply that has
	 * records, and each later reply adds its records to the end.
	 */
	private Handler mListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "msg.what mListHandler " + msg.what);

			ll_progressbar.setVisibility(View.GONE);
			if (1 == msg.what && msg.obj != null) {
				list.Response response = (list.Response)msg.obj;
				if (response != null && response.LIST != null && response.LIST.HealthSignData != null) {
					WsObject.WsHealthSignData[] healthSignData = response.LIST.HealthSignData;
					if(mlistItem == null) {
						mlistItem = new ArrayList<HashMap<String, Object>>();
						// Maps the display name to zhibiao_textview, the time to jilu_textview and
						// the status label to jieguo_textview; the colour is applied in
						// MySimpleAdapter.
						listItemAdapter = new MySimpleAdapter(EcgActivity.this, mlistItem,
								R.layout.ecg_item, new String[]
										{SIGNCODE, TEST_TIME, RESULT_STATUS}, new int[]
												{ R.id.zhibiao_textview, R.id.jilu_textview, R.id.jieguo_textview });
						
						mlistView.setAdapter(listItemAdapter);
					}
					
					for (int h = 0; h < healthSignData.length; h++) {
						WsObject.WsHealthSignData whd = healthSignData[h];				
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put(DATA, whd);
						// The SIGNCODE key holds the record's display name, not its sign code.
						map.put(SIGNCODE, whd.signname);
						SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// Formats addtime in the device time zone to minute precision.
						map.put(TEST_TIME, newFormat.format(whd.addtime));
						int color;
						String strStatus;
						// Status codes 0 to 3 each get their own label and colour, and any other
						// value falls into the last branch.
						if(whd.status == 0) {
							strStatus = "未评价";
							color = getApplicationContext().getResources().getColor(R.color.no_analysis);
						}
						else if(whd.status == 1) {
							strStatus = "正常";
							color = getApplicationContext().getResources().getColor(R.color.color_title_bg);
						}
						else if(whd.status == 2) {
							strStatus = "预警";
							color = getApplicationContext().getResources().getColor(R.color.warning_bingtu);
						}
						else if(whd.status == 3) {
							strStatus = "告警";
							color = getApplicationContext().getResources().getColor(R.color.alarm_bingtu);
						}
						else {
							strStatus = "体证过期";
							color = getApplicationContext().getResources().getColor(R.color.expire_bingtu);
						}
						Log.e("mylog", "status " + whd.status);
						map.put(RESULT_STATUS, strStatus);
						map.put(RESULT_STATUS_COLOR,color);
						
						mlistItem.add(map);
					}
					if (listItemAdapter != null)
						listItemAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Extends SimpleAdapter so that each row's status text takes the colour stored with that row.
	 */
	public class MySimpleAdapter extends SimpleAdapter {
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		  View myView =  super.getView(position, convertView, parent);
		  Map<String, ?> hashMap= (Map<String, ?>) this.getItem(position);
		  // status text is tinted with the color stored for this row
		  TextView textView = (TextView)myView.findViewById(R.id.jieguo_textview);
		  // Every row built in mListHandler stores an int under this key, so the unboxing always
		  // finds a value.
		  int color = (Integer)hashMap.get(RESULT_STATUS_COLOR);
		  textView.setTextColor(color);

		  return myView;
		}
	  }

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
}
