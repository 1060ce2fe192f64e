/*
 * Fragment that lists favorite health tips through a HintsAdapter, using the header buttons
 * provided by HeadFragment. onCreateView resets the paging state in init, binds the list and its
 * listeners, and then calls getData. onScroll calls getData again whenever the last row comes into
 * view. isLoadDataFinish and hasMoreData decide whether getData proceeds, and the listsingle
 * handler sets them. A reply with a tip list replaces the adapter's contents and allows loading
 * again, while a null tip list sets hasMoreData to false so later calls stop.
 */
package com.vellanex.Ucare.Hint;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellanex.Ucare.HeadFragment;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Report.ReportActivity;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.list;
import com.vellanex.Ucare.protocal.api.core.tip.listsingle;

import java.util.ArrayList;
import java.util.List;

public class HintFavoriteFragment extends HeadFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private ReportActivity mActivity;    //父类activity
    private ListView mListView; //提醒列表
    private HintsAdapter mAdapter; //提醒适配器
    private int page = 1;   //获取提醒页数
    private boolean hasMoreData = true; //是否还有更多数据
    /**
     * False while a request is running; getData goes ahead only when it is true.
     */
    private boolean isLoadDataFinish = true;

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_hint_list, null);
    }

    @Override
    protected void leftBtnClicked() {
    }

    @Override
    protected void rightBtnClicked() {
    }

    private void init(View view) {
        // Restores the paging state each time the view is rebuilt.
        page = 1;
        hasMoreData = true;
        isLoadDataFinish = true;

        // mBtnRight, mBtnLeft and mCenterText come from HeadFragment and must already exist once
        // super.onCreateView has returned.
        mBtnRight.setVisibility(View.GONE);
        mBtnLeft.setBackgroundResource(R.drawable.back);
        mCenterText.setText(getText(R.string.favorite_center_text));
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter.reset();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init(view);
        getData(page);
        return view;
    }


    //设置数据处理
    private ProtocalScheduler.Handler<list.Response> mHandler = new ProtocalScheduler.Handler<list.Response>() {
        @Override
        protected void onSuccess(list.Response response) {
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            isLoadDataFinish = true;
            getData(page);
        }
    };


    private void getData(int page) {
        // Both flags must allow it: only one request at a time, and nothing more once the server
        // has signalled the end of the data.
        if (isLoadDataFinish && hasMoreData) {
            isLoadDataFinish = false;
        }
    }

    private void getSingleData() {
        isLoadDataFinish = false;
        // Passes the fixed arguments 1, 1 and 10 for the current archive whatever page holds; the
        // reply goes to mSingleHandler.
        listsingle.send(TokenMaintainer.getArchiveId(), 1, 1, 10, new listsingle.Request(), mSingleHandler);
    }

    private ProtocalScheduler.Handler<listsingle.Response> mSingleHandler = new ProtocalScheduler.Handler<listsingle.Response>() {

        @Override
        protected void onSuccess(listsingle.Response response) {
            // A null HealthTip is read as the end of the data: hasMoreData becomes false and
            // isLoadDataFinish stays false, so getData stops.
            if (response != null && response.LIST.HealthTip != null) {
                // Replaces the adapter contents with the page's tips. It does not append.
                mAdapter.addData(addData(response));
                mAdapter.notifyDataSetChanged();
                isLoadDataFinish = true;
            } else {
                hasMoreData = false;
            }
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            // Retries by allowing loading again and calling getData with the same page.
            isLoadDataFinish = true;
            getData(page);
        }
    };

    /**
     * Builds the same kind of copy as the listsingle overload, one element at a time, so the new
     * list never shares storage with the reply.
     */
    private List<WsObject.WsHealthTip> addData(list.Response response) {
        List<WsObject.WsHealthTip> list = new ArrayList<WsObject.WsHealthTip>();
        for (WsObject.WsHealthTip tip : response.LIST.HealthTip) {
            list.add(tip);
        }
        return list;
    }

    /**
     * Copies the page's tips into a new ArrayList.
     */
    private List<WsObject.WsHealthTip> addData(listsingle.Response response) {
        List<WsObject.WsHealthTip> list = new ArrayList<WsObject.WsHealthTip>();
        list.addAll(response.LIST.HealthTip);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("taozui", "visi count = " + visibleItemCount + " first count = " + firstVisibleItem + " total = " + totalItemCount);
        // True when the last row is on screen, for example first 5 plus 6 visible equals 11 in
        // total. It also holds on every scroll event at the bottom and for an empty list (0 + 0 =
        // 0), so only getData's flags prevent repeated loads.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            getData(page);
        }
    }

}
