// Stand-in for the "lee" pull-to-refresh library: a layout holding the refreshable view.
// A drag down at its top or up at its end calls the listener; so does doPullRefreshing.
// It draws no header or footer.
package com.vellanex.Ucare.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullDownRefreshing;
	private boolean mPullUpRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view shows its first item from the top. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its last item to the end. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	/** After the delay, refreshes as if pulled down (the listener set by then is called). */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// smoothScroll is ignored and no header is shown; the library first scrolls its header
		// into view, smoothly or at once as asked, and then refreshes.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDown();
			}
		}, delayMillis);
	}

	/**
	 * Only clears the flag here, while the library also hides its header when a refresh completes.
	 */
	public void onPullDownRefreshComplete() {
		mPullDownRefreshing = false;
	}

	public void onPullUpRefreshComplete() {
		mPullUpRefreshing = false;
	}

	private void startPullDown() {
		mPullDownRefreshing = true;
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startPullUp() {
		mPullUpRefreshing = true;
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** Takes over a drag that pulls past the list's top or end. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			return (dy > mTouchSlop && isReadyForPullDown())
					|| (dy < -mTouchSlop && isReadyForPullUp());
		}
		return false;
	}

	/** A pull of four touch slops, let go, refreshes unless a refresh of that end is running. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			if (dy > 4 * mTouchSlop && !mPullDownRefreshing) {
				startPullDown();
			} else if (dy < -4 * mTouchSlop && !mPullUpRefreshing) {
				startPullUp();
			}
		}
		return true;
	}
}
