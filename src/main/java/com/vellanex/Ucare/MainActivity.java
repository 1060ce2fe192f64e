package com.vellanex.Ucare;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.Hint.HintListActivity;
import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.Service.ServiceActivity;
import com.vellanex.Ucare.Report.ReportHistoryActivity;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.newMsgRemind;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;

/**
 * Hosts four tabs that each run an activity inside this group. The tab order 0 to 3 (indicator,
 * hint list, report, service) must match the drawable arrays in setCurrentTab and the indices in
 * doSetTabRed.
 */
public class MainActivity extends ActivityGroup {
	private TabHost mTabHost = null;
	private View mCurrentView = null;
	private int mCurrentTabid = 0;
	/**
	 * Static so the static setTabRed can reach it. It holds the indicator views in tab order, so
	 * index n is tab n.
	 */
	private static ArrayList<View> tabViews = new ArrayList<View>();
	private int indicatorsinfo;
	private int reportinfo;
	private int consultationinfo;
	private int goodfriendinfo;
	private int tipsinfo;
	private RedDotReceiver receiver;

	private TabHost.OnTabChangeListener mTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			setCurrentTab();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;// 应用的内部宽度

		int heightPixels = metrics.heightPixels;// 应用的内部高度

		VellanexAnalyze.initEnity(getApplicationContext(), "43894191934634", widthPixels, heightPixels);

		PushAgent.getInstance(this).onAppStart();
		VersionMaintainer.update(this);
		// Emptied before the four tabs are added again, so a recreated activity does not index
		// views left over from the previous one.
		tabViews.clear();
		receiver = new RedDotReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vellanex.Ucare.Main");
		registerReceiver(receiver, filter);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
		LayoutInflater inflater = LayoutInflater.from(this);
		addTabForHost(inflater, R.string.ac_indicator, R.drawable.index_s, new Intent(this,
				IndicatorActivity.class));

		addTabForHost(inflater, R.string.btn_favorite, R.drawable.zhishi_s, new Intent(
				this,
				HintListActivity.class));

		addTabForHost(inflater, R.string.ac_report, R.drawable.report_s, new Intent(this,
				ReportHistoryActivity.class));

		addTabForHost(inflater, R.string.ac_service, R.drawable.counsel_s, new Intent(this,
				ServiceActivity.class));

		// mCurrentView and mCurrentTabid are seeded with tab 0 before setCurrentTab, because
		// setCurrentTab first resets the tab stored there. On this first call both refer to tab 0,
		// and the blue highlight applied second wins.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(mTabChangedListener);
		mCurrentView = mTabHost.getCurrentTabView();
		mCurrentTabid = mTabHost.getCurrentTab();
		setCurrentTab();
		// Asks the server for the initial red-dot flags. The reply is handled by mHandler.
		updateRedRot();
	}

	/**
	 * 
	 * @param index
	 * @param isDisplay true ---Display,false-----NOTDisplay
	 */
	private static void setTabRed(int index, boolean isDisplay) {
		// index must be 0 to 3, and the tabs must already be added.
		View v = tabViews.get(index);
		ImageView redView = (ImageView) v.findViewById(R.id.red_dot);
		redView.setVisibility(isDisplay ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * ****************************************************
	 * 
	 * 功能：设置TAB标签被点击后的文字颜色变化
	 * 
	 * *****************************************************
	 */
	private void setCurrentTab() {

		// The "_s" drawables (used when tabs are added) are the unselected look. The tab stored
		// from the last change gets its unselected icon and gray text back.
		ImageView imageView = (ImageView) mCurrentView
				.findViewById(R.id.tab_imageview);
		imageView
				.setImageResource(new int[] { R.drawable.index_s, R.drawable.zhishi_s,
						R.drawable.report_s, R.drawable.counsel_s }[mCurrentTabid]);

		TextView textView = (TextView) mCurrentView
				.findViewById(R.id.tab_indicator_title);
		textView.setTextColor(getResources().getColor(R.color.gray));

		// The newly selected tab gets the plain drawable and blue text.
		View framelayout = mTabHost.getCurrentTabView();
		ImageView imageView1 = (ImageView) framelayout
				.findViewById(R.id.tab_imageview);
		imageView1.setImageResource(new int[] { R.drawable.index,
				R.drawable.zhishi, R.drawable.report, R.drawable.counsel }[mTabHost
				.getCurrentTab()]);

		TextView textView1 = (TextView) framelayout
				.findViewById(R.id.tab_indicator_title);
		textView1.setTextColor(getResources().getColor(R.color.blue));

		// Remembered so the next tab change can reset this tab.
		mCurrentView = mTabHost.getCurrentTabView();
		mCurrentTabid = mTabHost.getCurrentTab();
	}

	/**
	 * *********************************************************
	 * 
	 * 功能：添加标签TAB的函数引用
	 * 
	 * void
	 * 
	 * *********************************************************
	 */
	private void addTabForHost(LayoutInflater inflater, final int strId, int imageid, Intent intent) {
		View v = inflater.inflate(R.layout.tabhost_indicator, null);
		TextView tv = (TextView) v.findViewById(R.id.tab_indicator_title);
		tv.setText(strId);
		ImageView imageview = (ImageView) v.findViewById(R.id.tab_imageview);
		imageview.setImageResource(imageid);

		// The tab tag is the localized title, so titles must stay distinct.
		mTabHost.addTab(mTabHost.newTabSpec(this.getResources().getString(strId))
				.setIndicator(v)
				.setContent(intent));
		tabViews.add(v);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public class RedDotReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Keys must match MyApplication.sendBroadcast, including the capitalized
			// "Consultationinfo". A missing extra reads as 0, which hides that dot.
			MainActivity.this.reportinfo = intent.getIntExtra("reportinfo", 0);
			MainActivity.this.indicatorsinfo = intent.getIntExtra("indicatorsinfo", 0);
			MainActivity.this.goodfriendinfo = intent.getIntExtra("goodfriendinfo", 0);
			MainActivity.this.consultationinfo = intent.getIntExtra("Consultationinfo", 0);
			MainActivity.this.tipsinfo = intent.getIntExtra("tipsinfo", 0);
			// Pushed values are shown at once, then replaced when the server reply arrives.
			doSetTabRed();
			updateRedRot();

		}

	}

	/**
	 * Only a value of exactly 1 shows a dot. reportinfo maps to tab 2, indicatorsinfo to 0,
	 * tipsinfo to 1 and consultationinfo to 3. goodfriendinfo has no tab here and is only
	 * forwarded to IndicatorActivity while ProtocalScheduler.indicatorCreated is set.
	 */
	public void doSetTabRed() {
		// 健康档案
		if (this.reportinfo == 1) {
			setTabRed(2, true);
		} else {
			setTabRed(2, false);
		}
		if (this.indicatorsinfo == 1) {
			setTabRed(0, true);
		} else {
			setTabRed(0, false);
		}
		if (this.tipsinfo == 1) {
			setTabRed(1, true);
		} else {
			setTabRed(1, false);
		}
		if (this.consultationinfo == 1) {
			setTabRed(3, true);
		} else {
			setTabRed(3, false);
		}

		if (ProtocalScheduler.indicatorCreated) {
			Intent intent = new Intent();
			intent.putExtra("goodfriendinfo", this.goodfriendinfo);
			intent.setAction("com.vellanex.Ucare.IndicatorActivity");
			MyApplication.getMyApplication().sendBroadcast(intent);
		}

	}

	ProtocalScheduler.Handler<newMsgRemind.Response> mHandler =
			new ProtocalScheduler.Handler<newMsgRemind.Response>() {

				@Override
				protected void onSuccess(newMsgRemind.Response response) {
					// Flags are stored both here and in ProtocalScheduler's statics. A null Result
					// keeps the previous flags, and the dots are still redrawn from them.
					if (response.Result != null) {
						MainActivity.this.indicatorsinfo = ProtocalScheduler.indicatorsinfo =
								response.Result.indicatorsinfo;
						MainActivity.this.reportinfo = ProtocalScheduler.reportinfo = response.Result.reportinfo;
						MainActivity.this.consultationinfo = ProtocalScheduler.consultationinfo =
								response.Result.consultationinfo;
						MainActivity.this.goodfriendinfo = ProtocalScheduler.goodfriendinfo =
								response.Result.goodfriendinfo;
						MainActivity.this.tipsinfo = ProtocalScheduler.tipsinfo =
								response.Result.tipsinfo;
					}
					doSetTabRed();
				}

				@Override
				protected void onFailed(WsObject.WsResult response) {
					System.out.println();
				}
			};

	public void updateRedRot() {
		newMsgRemind.send(new newMsgRemind.Request(), mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VellanexAnalyze.startApp();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		VellanexAnalyze.endApp();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
