/*
 * Shows one consultation thread's chat messages and lets the user post new ones. init reads the
 * title and theme id from the launching Intent and shows any thread JSON that MyDBUtils has cached
 * under that theme id. It then fetches the list and starts a 10-second poll through mHandler.
 * mListHandler redraws and re-caches only when the server list is the first one or a longer one.
 * The send button posts through add with mAddHandler, whose success triggers a fresh fetch, and
 * onDestroy stops the poll and cancels both handlers.
 */
package com.vellanex.Ucare.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.Jsoncache.ServiceOnlineBean;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.Util.NetworkDetector;
import com.vellanex.Ucare.protocal.JsonUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.add;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.list;

import java.util.List;

import org.json.JSONException;

/**
 * 在线咨询
 */
public class ServiceOnlineActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private ConsultOnlineAdapter mAdapter;
	private Button mBtnSend;
	private EditText mText;
	private String mTitle;
	/**
	 * Theme whose thread is shown, 0 when the Intent carries no "themeId"; its decimal string is
	 * the cache key, e.g. theme 7 is stored under "7".
	 */
	private int mThemeId;
	private ImageButton mBtnLeft;
	private static final int STATE_RETRY = 1;
	/**
	 * Poll interval in milliseconds, so 10 s between fetches.
	 */
	private static final long RETRY_TIME = 10000;
	private Context context = this;
	private boolean isSending = false;
	/**
	 * Last list accepted from the server; null until the first successful fetch, and its size is
	 * what each later fetch is compared against.
	 */
	public List<WsObject.WsOnlineConsultationDetail> dataList;
	private TextView mCenterText;
	public boolean mIsVisibleToUser = false;
	private ServiceOnlineBean data;
	/**
	 * One bean is reused for every save, so the id set on the first save stays in place for the
	 * later ones.
	 */
	private ServiceOnlineBean saveBean = new ServiceOnlineBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_online);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mThemeId = intent.getIntExtra("themeId", 0);
		mCenterText = (TextView) findViewById(R.id.center_text);
		mCenterText.setText(mTitle);
		mListView = (ListView) findViewById(R.id.listview);
		mText = (EditText) findViewById(R.id.text_words);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnLeft = (ImageButton) findViewById(R.id.back_button);
		mBtnLeft.setOnClickListener(this);

		if (mAdapter == null)
			mAdapter = new ConsultOnlineAdapter(getApplicationContext());

		mListView.setAdapter(mAdapter);
		// The cached copy holds the raw JSON of an earlier list response, so it is parsed with the
		// same response class as a live fetch.
		data = MyDBUtils.getInstance(context).getData(
				ServiceOnlineBean.class, ""+mThemeId);
		
		if (data!=null) {
			list.Response response;
			try {
				response = JsonUtil.fromJson(data.json, list.Response.class);
				mAdapter.addData(response.LIST.OnlineConsultationDetail);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The network fetch runs after the cached list is shown, and the periodic polling starts
		// with it, offline or not.
		loadList();
		mHandler.sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
	}

	private ProtocalScheduler.Handler<list.Response> mListHandler = new ProtocalScheduler.Handler<list.Response>() {

		@Override
		protected void onSuccess(list.Response response, String strJson) {
			// The first successful fetch is always shown and cached; later ones only when they
			// hold more messages, e.g. 5 shown and 6 fetched redraws, while 6 and 6 leaves the
			// screen as is. Once the first block sets dataList, the size check compares the list
			// with itself and is skipped.
			if (response.LIST.OnlineConsultationDetail != null) {
				if (dataList == null) {
					mAdapter.addData(response.LIST.OnlineConsultationDetail);
					dataList = response.LIST.OnlineConsultationDetail;
					mAdapter.notifyDataSetChanged();
					// Scrolls to the last row, where the newest message sits.
					mListView.setSelection(mListView.getCount() - 1);
					saveBean.json = strJson;
					saveBean.id = ""+mThemeId;
					MyDBUtils.getInstance(context).saveData(saveBean);
				}
				if (response.LIST.OnlineConsultationDetail.size() > dataList
						.size()) {
					mAdapter.addData(response.LIST.OnlineConsultationDetail);
					dataList = response.LIST.OnlineConsultationDetail;
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					saveBean.json = strJson;
					MyDBUtils.getInstance(context).saveData(saveBean);
				}
			}
			// Each successful fetch queues the next poll in 10 s. onFailed queues none itself: init
			// or the retry branch has queued one.
			mHandler.sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(ServiceOnlineActivity.this, R.string.not_content,
					Toast.LENGTH_SHORT).show();
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_RETRY:
				// Any other queued retry is dropped first so that only one poll stays pending,
				// since onSuccess may have queued one alongside the one sent below.
				mHandler.removeMessages(STATE_RETRY);
				loadList();
				sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
				break;

			}
		}

	};

	private void loadList() {
		// Offline, no request is made, so no onSuccess queues a poll; the retry branch's own
		// requeue keeps the polling going.
		if (NetworkDetector.detect(context)) {
		list.send(TokenMaintainer.getArchiveId(), mThemeId, new list.Request(),
				mListHandler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			addMessage();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	private void addMessage() {
		// Whitespace-only input is not sent, but non-blank text goes out untrimmed, so " hi " is
		// posted exactly as typed.
		if (!mText.getText().toString().trim().equals("")) {
			final add.Request request = new add.Request();
			request.OnlineConsultationDetail.content = mText.getText()
					.toString();
			request.OnlineConsultationDetail.themeid = mThemeId;
			request.OnlineConsultationDetail.archiveId = TokenMaintainer
					.getArchiveId();
			if (NetworkDetector.detect(context)) {
				add.send(TokenMaintainer.getArchiveId(), mThemeId, request,
						mAddHandler);
			} else {
				Toast.makeText(context, "网络连接中断", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private ProtocalScheduler.Handler<add.Response> mAddHandler = new ProtocalScheduler.Handler<add.Response>() {

		@Override
		protected void onSuccess(add.Response response) {
			// The reload shows the new message once the fetched list is longer than dataList. The
			// input is cleared only here, so a failed post keeps the text for another try.
			loadList();
			mText.setText("");
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			showToast(response, ServiceOnlineActivity.this);
		}
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Polling ends with the screen: no queued poll and no answer in flight queues another.
		mHandler.removeMessages(STATE_RETRY);
		mListHandler.cancel();
		mAddHandler.cancel();
	}

}
