/*
 * Shows the user's favorited health tips in a pull-to-refresh list. init attaches a
 * CollectionAdapter to the list and starts a refresh from code. The pull listeners and Refresh()
 * call lodeData, which sends the tip list request and hands the reply to mHandler. mHandler
 * replaces the adapter's data, switches between the list and the empty-state layout, and ends the
 * pull-down indicator whether the request succeeds or fails. onCreate runs init before onResume
 * can refresh, so the views already exist by then.
 */
package com.vellanex.Ucare.Hint;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.list;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

public class CollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CollectionAdapter mAdapter; //Tip适配器
    private PullToRefreshListView mListView;    //下拉刷新列表
    /**
     * Set to 1 in init and never changed in this class, so every request asks for the same page.
     */
    private int page = 1;
    /**
     * Empty-state layout, shown in place of the list when the reply has no LIST.
     */
    private LinearLayout ly_if_notdata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_list);
        init();

    }

    private void init() {
        page = 1;
        ly_if_notdata = (LinearLayout) findViewById(R.id.ly_if_notdata);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.btn_favorite_hints);
        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        //初始化数据列表
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Keeps an existing adapter if init runs again, so rows already loaded are not dropped.
        if (mAdapter == null) {
            mAdapter = new CollectionAdapter(this);
        }
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Starts a pull-down refresh from code so the list loads without a user gesture; onResume
        // repeats the same call whenever the screen comes back.
        mListView.doPullRefreshing(true, 500);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                lodeData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up reloads the same page as pull-down, because page is never advanced.
                lodeData(page);
            }
        });
    }

    /**
     * Sends the tip list request for the current archive id, with page as the third argument;
     * success and failure both arrive in mHandler.
     */
    private void lodeData(int page) {
        list.send(TokenMaintainer.getArchiveId(), 1, page, 1000, new list.Request(), mHandler);
    }

    //设置数据处理
    private ProtocalScheduler.Handler<list.Response> mHandler = new ProtocalScheduler.Handler<list.Response>() {
        @Override
        protected void onSuccess(list.Response response) {
            // A null LIST means there is nothing to show: addData(null) empties the adapter so
            // getCount returns 0, and the empty-state layout takes the list's place.
            if (response.LIST != null) {
                mListView.getRefreshableView().setVisibility(View.VISIBLE);
                ly_if_notdata.setVisibility(View.GONE);
                // addData replaces the previous rows instead of appending to them.
                mAdapter.addData(response.LIST.HealthTip);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.addData(null);
                mAdapter.notifyDataSetChanged();
                mListView.getRefreshableView().setVisibility(View.GONE);
                ly_if_notdata.setVisibility(View.VISIBLE);
            }
            // Reached on both branches, and onFailed makes the same call, so the pull-down
            // indicator stops after every reply.
            mListView.onPullDownRefreshComplete();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            mListView.onPullDownRefreshComplete();
            showToast(response, CollectionActivity.this);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Public so that CollectionAdapter's unlike handler can reload the list after an unfavorite
     * succeeds.
     */
    public void Refresh() {
        lodeData(page);
    }

    @Override
    protected void leftBtnClicked() {
        finish();
    }

    @Override
    protected void rightBtnClicked() {

    }

    @Override
    public void onResume() {
        super.onResume();
        //返回时刷新列表
        mListView.doPullRefreshing(true, 500);
        MobclickAgent.onResume(this);//统计时长
        MobclickAgent.onEvent(this, "CollectionActivity");// 友盟
        // Also records the visit with the app's own analytics module.
        VellanexAnalyze.postAction("CollectionActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call so that time on screen is measured.
        MobclickAgent.onPause(this);
    }

}
