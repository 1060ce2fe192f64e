/*
 * Shows one health report (date, score, overview, consultant id and details), either one handed in
 * through the static set() before launch or one fetched from the server. When a share has been set
 * it fetches the sharing user's latest report with lastshared; otherwise it fetches the user's own
 * latest report with last. onCreate() first sets up the title bar for the chosen mode, then
 * initReportViews() binds the text views and fills them. Both request handlers feed setData(),
 * which formats the report and writes it through setReport(), so views must be bound before any
 * reply arrives.
 */
package com.vellanex.Ucare.Report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.Hint.HintListActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.report.last;
import com.vellanex.Ucare.protocal.api.core.report.lastshared;

public class ReportActivity extends Activity {

    private TextView mTextViewDate;
    private TextView mTextViewScore;
    private TextView mTextViewOverview;
    private TextView mTextViewPerson;
    private TextView mTextViewDetails;

    /**
     * Static so that set() can hand a report over before the activity exists. onDestroy() clears
     * it when the screen is finished, so a later launch without set() fetches the latest report
     * instead, while an instance recreated after a rotation shows it again.
     */
    private static WsObject.WsHealthReport mReport = null;
    /**
     * Set only through setHealthShare(); when non-null, onCreate() and getData() switch to showing
     * another user's shared report instead of the user's own.
     */
    private WsObject.WsHealthShare mWsHealthShare;
    private static boolean isSingleReport = false;

    /**
     * Call before starting the activity: onCreate() reads the stored report to choose the
     * back-button mode and to skip the network fetch.
     */
    public static void set(WsObject.WsHealthReport report ,boolean isSingleReport) {
        mReport = report;
    }
    
    public void setHealthShare(WsObject.WsHealthShare healthshare){
        this.mWsHealthShare = healthshare;
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            mReport = null;
        }
    }

    /**
     * Handles the reply for the user's own latest report; a null response leaves the views
     * unchanged, and a failure is shown as a toast built from the result.
     */
    private ProtocalScheduler.Handler<last.Response> mHandler = new ProtocalScheduler.Handler<last.Response>() {

        @Override
        protected void onSuccess(last.Response response) {
            if (response != null) {
                ReportActivity.this.setData(response.HealthReport);
            }
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response, ReportActivity.this);
        }
    };

    /**
     * Counterpart of mHandler for the shared-report request; both paths end in setData(), so they
     * render the same way.
     */
    private ProtocalScheduler.Handler<lastshared.Response> mHandlerShared = new ProtocalScheduler.Handler<lastshared.Response>() {

        @Override
        protected void onSuccess(lastshared.Response response) {
            if (response != null) {
            	ReportActivity.this.setData(response.HealthReport);
            }
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response, ReportActivity.this);
        }
    };
    
    private void initButton(){
        TextView title_textView = (TextView) findViewById(R.id.center_text);
        title_textView.setText(getText(R.string.report_center_text));
		// With a preset report the screen is a detail page whose back button just closes it;
		// without one it is the report hub, where back opens the history list and the right button
		// opens the hint list.
		if (mReport != null) {
			Button back_button = (Button) findViewById(R.id.back_button);
			back_button.setVisibility(View.VISIBLE);
			Button btn_right = (Button) findViewById(R.id.btn_right);
			btn_right.setVisibility(View.GONE);
			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			Button back_button = (Button) findViewById(R.id.back_button);
			back_button.setText(R.string.report_history);
			back_button.setVisibility(View.VISIBLE);
			// 右上角的按钮
			Button btn_right = (Button) findViewById(R.id.btn_right);
			btn_right.setText(R.string.report_health_hint);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportActivity.this,
							HintListActivity.class);
					startActivity(intent);
				}
			});
			// 设置点击后退键阅读报告list
			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent itent = new Intent(ReportActivity.this,
							ReportHistoryActivity.class);
					startActivity(itent);
				}
			});
		}
    }
    
    private void initTitle(){
    	 TextView title_textView = (TextView) findViewById(R.id.center_text);
    	 // Prefers the sharer's display name and falls back to the login name when the display
    	 // name is null or empty.
    	 String name = mWsHealthShare.srcusername;
    	 if(name != null && name.length() >0 ){
    		 title_textView.setText(mWsHealthShare.srcusername);
    	 }else{
    		 title_textView.setText(mWsHealthShare.srcloginname);
    	 }
    	 
    	 Button back_button = (Button) findViewById(R.id.back_button);
         back_button.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 finish();
             }
         });
         Button btn_right = (Button) findViewById(R.id.btn_right);
         btn_right.setVisibility(View.GONE);
    }

    private void initReportViews() {
        mTextViewDate = (TextView) findViewById(R.id.report_date);
        mTextViewScore = (TextView) findViewById(R.id.report_score);
        mTextViewOverview = (TextView) findViewById(R.id.report_overview);
        mTextViewDetails = (TextView) findViewById(R.id.report_detail);
        mTextViewPerson = (TextView) findViewById(R.id.report_person);
        // The views are bound first because both setData() and getData() write into them.
        if (mReport != null){
            setData(mReport);
        }else{
        	getData();
        }
    }
    
    public void getData(){
    	if(mWsHealthShare != null){
    		initTitle();
    		// Clears the previous report's text so it is not shown while the shared request is
    		// pending.
    		mTextViewDate.setText("");
            mTextViewScore.setText("");
            mTextViewOverview.setText("");
            mTextViewPerson.setText("");
            mTextViewDetails.setText("");
    		
    		// Sends the viewer's own archive id together with the sharer's archive id.
    		lastshared.send(TokenMaintainer.getArchiveId(), mWsHealthShare.srcarchiveid, new lastshared.Request(), mHandlerShared);
    	}else{
    		last.send(TokenMaintainer.getArchiveId(), new last.Request(), mHandler);
    	}
    }

    private void setReport(String date,String score, String overview, String details, Integer person){
    	mTextViewDate.setText(date);
    	mTextViewScore.setText(score);
    	mTextViewOverview.setText(overview);
    	// The consultant id is shown as its decimal number.
    	mTextViewPerson.setText(person.toString());
    	mTextViewDetails.setText(details);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        PushAgent.getInstance(this).onAppStart();
        // The title bar is set up before initReportViews(), which may fill the views at once or
        // start a fetch.
        if(mWsHealthShare != null){
        	initTitle();
        }else{
        	initButton();
        }
        initReportViews();
    }

    private void setData(final WsObject.WsHealthReport report) {
    	// A missing addtime gives an empty date; otherwise addtime.getTime() is formatted as a
    	// short date by HealthDateUtils.
    	String date = (report.addtime == null ? "" : HealthDateUtils.getStringDateShort(report.addtime.getTime()));
    	String overview = report.overview;
    	String content = report.content;
    	String score = report.score.toString();
    	Integer person = report.consultantid;
        setReport(date, score, overview, content, person);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause() so Umeng analytics can time the session on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
