/*
 * Pages through a list of health tips one at a time and lets the user favorite or unfavorite the
 * tip on screen. The static setDataList must be called before the activity starts, because init
 * builds the pager from mList and onCreate opens at mPosition. The previous and next buttons move
 * the pager. The favorite and unfavorite buttons send like or unlike requests, and isFinishLoad
 * lets only one request run at a time. The handlers update the stored tip's isfavorite and call
 * refreshButtonState, which fades the unfavorite button to match the tip on screen.
 */
package com.vellanex.Ucare.Hint;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Report.ReportActivity;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.like;
import com.vellanex.Ucare.protocal.api.core.tip.unlike;

import java.util.List;

public class HintDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Static so that setDataList can hand the list over before the activity exists; every instance
     * shares it, and it lasts beyond any one instance.
     */
    private static List<WsObject.WsHealthTip> mList; //tip列表
    /**
     * The page shown first; onCreate passes it to setCurrentItem.
     */
    private static int mPosition;   //tip位置
    private ViewPager mViewPager;  //tip滑动视图
    private Button mBtnPre, mBtnFavor, mBtnHate, mBtnNext;
    private ReportActivity mActivity;
    /**
     * Cleared when a like or unlike request is sent and set again in every handler callback, so
     * taps made while a request is running are ignored.
     */
    private boolean isFinishLoad = true; // 数据是否加载完成

    /**
     * The tip the last request was sent for; the handlers update this tip even if the user has
     * paged elsewhere in the meantime.
     */
    WsObject.WsHealthTip like_Response_tip;
    private ProtocalScheduler.Handler<like.Response> mLikeHandler = new ProtocalScheduler.Handler<like.Response>() {

        @Override
        protected void onSuccess(like.Response response) {
            isFinishLoad = true;
            Toast.makeText(HintDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            // Marks the local tip as favorited, so refreshButtonState can show the unfavorite
            // button without reloading.
            like_Response_tip.isfavorite = 1;
            refreshButtonState();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            isFinishLoad = true;
            Toast.makeText(HintDetailsActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
        }
    };

    private ProtocalScheduler.Handler<unlike.Response> mUnLikeHandler = new ProtocalScheduler.Handler<unlike.Response>() {

        @Override
        protected void onSuccess(unlike.Response response) {
            isFinishLoad = true;
            Toast.makeText(HintDetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
            like_Response_tip.isfavorite = 0;
            refreshButtonState();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            isFinishLoad = true;
            Toast.makeText(HintDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    };

    public static void setDataList(int position, List<WsObject.WsHealthTip> list) {
        mPosition = position;
        mList = list;
    }

    private void init() {


        ((TextView) findViewById(R.id.center_text)).setText(R.string.btn_favorite);

        Button back_btn = (Button) findViewById(R.id.back_button);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mBtnPre = (Button) findViewById(R.id.btn_hint_pre);
        mBtnFavor = (Button) findViewById(R.id.btn_hint_favorit);
        mBtnHate = (Button) findViewById(R.id.btn_hint_hate);
        mBtnNext = (Button) findViewById(R.id.btn_hint_next);
        mBtnPre.setOnClickListener(this);
        mBtnFavor.setOnClickListener(this);
        mBtnHate.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.setAdapter(new PagerAdapter() {

            // One slot per tip, sized once from mList when the adapter is created.
            View[] views = new View[mList.size()];

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                LayoutInflater inflater = LayoutInflater.from(HintDetailsActivity.this);
                // The root of this layout must be a HitContentView, because it is cast and given
                // the tip's data.
                views[position] = inflater.inflate(R.layout.activity_hint_content, null);
                HitContentView view = (HitContentView) views[position];
                container.addView(view);
                view.setDetailData(mList.get(position));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view and clears its slot, so the array holds only views for
                // pages the pager keeps alive.
                container.removeView(views[position]);
                views[position] = null;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as its key, so comparing identity
                // is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                // Brings the unfavorite button in line with the newly selected tip.
                refreshButtonState();
            }

        });

        refreshButtonState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
        init();
        // Runs after init, so the adapter exists; refreshButtonState runs again because the
        // current item may have changed.
        mViewPager.setCurrentItem(mPosition);
        refreshButtonState();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so any button click needs a non-empty mList.
        WsObject.WsHealthTip tip = mList.get(mViewPager.getCurrentItem());
        switch (v.getId()) {
            case R.id.btn_hint_pre:
                // ViewPager clamps indices that are out of range, so "previous" on the first page
                // or "next" on the last page leaves the pager where it is.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btn_hint_favorit:
                like(tip);

                break;
            case R.id.btn_hint_hate:
                unlike(tip);
                break;
            case R.id.btn_hint_next:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
        }
    }

    /**
     * Ignored while a request is running; the tip is remembered so the handler knows which one to
     * update.
     */
    private void like(WsObject.WsHealthTip tip) {
        if (isFinishLoad) {
            isFinishLoad = false;
            like_Response_tip = tip;
            like.send(TokenMaintainer.getArchiveId(), tip.id, new like.Request(), mLikeHandler);
        }
    }

    private void unlike(WsObject.WsHealthTip tip) {
        if (isFinishLoad) {
            isFinishLoad = false;
            like_Response_tip = tip;
            unlike.send(TokenMaintainer.getArchiveId(), tip.id, new unlike.Request(), mUnLikeHandler);
        }
    }

    public void refreshButtonState() {
        final WsObject.WsHealthTip tip = mList.get(mViewPager.getCurrentItem());
        // Despite its name, showHate is true when the button should end up hidden. With isfavorite
        // 0 and the button visible, it fades out; with a non-zero isfavorite and the button
        // hidden, it fades in.
        boolean showHate = tip.isfavorite == 0;
        // 收藏状态与取消按钮的可见性不一致时，淡入或淡出该按钮
        if (showHate == (mBtnHate.getVisibility() == View.VISIBLE)) {
            Animation anim;
            if (tip.isfavorite == 0) {
                anim = AnimationUtils.loadAnimation(HintDetailsActivity.this, android.R.anim.fade_out);
            } else {
                anim = AnimationUtils.loadAnimation(HintDetailsActivity.this, android.R.anim.fade_in);
            }
            mBtnHate.startAnimation(anim);
            // Made visible at the start in both directions so the fade can be seen; the button is
            // hidden only in onAnimationEnd.
            mBtnHate.setVisibility(View.VISIBLE);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    // Checks the tip captured when the fade began, so a fade-out ends with the
                    // button gone and a fade-in leaves it visible.
                    if (tip.isfavorite == 0) {
                        mBtnHate.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
