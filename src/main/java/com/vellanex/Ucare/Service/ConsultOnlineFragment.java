/*
 * Shows one consultation thread: the theme id and title are set before the view is built
 * (setFragment) or swapped in later (setIdTitle), and the list request goes out when the view is
 * created. A Handler polls for messages relative to mLoadTime every ten seconds, but only while
 * the fragment is both resumed and marked visible; setAutoRefresh turns that on or off and is
 * called from the lifecycle, the back button and failed polls. Sending goes through addMessage,
 * which blocks a second send until the add request replies, then asks for messages since
 * mLoadTime. Of the reply handlers, only the single-record one writes into the adapter and
 * advances mLoadTime.
 */
package com.vellanex.Ucare.Service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vellanex.Ucare.HeadFragment;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.add;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.list;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.listsingle;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.listsingletimestamp;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.listtimestamp;

import java.util.ArrayList;
import java.util.List;

public class ConsultOnlineFragment extends HeadFragment implements View.OnClickListener{

    private ListView mListView;
    private ConsultOnlineAdapter mAdapter;
    private EditText mText;
    private Button mBtnSend;
    /**
     * Theme the thread belongs to, sent with every request.
     */
    private int mThemeId;
    private ServiceActivity mActivity;
    /**
     * Timestamp in milliseconds of the latest message taken in. It is sent with the timestamp
     * requests and set back to 0 by setIdTitle.
     */
    private long mLoadTime;
    /**
     * True from the moment an add request is sent until its reply, so taps on send in between are
     * ignored.
     */
    private boolean isSending = false;
    private String mTitle = null;

    private final static int STATE_RETRY = 1;
    /**
     * Ten seconds, in milliseconds.
     */
    private final static long RETRY_TIME = 10 * 1000;
    // Polls for new messages every RETRY_TIME while active
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_RETRY: {
                    mHandler.removeMessages(STATE_RETRY);
                    // The poll request is sent and the next poll queued whatever its reply turns
                    // out to be. The chain stops only when setAutoRefresh removes the pending
                    // message.
                    loadListTime();
                    sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
                    break;
                }
            }
        }

    };

    /**
     * Polling runs only while both flags are true. mIsForeground follows onResume and onPause,
     * while mIsVisibleToUser is set from outside and cleared by the back button.
     */
    private boolean mIsForeground = false;
    public boolean mIsVisibleToUser = false;
    @Override
    public void onPause() {
        super.onPause();
        mIsForeground = false;
        setAutoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsForeground = true;
        setAutoRefresh();
    }

    /**
     * Queues one delayed poll when both flags hold, otherwise drops any pending poll. Once queued,
     * the loop keeps itself going inside handleMessage.
     */
    public void setAutoRefresh() {
        if (mIsForeground && mIsVisibleToUser) {
            mHandler.sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
        } else {
            mHandler.removeMessages(STATE_RETRY);
        }
    }

    /**
     * Stores only the theme and title and touches no view, so it can be called before
     * onCreateView. init then shows the title and loads the list.
     */
    public void setFragment(int id, String title) {
        mThemeId = id;
        mTitle = title;
    }

    /**
     * Switches an already-built view to another thread. It needs mCenterText and mAdapter to
     * exist, restarts the timestamp at 0, and empties the adapter's list before reloading.
     */
    public void setIdTitle(int id, String title) {
        mThemeId = id;
        mTitle = title;
        mCenterText.setText(mTitle);
        mLoadTime = 0;
        mAdapter.reset();
        loadList();
    }

        /**
         * Wires up the widgets of the created layout. The adapter is made only once and kept, so a
         * recreated view reuses it together with its data.
         */
        private void init(View view) {
        mBtnRight.setVisibility(View.GONE);
        mCenterText.setText(mTitle);
        mListView = (ListView)view.findViewById(R.id.listview);
        mText = (EditText)view.findViewById(R.id.text_words);
        mBtnSend = (Button)view.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        if (mAdapter == null) {
            mAdapter = new ConsultOnlineAdapter(getActivity().getApplicationContext());
        }
        mListView.setAdapter(mAdapter);
        loadList();
    }

    /**
     * Copies every detail of a list reply into a fresh list for the adapter.
     */
    private List<WsObject.WsOnlineConsultationDetail> addData(list.Response response) {
        List<WsObject.WsOnlineConsultationDetail> datas = new ArrayList<WsObject.WsOnlineConsultationDetail>();
        for (WsObject.WsOnlineConsultationDetail onlineConsultationDetail : response.LIST.OnlineConsultationDetail) {
            datas.add(onlineConsultationDetail);
        }
        return datas;
    }

    /**
     * Wraps the one detail of a single reply in a one-element list.
     */
    private List<WsObject.WsOnlineConsultationDetail> addData(listsingle.Response response) {
        List<WsObject.WsOnlineConsultationDetail> datas = new ArrayList<WsObject.WsOnlineConsultationDetail>();
        datas.add(response.LIST.OnlineConsultationDetail);
        return datas;
    }

    private List<WsObject.WsOnlineConsultationDetail> addData(listtimestamp.Response response) {
        List<WsObject.WsOnlineConsultationDetail> datas = new ArrayList<WsObject.WsOnlineConsultationDetail>();
        for (WsObject.WsOnlineConsultationDetail onlineConsultationDetail : response.LIST.OnlineConsultationDetail) {
            datas.add(onlineConsultationDetail);
        }
        return datas;
    }

    private List<WsObject.WsOnlineConsultationDetail> addData(listsingletimestamp.Response response) {
        List<WsObject.WsOnlineConsultationDetail> datas = new ArrayList<WsObject.WsOnlineConsultationDetail>();
        datas.add(response.LIST.OnlineConsultationDetail);
        return datas;
    }

    /**
     * Requests the whole thread for the current archive and theme.
     */
    private void loadList() {
        Log.i("taozui", "id = " + mThemeId);
        list.send(TokenMaintainer.getArchiveId(),
                mThemeId,
                new list.Request(),
                mListHandler);
    }

    /**
     * Requests the thread's messages relative to mLoadTime. Each poll and each successful send
     * call this.
     */
    private void loadListTime() {
        listtimestamp.send(TokenMaintainer.getArchiveId(),
                mThemeId,
                mLoadTime,
                new listtimestamp.Request(),
                mListTimeHander);
    }

    /**
     * Like loadListTime but for a single record; the reply goes to mSingleListTimeHandler.
     */
    private void loadListSingleTime() {
        listsingletimestamp.send(TokenMaintainer.getArchiveId(),
                mThemeId,
                mLoadTime,
                new listsingletimestamp.Request(),
                mSingleListTimeHandler);
    }

    /**
     * Requests a single record of the theme. Its reply is the only one here that fills the
     * adapter.
     */
    private void loadSingle() {
        Log.i("taozui", "id = " + mThemeId);
        listsingle.send(TokenMaintainer.getArchiveId(),
                mThemeId,
                new listsingle.Request(),
                mSingleHandler);

    }
    private ProtocalScheduler.Handler<list.Response> mListHandler =
            new ProtocalScheduler.Handler<list.Response>() {
                @Override
                protected void onSuccess(list.Response response) {
                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "fail " + response.msg);
                    showToast(response, getActivity());

                }
            };

    private ProtocalScheduler.Handler<listsingle.Response> mSingleHandler =
            new ProtocalScheduler.Handler<listsingle.Response>() {
                @Override
                protected void onSuccess(listsingle.Response response) {
                    // A missing detail or empty content leaves both the adapter and mLoadTime
                    // unchanged.
                    if (response.LIST.OnlineConsultationDetail == null || TextUtils.isEmpty(response.LIST.OnlineConsultationDetail.content)) {
                        return;
                    }
                    // The adapter's addData replaces its list, so after this the view shows just
                    // this one message.
                    mAdapter.addData(addData(response));
                    mAdapter.notifyDataSetChanged();
                    // mLoadTime moves to this message's addtime in milliseconds, and the timestamp
                    // requests that follow start from there.
                    mLoadTime = response.LIST.OnlineConsultationDetail.addtime.getTime();
                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "fail " + response.msg);
                    showToast(response, getActivity());
                }
            };

    private ProtocalScheduler.Handler<listtimestamp.Response> mListTimeHander =
            new ProtocalScheduler.Handler<listtimestamp.Response>() {

                @Override
                protected void onSuccess(listtimestamp.Response response) {
                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "fail " + response.msg);
                    // A failed poll schedules another one while polling is on. The removeMessages
                    // in handleMessage keeps this from doubling the chain.
                    setAutoRefresh();
                }

            };

    private ProtocalScheduler.Handler<listsingletimestamp.Response> mSingleListTimeHandler =
            new ProtocalScheduler.Handler<listsingletimestamp.Response>() {

                @Override
                protected void onSuccess(listsingletimestamp.Response response) {
                    if (response.LIST.OnlineConsultationDetail != null ) {
                    }
                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "fail " + response.msg);
                    setAutoRefresh();
                }

            };

    private ProtocalScheduler.Handler<add.Response> mAddHandler =
            new ProtocalScheduler.Handler<add.Response>() {

                @Override
                protected void onSuccess(add.Response response) {
                    // Clearing the flag first allows a new send; then the input is emptied and the
                    // thread is asked for what came in since mLoadTime.
                    isSending = false;
                    mText.setText("");
                    loadListTime();

                }

                @Override
                protected void onFailed(WsObject.WsResult response) {
                    Log.i("taozui", "resonse = " + response.msg);
                    // A failure only reopens sending, and the typed text stays in the box for
                    // another try.
                    isSending = false;
                }

            };

    /**
     * Builds an add request from the typed text, the theme and the archive id. Empty text or a
     * send still waiting for its reply does nothing.
     */
    private void addMessage() {
        if (!isSending) {
            if (!TextUtils.isEmpty(mText.getText())) {
                add.Request request = new add.Request();
                request.OnlineConsultationDetail.content = mText.getText().toString();
                request.OnlineConsultationDetail.themeid = mThemeId;
                request.OnlineConsultationDetail.archiveId = TokenMaintainer.getArchiveId();
                add.send(TokenMaintainer.getArchiveId(),
                        mThemeId,
                        request,
                        mAddHandler);
                // Set once the request has gone out; both reply paths of mAddHandler clear it.
                isSending = true;
            }
        }
    }

    @Override
    protected void leftBtnClicked() {
        // Back button: marks the fragment hidden so setAutoRefresh stops polling.
        mIsVisibleToUser = false;
        setAutoRefresh();

    }

    @Override
    protected void rightBtnClicked() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up its widgets in the view built by the parent class.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        init(v);
        return v;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_consult_online, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the send button is handled here; the parent's onClick has already seen the click.
        switch (v.getId()) {
            case R.id.btn_send:
                addMessage();
                break;
        }
    }
}
