/*
 * Fragment listing the user's consultations in a pull-to-refresh CustomListView backed by
 * ConsultListAdapter, with a button that opens MyConsultActivity. Loading goes through loadData,
 * which uses isLoadDataFinish and hasMoreData as a gate. It returns at once while a load is marked
 * in progress or no more data is expected; otherwise it marks a load as started. onScroll calls it
 * when the last row is visible, pull-to-refresh calls it for page 1, and reset restores the flags
 * and page before loading again.
 */
package com.vellanex.Ucare.Service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.healthconsultation;

import java.util.ArrayList;
import java.util.List;

public class ConsultListFragment extends Fragment implements View.OnClickListener,
    AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener{
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private int page = 1;
    private CustomListView mListView;
    private TextView mNewConsult;
    private ConsultListAdapter mAdapter;
    /**
     * While false, loadData returns without doing anything; reset sets it back to true.
     */
    private boolean hasMoreData = true;
    /**
     * True means no load is in flight; loadData sets it to false, and the failure handler sets it
     * back to true.
     */
    private boolean isLoadDataFinish = true;
    private ServiceActivity mActivity;
    private ProgressDialog pg;
    private View view;
    public static String TAG = "ConsultListFragment";
    private boolean isok = false;
    ProtocalScheduler.Handler<healthconsultation.Response> mHandler 
        = new ProtocalScheduler.Handler<healthconsultation.Response>() {
        @Override
        protected void onSuccess(healthconsultation.Response response) {
        }
        @Override
        protected void onFailed(WsObject.WsResult response) {
            // Reopens the gate so the next scroll or refresh can try loading again.
            isLoadDataFinish = true;
            showToast(response, getActivity());
            // Stops the pull-to-refresh indicator whether the failed load came from a refresh or a
            // scroll.
            mListView.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_service, null);
        init(view);
        return view;
    }
    public void reset() {
        isLoadDataFinish = true;
        hasMoreData = true;
        page = 1;
        // Clears the adapter's list before loading page 1 again, so old rows do not stay mixed
        // with new ones.
        mAdapter.reset();
        loadData(page);
    }
    private void init(View view){
        initTitle(view);
        mNewConsult = (TextView) view.findViewById(R.id.btn_new_consult);
        mNewConsult.setOnClickListener(this);
        mListView = (CustomListView) view.findViewById(R.id.listview);
        if(mAdapter == null){
            // Created once per fragment instance, so a recreated view reuses the same adapter and
            // its data.
            mAdapter = new ConsultListAdapter(mActivity);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        loadData(page);

        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isok = true;
                // A refresh always asks for page 1 and leaves the page field as it was.
                loadData(1);
            }
        });
    }

    private void initTitle(View view) {
        TextView mCenterText = (TextView) view.findViewById(R.id.center_text);
        mCenterText.setText(R.string.ac_service);
        Button mBacktn = (Button) view.findViewById(R.id.back_button);
        mBacktn.setVisibility(View.GONE);
    }


    /**
     *加载数据
     */
    private void loadData(int page){
        Log.i("devlog","loadData");
        // Example: a scroll load starting while an earlier one is still marked in progress returns
        // here, so repeated scroll callbacks do not stack up requests.
        if (!isLoadDataFinish || !hasMoreData) {
            return;
        }
        isLoadDataFinish = false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_consult:
                Intent intent = new Intent(getActivity(), MyConsultActivity.class);
                startActivity(intent);
                break;
        }
    }
    private List<WsObject.WsOnlineConsultationTheme> addData(healthconsultation.Response resp) {
        List<WsObject.WsOnlineConsultationTheme> list = new ArrayList<WsObject.WsOnlineConsultationTheme>();
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: with first visible row 10, 5 rows visible and 15 in total, 10 + 5 = 15, so the
        // last row is on screen and a load is tried. A list shorter than the screen (0 + 3 = 3)
        // also matches on every scroll callback.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            loadData(page);
        }
    }
}
