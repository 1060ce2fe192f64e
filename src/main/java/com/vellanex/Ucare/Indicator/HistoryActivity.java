/*
 * Shows a scrollable, zoomable history curve for one group of health signs, picked by the
 * "typecode" extra. The chosen time range sets the start, end and offset times, and those feed
 * both the CurveView setup and the server requests. Trend answers are cached per range and per
 * sign code in mHealthSignData. Each answer posts MSG_TREND to mUpdataHandler, which hides the
 * progress bar and pushes the cached series into the curve. The static select flag picks between
 * the user's own archive and a shared friend's archive.
 */
package com.vellanex.Ucare.Indicator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Chart.CurveView;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.trend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoryActivity extends Activity {
	/**
	 * 0 asks trend data for the user's own archive, 1 for the archive in
	 * IndicatorActivity.mHealthShared; other values send no request. onDestroy puts it back to 0.
	 */
	public static Integer select = 0;
	private LinearLayout ll_pb;
	final int TIME_ONE_WEEK = 1;
	final int TIME_TWO_WEEK = 2;
	final int TIME_ONE_MONTH = 3;
	final int TIME_THREE_MONTH = 4;
	final int TIME_SIX_MONTH = 5;
	final int TIME_ONE_YEAR = 6;

	final int MAX_LEVEL = 4;

	final String TAG = "HistoryActivity";
	private int mCurrentTimetype = TIME_ONE_WEEK;
	private HashMap<String, Object> buttonList = new HashMap<String, Object>();
	private String mStringtypecode = null;
	CurveView mCurveView = null;
	private long mlStartTime = 0;
	private long mlEndTime = 0;
	/**
	 * Milliseconds elapsed since local midnight on the end day, passed to CurveView with the
	 * range.
	 */
	private long mlOffsetTime = 0;
	private int mLevel = 1; // zoom level, 1 to MAX_LEVEL
	LinearLayout curveviewLinearlayout = null;
	HashMap<String, List<WsObject.WsHealthStatistic>> mWsHealthStatisticList = null;

	/**
	 * Cache keyed first by the time type as a string ("1" for one week) and then by sign code,
	 * holding that sign's data points for that range.
	 */
	HashMap<String, HashMap<String, WsObject.WsHealthSignData[]>> mHealthSignData = null;

	private ImageButton imageButton_up = null;
	private ImageButton imageButton_down = null;
	private TextView unit_textView = null;
	private List<Object> mlistObj = null;
	private int mArchiveId = 0;
	private double mMax = 0;
	private double mMin = 0;
	private int mType = 0;

	final int MSG_STATISTICS = 1;
	final int MSG_TREND = 2;
	/**
	 * Every message hides the progress bar, but only MSG_TREND redraws. A failed request sends
	 * what 0, so the spinner stops and the curve stays as it was.
	 */
	private Handler mUpdataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ll_pb.setVisibility(View.GONE);
			if (msg.what == MSG_TREND) {
				if (null != mHealthSignData) {
					HashMap<String, WsObject.WsHealthSignData[]> hashMapListValue = mHealthSignData.get(""
							+ mCurrentTimetype);
					if (hashMapListValue != null && hashMapListValue.size() > 0) {
						// Names are filled in parallel with signDatas, in the order of mlistObj,
						// so name i labels series i; signs with no cached data are skipped.
						String strNames[] = new String[hashMapListValue.size()];
						List<WsObject.WsHealthSignData[]> signDatas = new ArrayList<WsObject.WsHealthSignData[]>();
						for (int n = 0; n < mlistObj.size(); n++) {
							HealthObj healthObj = (HealthObj) mlistObj.get(n);

							WsObject.WsHealthSignData signData[] = hashMapListValue.get("" + healthObj.strSigncode);

							if (signData != null) {
								strNames[signDatas.size()] = healthObj.strName;
								signDatas.add(signData);
							}
						}
						final DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);

						mCurveView.setValue(signDatas, strNames);
						mCurveView.postInvalidate();
						final HorizontalScrollView cureviewHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.cureviewHorizontalScrollView);

						// scroll to the newest data once the view has been laid out
						Handler mhandler = new Handler();
						mhandler.postDelayed(new Runnable() {
							public void run() {
								int w = mCurveView.getWidth();
								// Scrolling to the view width minus the screen width brings the
								// right end, the newest data, into view. For example, a 3000 px
								// curve on a 1080 px screen scrolls to 1920.
								cureviewHorizontalScrollView.scrollTo(w-dm.widthPixels, 0);
								mCurveView.postInvalidate();
							}
						}, 5);
					} else {
						// No data for this range yet, so the curve is cleared rather than left
						// showing another range.
						mCurveView.setValue(null, null);
						mCurveView.postInvalidate();
					}
				}

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present; a missing bundle or an unknown typecode fails below when
		// mlistObj is read.
		mStringtypecode = bundle.getString("typecode");
		mArchiveId = bundle.getInt("ArchiveId");
		HashMap<String, List<Object>> dataList = MyUntilData.getTypeMeasurement();
		mlistObj = dataList.get(mStringtypecode);
		// The first sign in the group supplies the axis bounds, chart type, unit and titles for
		// the whole screen.
		HealthObj obj = (HealthObj) mlistObj.get(0);
		mMax = obj.dMax;
		mMin = obj.dMin;
		mType = obj.Type;
		initTitle(obj.strSigntype, obj.memo);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		unit_textView = (TextView) findViewById(R.id.unit_textView);
		unit_textView.setText(String.format(getResources().getString(R.string.curve_unit), obj.strUnit));
		// getTime must run first, because trendfromServer and setCurveView both read the times it
		// sets.
		getTime(TIME_ONE_WEEK);
		trendfromServer();
		setCurveView(mLevel, TIME_ONE_WEEK);
		updateLevelUi();
	}

	/**
	 * Binds the zoom listeners only on the first call, then sets clickability and icons from
	 * mLevel. At level 1 only zoom-in is active, at MAX_LEVEL only zoom-out, and between them both
	 * are active.
	 */
	private void updateLevelUi() {
		if (imageButton_up == null) {
			imageButton_up = (ImageButton) findViewById(R.id.imageButton_up);
			imageButton_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clamped so repeated taps at the limit leave the level unchanged; the curve
					// is then rebuilt at the new level.
					mLevel++;
					if (mLevel > MAX_LEVEL) {
						mLevel = MAX_LEVEL;
					}
					updateLevelUi();
					setCurveView(mLevel, TIME_ONE_MONTH);
				}
			});
		}
		if (imageButton_down == null) {
			imageButton_down = (ImageButton) findViewById(R.id.imageButton_down);
			imageButton_down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLevel--;
					if (mLevel < 1) {
						mLevel = 1;
					}
					updateLevelUi();
					setCurveView(mLevel, TIME_ONE_MONTH);
				}
			});
		}
		if (mLevel <= 1) {
			imageButton_down.setClickable(false);
			imageButton_up.setClickable(true);
			imageButton_down.setImageResource(R.drawable.button_blow_down_no);
			imageButton_up.setImageResource(R.drawable.button_blow_up);
		} else if (mLevel >= MAX_LEVEL) {
			imageButton_up.setClickable(false);
			imageButton_down.setClickable(true);
			imageButton_up.setImageResource(R.drawable.button_blow_up_no);
			imageButton_down.setImageResource(R.drawable.button_blow_down);
		} else {
			imageButton_up.setClickable(true);
			imageButton_down.setClickable(true);
			imageButton_up.setImageResource(R.drawable.button_blow_up);
			imageButton_down.setImageResource(R.drawable.button_blow_down);
		}

		// Charts of type 3 get no zoom controls at all.
		if (3 == mType) {
			imageButton_up.setVisibility(View.GONE);
			imageButton_down.setVisibility(View.GONE);
		}
	}

	private void initTitle(String name, String des) {

		TextView textview_name = (TextView) findViewById(R.id.textview_name);
		textview_name.setText(name);
		TextView textview_des = (TextView) findViewById(R.id.textview_des);
		textview_des.setText(des);

		TextView title_textView = (TextView) findViewById(R.id.center_text);
		title_textView.setText(name + this.getString(R.string.health_history));

		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);

		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();

			}
		});

		Button add_button = (Button) findViewById(R.id.btn_right);
		add_button.setText(R.string.health_add);
		// Adding values is offered only when no shared friend's archive is being viewed. The add
		// screen replaces this one, because this activity finishes right after starting it.
		if (IndicatorActivity.mHealthShared == null) {
			add_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HistoryActivity.this, AddValueActivity.class);
					intent.putExtra("typecode", mStringtypecode);
					startActivityForResult(intent, 0);
					HistoryActivity.this.finish();
				}
			});
		} else
			add_button.setVisibility(View.GONE);

		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice recomputes the times, rebuilds the curve for them and then loads
				// data. A range already cached is redrawn at once, with no request.
				if (R.id.button_oneweek == checkedId) {
					getTime(TIME_ONE_WEEK);
					setCurveView(mLevel, TIME_ONE_WEEK);
					trendfromServer();
				} else if (R.id.button_twoweek == checkedId) {
					getTime(TIME_TWO_WEEK);
					setCurveView(mLevel, TIME_TWO_WEEK);
					trendfromServer();
				} else if (R.id.button_onemonth == checkedId) {
					getTime(TIME_ONE_MONTH);
					setCurveView(mLevel, TIME_ONE_MONTH);
					trendfromServer();
				} else if (R.id.button_halfyear == checkedId) {
					getTime(TIME_SIX_MONTH);
					setCurveView(mLevel, TIME_SIX_MONTH);
					trendfromServer();
				}
			}
		});

	}

	/**
	 * Reuses one CurveView and detaches it before re-adding it with the width that setParamter
	 * returns for the level and times. That width grows with the data span, so the
	 * HorizontalScrollView can scroll across it.
	 */
	private void setCurveView(int level, int timeType) {
		if (curveviewLinearlayout == null) {
			curveviewLinearlayout = (LinearLayout) findViewById(R.id.curveviewLinearlayout);
		}
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (mCurveView != null) {
			curveviewLinearlayout.removeView(mCurveView);
		} else {
			mCurveView = new CurveView(this);
		}
		final int w = mCurveView.setParamter(level, mlEndTime, mlStartTime, mlOffsetTime, mMax, mMin, mType);
		final HorizontalScrollView cureviewHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.cureviewHorizontalScrollView);

		// The curve takes 39% of the screen height, e.g. 748 px on a 1920 px screen.
		int h = (int) ((float) dm.heightPixels * 0.39);
		curveviewLinearlayout.addView(mCurveView, new ViewGroup.LayoutParams(w, h));
		Handler mhandler = new Handler();
		// Delayed so the scroll runs after the newly added view has been laid out; scrolling to w
		// lands at the right-hand, newest end.
		mhandler.postDelayed(new Runnable() {
			public void run() {
				cureviewHorizontalScrollView.scrollTo(w, 0);
				mCurveView.postInvalidate();

			}
		}, 5);
		cureviewHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCurveView != null) {
					mCurveView.postInvalidate();
				}
				// Returning false lets the scroll view still handle the touch, so the redraw only
				// accompanies the scroll.
				return false;
			}
		});

	}

	// Uses cached data for the current time range if present, otherwise requests each sign from the server
	private void trendfromServer() {

		// A range counts as cached only if at least one sign has answered. An empty map falls
		// through and asks the server again.
		if (null != mHealthSignData) {
			HashMap<String, WsObject.WsHealthSignData[]> signData = mHealthSignData.get("" + mCurrentTimetype);
			if (signData != null) {
				if (signData.size() > 0) {
					mUpdataHandler.sendEmptyMessage(MSG_TREND);
					return;
				}
			}
		}
		ll_pb.setVisibility(View.VISIBLE);

		HashMap<String, List<Object>> dataList = MyUntilData.getTypeMeasurement();
		List<Object> listObj = dataList.get(mStringtypecode);
		// Answers are filed under the range they were asked for, whatever range is shown when they arrive.
		final String strTimetype = "" + mCurrentTimetype;
		// One request per sign in the group. Each success adds its series and redraws, so the
		// chart fills in sign by sign as answers come back.
		for (int n = 0; n < listObj.size(); n++) {
			HealthObj healthObj = (HealthObj) listObj.get(n);
			final String strSigncode = healthObj.strSigncode;
			ProtocalScheduler.Handler<trend.Response> responseHandler = new ProtocalScheduler.Handler<trend.Response>() {

				@Override
				protected void onSuccess(trend.Response response) {
					Log.e(TAG, "on success " + strSigncode);
					// An empty or malformed answer still posts MSG_TREND so the progress bar is
					// hidden.
					if (response != null && response.LIST != null && response.LIST.HealthSignData != null) {
						if (null == mHealthSignData) {
							mHealthSignData = new HashMap<String, HashMap<String, WsObject.WsHealthSignData[]>>();
						}
						HashMap<String, WsObject.WsHealthSignData[]> hashMapListValue = mHealthSignData
								.get(strTimetype);
						if (hashMapListValue == null) {
							hashMapListValue = new HashMap<String, WsObject.WsHealthSignData[]>();
							mHealthSignData.put(strTimetype, hashMapListValue);
						}

						hashMapListValue.put(strSigncode, response.LIST.HealthSignData);

						mUpdataHandler.sendEmptyMessage(MSG_TREND);
					} else {
						mUpdataHandler.sendEmptyMessage(MSG_TREND);
					}
				}

				@Override
				protected void onFailed(WsObject.WsResult response) {
					Log.e(TAG, "on failed " + response.msg);
					Message msg = new Message();
					msg.what = 0;
					mUpdataHandler.sendMessage(msg);
				}
			};
			trend.Request request = new trend.Request();
			if (select == 0) {
				trend.send(TokenMaintainer.getArchiveId(), healthObj.strSigncode, "" + mlStartTime, "" + mlEndTime,
						request, responseHandler);
			} else if (select == 1) {
				// Reads mHealthSignData's friend archive from IndicatorActivity, which must be
				// non-null whenever select is 1.
				int friendid = IndicatorActivity.mHealthShared.distarchiveid;
				trend.send2(TokenMaintainer.getArchiveId(), friendid, healthObj.strSigncode, "" + mlStartTime, ""
						+ mlEndTime, request, responseHandler);
			}

		}

	}

	/**
	 * Sets the current range and computes its bounds in epoch milliseconds, ending now. Week
	 * ranges subtract a fixed number of milliseconds. Month and year ranges build a Date with the
	 * month or year field lowered, and the lenient calendar normalizes it.
	 */
	private void getTime(int timeType) {
		mCurrentTimetype = timeType;
		Date endDate = new Date();
		mlEndTime = endDate.getTime();

		Date offDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate(), 0, 0, 0);
		// At 14:30:00 this gives 52,200,000 ms since midnight.
		mlOffsetTime = endDate.getTime() - offDate.getTime();

		if (timeType == TIME_ONE_WEEK) {
			// 604,800,000 ms, still within int range even though the product is computed as int
			// before widening.
			Date startDate = new Date(endDate.getTime() - 60 * 60 * 24 * 7 * 1000);
			mlStartTime = startDate.getTime();
		} else if (timeType == TIME_TWO_WEEK) {
			// 1,209,600,000 ms, also below the int limit of 2,147,483,647.
			Date startDate = new Date(endDate.getTime() - 60 * 60 * 24 * 7 * 2 * 1000);
			mlStartTime = startDate.getTime();
		} else if (timeType == TIME_ONE_MONTH) {
			// In January the month becomes -1, which rolls back to December of the previous year.
			// Day 31 in a 30-day or shorter target month rolls forward into the next month.
			Date startDate = new Date(endDate.getYear(), endDate.getMonth() - 1, endDate.getDate(),
					endDate.getHours(), endDate.getMinutes(), endDate.getSeconds());
			mlStartTime = startDate.getTime();
		} else if (timeType == TIME_THREE_MONTH) {
			Date startDate = new Date(endDate.getYear(), endDate.getMonth() - 3, endDate.getDate(),
					endDate.getHours(), endDate.getMinutes(), endDate.getSeconds());
			mlStartTime = startDate.getTime();
		} else if (timeType == TIME_SIX_MONTH) {
			Date startDate = new Date(endDate.getYear(), endDate.getMonth() - 6, endDate.getDate(),
					endDate.getHours(), endDate.getMinutes(), endDate.getSeconds());
			mlStartTime = startDate.getTime();
		} else {
			// Fallback for TIME_ONE_YEAR and any unknown type; getYear counts from 1900, so
			// subtracting 1 is one calendar year.
			Date startDate = new Date(endDate.getYear() - 1, endDate.getMonth(), endDate.getDate(),
					endDate.getHours(), endDate.getMinutes(), endDate.getSeconds());
			mlStartTime = startDate.getTime();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen and logs a view event; onPause must close
		// the session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "lookActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the default so the next history screen shows the user's own data unless the
		// caller sets select again.
		select = 0;
	}
}
