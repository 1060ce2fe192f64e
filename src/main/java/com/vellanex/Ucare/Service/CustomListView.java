/*
 * Detects a pull-down gesture on a list without drawing any header for it. onTouchEvent records
 * the y at which a drag first finds the list at its top. On release, it compares the distance
 * travelled with a fifth of the view's height. mRefreshing blocks further callbacks until the
 * owner calls onRefreshComplete. Every event is still passed to ListView, so normal scrolling and
 * item taps keep working.
 */
package com.vellanex.Ucare.Service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-down refresh: a downward drag that starts at the top of the list calls
 * onRefresh; onRefreshComplete allows the next one.
 */
public class CustomListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    /**
     * A value of -1 means no start has been recorded. Any value of 0 or more is the y at which a
     * drag from the top began.
     */
    private float mStartY = -1;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    private boolean atTop() {
        // The list counts as at its top when the first item is showing and has not scrolled above
        // the top padding. An empty list also counts as at its top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list still counts once the list scrolls back to its top,
                // measured from that point.
                if (mStartY < 0 && atTop()) {
                    mStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // a drag of a fifth of the list's height counts as a pull
                if (mStartY >= 0 && ev.getY() - mStartY > getHeight() / 5f
                        && !mRefreshing && mRefreshListener != null) {
                    // For example, a list 1000 px tall needs the finger released more than 200 px
                    // below the recorded start.
                    mRefreshing = true;
                    mRefreshListener.onRefresh();
                }
                mStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
