/*
 * Shows the chat of one online consultation theme and lets the user post to it. init loads the
 * whole conversation once through list, and falls back to listsingle when the server returns no
 * list. After that, a Handler tick every 10 seconds asks listtimestamp for entries newer than
 * mLoadTime, with listsingletimestamp as its fallback. Each successful load appends to
 * ConsultOnlineAdapter and moves mLoadTime forward. Polling runs only while mIsForeground and
 * mIsVisibleToUser are both true: onResume and onPause flip the first, the back button clears the
 * second, and setAutoRefresh starts or cancels ticks to match. A successful add triggers an
 * immediate timestamp poll so the posted text shows up.
 */
package com.vellanex.Ucare.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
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

public class MyConsultOnlineActivity extends Activity implements
		View.OnClickListener {

	private static final int STATE_RETRY = 1;
	/**
	 * Delay between poll ticks: 10 * 1000 = 10 000 ms.
	 */
	private static final long RETRY_TIME = 10 * 1000;
	private ConsultOnlineAdapter mAdapter;
	private TextView mCenterText;
	private Button mBtnSend;
	private ImageButton mBtnLeft;
	private EditText mText;
	private ListView mListView;
	/**
	 * Set while an add request is in flight, so addMessage ignores further taps until mAddHandler
	 * answers.
	 */
	private boolean isSending = false;
	/**
	 * Theme id sent with every request; init reads it with getIntExtra, so it is 0 when the extra
	 * is missing or not stored as an int.
	 */
	private int mThemeId;
	private String mTitle;
	private String title;
	private String themeId;
	/**
	 * Epoch milliseconds of the addtime of the last recorded entry; it stays 0 until a load
	 * succeeds and is the cutoff sent with every timestamp query.
	 */
	private long mLoadTime;
	/**
	 * setAutoRefresh queues a tick only when both of these flags are true.
	 */
	private boolean mIsForeground = true;
	public boolean mIsVisibleToUser = true;

	/**
	 * Queues one STATE_RETRY message after RETRY_TIME when the screen is in the foreground and
	 * visible; otherwise it drops every pending tick, which is what stops the loop in
	 * handleMessage. Each call while visible adds another delayed message, and handleMessage
	 * clears the extras when it runs.
	 */
	public void setAutoRefresh() {
		if (mIsForeground && mIsVisibleToUser) {
			mHandler.sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
		} else {
			mHandler.removeMessages(STATE_RETRY);
		}
	}

	/**
	 * Answers the single full load that loadList issues from init.
	 */
	private ProtocalScheduler.Handler<list.Response> mListHandler = new ProtocalScheduler.Handler<list.Response>() {

		@Override
		protected void onSuccess(list.Response response) {
			// A null list makes the handler fall back to the single-entry query. Polling needs
			// no answer: onResume has queued its first tick.
			if (response.LIST.OnlineConsultationDetail == null) {
				loadSingle();
			} else {
				int size = response.LIST.OnlineConsultationDetail.size();
				if (size > 0) {
					mAdapter.addData(response.LIST.OnlineConsultationDetail);
					mAdapter.notifyDataSetChanged();
					// Jumps to the last row so the newest message is in view.
					mListView.setSelection(mListView.getCount() - 1);
					// mLoadTime takes the addtime of element 0 of the returned list, converted to
					// epoch milliseconds.
					mLoadTime = response.LIST.OnlineConsultationDetail.get(0).addtime
							.getTime();
				}
				// Queues a tick even when the list is empty, if the screen is still shown.
				setAutoRefresh();
			}
		}

		// Loads the theme's single entry, answered by mSingleHandler; this request carries no
		// timestamp.
		private void loadSingle() {
			Log.i("taozui", "id = " + mThemeId);
			listsingle.Request request = new listsingle.Request();
			listsingle.send(TokenMaintainer.getArchiveId(), mThemeId, request,
					mSingleHandler);
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Log.i("taozui", "fail " + response.msg);
			// Only shows the error; the first load is not retried here.
			showToast(response, MyConsultOnlineActivity.this);

		}

	};

	private ProtocalScheduler.Handler<listsingle.Response> mSingleHandler = new ProtocalScheduler.Handler<listsingle.Response>() {

		@Override
		protected void onSuccess(listsingle.Response response) {
			// Appends only when an entry came back with non-empty content, so a blank entry leaves
			// both the list and mLoadTime unchanged.
			if (response.LIST.OnlineConsultationDetail != null
					&& !TextUtils
							.isEmpty(response.LIST.OnlineConsultationDetail.content)) {
				// Wraps the one entry in a list because the adapter's addData takes a list.
				mAdapter.addData(addData(response));
				mAdapter.notifyDataSetChanged();
				mLoadTime = response.LIST.OnlineConsultationDetail.addtime
						.getTime();
			}

		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Log.i("taozui", "fail " + response.msg);
			showToast(response, MyConsultOnlineActivity.this);

		}

	};
	// Periodically polls for messages newer than mLoadTime
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_RETRY:
				// Clears any extra ticks queued by repeated setAutoRefresh calls, so only the one
				// queued below stays pending.
				mHandler.removeMessages(STATE_RETRY);
				loadListTime();
				// The loop does not check the flags itself; it continues until setAutoRefresh
				// removes the STATE_RETRY messages.
				sendEmptyMessageDelayed(STATE_RETRY, RETRY_TIME);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Answers each poll from loadListTime, including the one sent after a successful add.
	 */
	private ProtocalScheduler.Handler<listtimestamp.Response> mListTimeHander = new ProtocalScheduler.Handler<listtimestamp.Response>() {

		@Override
		protected void onSuccess(listtimestamp.Response response) {
			if (response.LIST.OnlineConsultationDetail == null) {
				// With no list, asks for the single entry newer than the same mLoadTime.
				loadListSingleTime();
			} else {
				int size = response.LIST.OnlineConsultationDetail.size();
				// An empty list changes nothing; handleMessage has already queued the next tick.
				if (size > 0) {
					mAdapter.addData(response.LIST.OnlineConsultationDetail);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					mLoadTime = response.LIST.OnlineConsultationDetail.get(0).addtime
							.getTime();
				}
			}
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Log.i("taozui", "fail " + response.msg);
			// Re-queues a tick after a failure while the screen is shown. This one is merged with
			// the tick queued in handleMessage.
			setAutoRefresh();
		};
	};

	/**
	 * Answers the single-entry fallback of a poll.
	 */
	private ProtocalScheduler.Handler<listsingletimestamp.Response> mSingleListTimeHandler = new ProtocalScheduler.Handler<listsingletimestamp.Response>() {

		@Override
		protected void onSuccess(listsingletimestamp.Response response) {
			if (response.LIST.OnlineConsultationDetail != null
					&& !TextUtils
							.isEmpty(response.LIST.OnlineConsultationDetail.content)) {
				mAdapter.addData(addData(response));
				mAdapter.notifyDataSetChanged();
				// Scrolls smoothly so the last row sits at the top edge, with an offset of 0.
				mListView.smoothScrollToPositionFromTop(
						mListView.getCount() - 1, 0);
				mLoadTime = response.LIST.OnlineConsultationDetail.addtime
						.getTime();
			}

		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			// Re-queues a tick while the screen is shown; a success queues none because
			// handleMessage already has.
			setAutoRefresh();
		}

	};

	private ProtocalScheduler.Handler<add.Response> mAddHandler = new ProtocalScheduler.Handler<add.Response>() {

		@Override
		protected void onSuccess(add.Response response) {
			// Clearing the flag first re-enables sending even if the refresh below fails.
			isSending = false;
			// The input is emptied only on success, so a failed post keeps its text for another
			// tap.
			mText.setText("");
			// Fetches entries newer than mLoadTime at once instead of waiting for the next tick.
			loadListTime();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Log.i("taozui", "resonse = " + response.msg);
			isSending = false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_online);
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		themeId = intent.getStringExtra("themeId");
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
		if (mAdapter == null) {
			mAdapter = new ConsultOnlineAdapter(getApplicationContext());
		}
		mListView.setAdapter(mAdapter);
		// Starts the one full load; onResume starts polling separately.
		loadList();
	}

	/**
	 * Requests every entry of the theme for the current archive; the reply goes to mListHandler.
	 */
	private void loadList() {
		list.Request request = new list.Request();
		list.send(TokenMaintainer.getArchiveId(), mThemeId, request,
				mListHandler);
	}

	private List<WsObject.WsOnlineConsultationDetail> addData(
			listsingle.Response response) {
		List<WsObject.WsOnlineConsultationDetail> list = new ArrayList<WsObject.WsOnlineConsultationDetail>();
		list.add(response.LIST.OnlineConsultationDetail);
		return list;
	}

	private List<WsObject.WsOnlineConsultationDetail> addData(
			listtimestamp.Response response) {
		List<WsObject.WsOnlineConsultationDetail> list = new ArrayList<WsObject.WsOnlineConsultationDetail>();
		for (WsObject.WsOnlineConsultationDetail detail : response.LIST.OnlineConsultationDetail) {
			list.add(detail);
		}
		return list;
	}

	private List<WsObject.WsOnlineConsultationDetail> addData(
			listsingletimestamp.Response response) {
		List<WsObject.WsOnlineConsultationDetail> list = new ArrayList<WsObject.WsOnlineConsultationDetail>();
		list.add(response.LIST.OnlineConsultationDetail);
		return list;
	}

	private List<WsObject.WsOnlineConsultationDetail> addData(list.Response response) {
		List<WsObject.WsOnlineConsultationDetail> list = new ArrayList<WsObject.WsOnlineConsultationDetail>();
		for (WsObject.WsOnlineConsultationDetail detail : response.LIST.OnlineConsultationDetail) {
			list.add(detail);
		}
		return list;
	}

	/**
	 * Asks for entries newer than mLoadTime; while mLoadTime is still 0, the cutoff sent is 0.
	 */
	private void loadListTime() {
		listtimestamp.Request request = new listtimestamp.Request();
		listtimestamp.send(TokenMaintainer.getArchiveId(), mThemeId, mLoadTime,
				request, mListTimeHander);
	}

	/**
	 * The same query in its single-entry form, answered by mSingleListTimeHandler.
	 */
	private void loadListSingleTime() {
		listsingletimestamp.Request request = new listsingletimestamp.Request();
		listsingletimestamp.send(TokenMaintainer.getArchiveId(), mThemeId,
				mLoadTime, request, mSingleListTimeHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			addMessage();
			break;
		case R.id.back_button:
			// Clearing the visibility flag makes setAutoRefresh cancel pending ticks before
			// finish. The flag stays false, so no later setAutoRefresh call on this instance
			// queues another tick.
			mIsVisibleToUser = false;
			setAutoRefresh();
			finish();
			break;
		default:
			break;

		}
	}

	private void addMessage() {
		// Taps while a post is pending are dropped silently.
		if (!isSending) {
			// Empty input shows the null_message toast and sends nothing.
			if (TextUtils.isEmpty(mText.getText())) {
				Toast.makeText(this, R.string.null_message, Toast.LENGTH_SHORT)
						.show();
			} else {
				add.Request request = new add.Request();
				request.OnlineConsultationDetail.content = mText.getText()
						.toString();
				request.OnlineConsultationDetail.themeid = mThemeId;
				request.OnlineConsultationDetail.archiveId = TokenMaintainer
						.getArchiveId();
				add.send(TokenMaintainer.getArchiveId(), mThemeId, request,
						mAddHandler);
				// Set after send returns; mAddHandler clears it on both success and failure.
				isSending = true;
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// With mIsForeground false, setAutoRefresh removes pending ticks, so polling stops while
		// the screen is paused.
		mIsForeground = false;
		setAutoRefresh();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the foreground (re)starts polling unless the back button has left the screen.
		mIsForeground = true;
		setAutoRefresh();
		MobclickAgent.onResume(this);
	}

}
