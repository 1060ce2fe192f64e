/*
 * Hosts the record fragment and the investigation fragment in one container and shows one at a
 * time. addFragmentIntoFM hides the current fragment, then either adds the given fragment or shows
 * it again, and records it as current. The launch methods create each fragment once and reuse it
 * afterwards. Across recreation, the fragments are saved and restored through MyCenterActivity's
 * helpers under the keys "current", "record" and "investigation". When saved state exists,
 * onCreate restores instead of launching.
 */
package com.vellanex.Ucare.MyCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;
import java.util.Map;

public class MyRecordActivity extends FragmentActivity {
    private static final String TAG = "MyCenterActivity";
    /**
     * Null until the first launch; whichever fragment this holds is the one hidden on the next
     * switch.
     */
    private Fragment mCurrentFragment = null;
    private static final int CONTAINER = R.id.container;
    private FragmentManager mFragmentManager;
    private MyRecordFragment mMyRecordFragment = null;
    private InvestigationFragment mInvestigationFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycenter);
        PushAgent.getInstance(this).onAppStart();
        // After a restore, the fragment manager brings back the fragments itself, so none is added
        // again here: the fields take them back, and all but the current one are hidden again (the
        // manager restores none hidden).
        if (findViewById(R.id.container) != null) {
            if (savedInstanceState != null) {
                // The current fragment is read first because both restoreFragment calls take it to
                // decide which restored fragment stays visible.
                mCurrentFragment = getFM().getFragment(savedInstanceState, "current");
                FragmentTransaction ft = getFM().beginTransaction();
                mMyRecordFragment = (MyRecordFragment) MyCenterActivity.restoreFragment(getFM(), ft, savedInstanceState, "record", mCurrentFragment);
                mInvestigationFragment = (InvestigationFragment) MyCenterActivity.restoreFragment(getFM(), ft, savedInstanceState, "investigation", mCurrentFragment);
                ft.commit();
                return;
            }
            launchmMyRecordFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or restore returns the wrong
        // fragments.
        MyCenterActivity.saveFragment(getFM(), outState, "current", mCurrentFragment);
        MyCenterActivity.saveFragment(getFM(), outState, "record", mMyRecordFragment);
        MyCenterActivity.saveFragment(getFM(), outState, "investigation", mInvestigationFragment);
    }

    private FragmentManager getFM() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    /**
     * isNew must be true only for a fragment not yet added; the launch methods decide it by
     * whether they just created the fragment.
     */
    private void addFragmentIntoFM(Fragment frg, boolean isNew) {
        FragmentTransaction ft = getFM().beginTransaction();
        // If frg is already the current fragment, the hide and the show go into the same
        // transaction in order, so it ends up visible.
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        if (isNew) {
            ft.add(CONTAINER, frg);
            ft.commit();
        } else {
            ft.show(frg);
            ft.commit();
        }
        // mCurrentFragment is updated at once, even though the committed transaction runs later on
        // the main thread.
        mCurrentFragment = frg;
    }

    public void launchCenterView() {
        finish();
    }

    public void launchmMyRecordFragment() {

        if (mMyRecordFragment == null) {
            mMyRecordFragment = new MyRecordFragment();
            addFragmentIntoFM(mMyRecordFragment, true);
        } else {
            addFragmentIntoFM(mMyRecordFragment, false);
        }
    }

    /**
     * setLibrary runs on both paths so a reused fragment gets the latest data. On the new path it
     * runs before the commit, so the data is in place before the fragment's views are built.
     */
    public void launchInvestigationFragment(List<WsObject.WsSurveyLibrary> library,
            Map<Integer, WsObject.WsHealthArchiveSurvey> survey) {
        if (mInvestigationFragment == null) {
            mInvestigationFragment = new InvestigationFragment();
            mInvestigationFragment.setLibrary(library, survey);
            addFragmentIntoFM(mInvestigationFragment, true);
        } else {
            mInvestigationFragment.setLibrary(library, survey);
            addFragmentIntoFM(mInvestigationFragment, false);
        }
    }

    @Override
    public void onBackPressed() {
        // No transaction here is put on the back stack, so Back leaves the activity rather than
        // returning to the record fragment.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 友盟
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 友盟
    }
}
