/*
 * Hosts the personal-center screens as fragments in one container and shows one at a time. Each
 * launch method creates its fragment on first use and adds it, or shows the existing instance,
 * through addFragmentIntoFM. That method hides whichever fragment was current and records the new
 * one. onSaveInstanceState stores every created fragment, plus the current one, under fixed keys,
 * and onCreate reads them back under the same keys. ProtocalScheduler.myCenterOpen is set for the
 * activity's lifetime, and device linking goes to a separate activity instead of a fragment.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Report.ReportActivity;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.List;
import java.util.Map;

public class MyCenterActivity extends FragmentActivity {

	private static final String TAG = "MyCenterActivity";
	
	/**
	 * 内容区域ID
	 */
	private static final int CONTAINER = R.id.container;
	
	private ReportActivity mReportFragment;
	
	private InvestigationFragment mInvestigationFragment;

	/**
	 * 绑定设备结果码
	 */
	private static final int RESULTE_CODE_LINK = 1;
	
	private FragmentManager mFragmentManager;

	private Fragment mCurrentFragment = null;

	private MyCenterFragment mMyCenterFragment = null;
	private MyAccountFrament mMyAccountFrament = null;
	private ChangePwdFrament mChangePwdFrament = null;
	private MyRecordFragment mMyRecordFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "============>>> MyCenterActivity");
		setContentView(R.layout.activity_mycenter);
		PushAgent.getInstance(this).onAppStart();  //友盟Push
        // Raised here and cleared in onDestroy, so myCenterOpen is true for exactly the lifetime of
        // this activity.
        ProtocalScheduler.myCenterOpen = true;
		
		// When the layout has no container view, the whole setup is skipped and every fragment
		// field stays null.
		if (findViewById(CONTAINER) != null) {

			// don't do any work, since the app
			// is being restored from saved state: the fragment manager brings the fragments back,
			// none hidden, so the fields take them back and all but the current one are hidden.
			if (savedInstanceState != null) {
				// The current fragment is read first because restoreFragment compares each
				// restored fragment against it to decide what to hide. A key that was never saved
				// gives null, so that field stays unset and its launch method will create a fresh
				// fragment later.
				mCurrentFragment = getFM().getFragment(savedInstanceState, "current");
				FragmentTransaction ft = getFM().beginTransaction();
				mMyCenterFragment = (MyCenterFragment) restoreFragment(getFM(), ft, savedInstanceState, "center", mCurrentFragment);
				mMyAccountFrament = (MyAccountFrament) restoreFragment(getFM(), ft, savedInstanceState, "account", mCurrentFragment);
				mChangePwdFrament = (ChangePwdFrament) restoreFragment(getFM(), ft, savedInstanceState, "changepwd", mCurrentFragment);
				mMyRecordFragment = (MyRecordFragment) restoreFragment(getFM(), ft, savedInstanceState, "record", mCurrentFragment);
				mInvestigationFragment = (InvestigationFragment) restoreFragment(getFM(), ft, savedInstanceState, "investigation", mCurrentFragment);
				// A single commit applies all the hides together.
				ft.commit();
				return;
			}

			launchCenterView();
		}
	}


	/** The fragment saved under key, hidden unless it is current; null if none was saved. Also MyRecordActivity's. */
	static Fragment restoreFragment(FragmentManager fm, FragmentTransaction ft, Bundle state, String key, Fragment current) {
		Fragment frg = fm.getFragment(state, key);
		if (frg != null && frg != current) {
			ft.hide(frg);
		}
		return frg;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// saveFragment skips null fields, so a screen that was never opened writes no key and
		// comes back as null in onCreate. The key strings here must match the ones read in
		// onCreate.
		saveFragment(getFM(), outState, "current", mCurrentFragment);
		saveFragment(getFM(), outState, "center", mMyCenterFragment);
		saveFragment(getFM(), outState, "account", mMyAccountFrament);
		saveFragment(getFM(), outState, "changepwd", mChangePwdFrament);
		saveFragment(getFM(), outState, "record", mMyRecordFragment);
		saveFragment(getFM(), outState, "investigation", mInvestigationFragment);
	}

	/**
	 * Stores a reference that getFragment can resolve later with the same key. A null fragment
	 * writes nothing.
	 */
	static void saveFragment(FragmentManager fm, Bundle outState, String key, Fragment frg) {
		if (frg != null) {
			fm.putFragment(outState, key, frg);
		}
	}

	/**
	 * Looks up the support fragment manager once and caches it.
	 */
	private FragmentManager getFM() {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		return mFragmentManager;
	}

	/**
	 * With isNew true, frg is added to CONTAINER; with false it is only shown, so false is for a
	 * fragment already added. The previous fragment is hidden rather than removed, so its view and
	 * state stay alive behind the new one.
	 */
	private void addFragmentIntoFM(Fragment frg, boolean isNew) {

		FragmentTransaction ft = getFM().beginTransaction();

		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}

		if (isNew == true) {
			ft.add(CONTAINER, frg);
			ft.commit();
		} else {
			ft.show(frg);
			ft.commit();
		}
		// The transaction runs asynchronously after commit, so mCurrentFragment names the fragment
		// that will be visible once it executes.
		mCurrentFragment = frg;
	}

	/**
	 * For example, the first call creates MyCenterFragment and adds it. Any later call just shows
	 * that same instance again and hides the current one.
	 */
	public void launchCenterView() {
		if (mMyCenterFragment == null) {
			mMyCenterFragment = new MyCenterFragment();
			addFragmentIntoFM(mMyCenterFragment, true);
		} else {

			addFragmentIntoFM(mMyCenterFragment, false);
		}
	}
	
	public void launchmMyAccountFrament() {
		if (mMyAccountFrament == null) {
			mMyAccountFrament = new MyAccountFrament();
			addFragmentIntoFM(mMyAccountFrament, true);
		} else {

			addFragmentIntoFM(mMyAccountFrament, false);
		}
	}
	
    public void launchChangePwdFrament() {
		if (mChangePwdFrament == null) {
			mChangePwdFrament = new ChangePwdFrament();
			addFragmentIntoFM(mChangePwdFrament, true);
		} else {

			addFragmentIntoFM(mChangePwdFrament, false);
		}
	}
    
    /**
     * Unlike the other launch methods, this one starts LinkDeviceActivity for a result with
     * request code RESULTE_CODE_LINK (1) instead of swapping a fragment.
     */
    public void launchmMyDeviceFragment() {
		Intent intent = new Intent(this, LinkDeviceActivity.class);
		startActivityForResult(intent, RESULTE_CODE_LINK);
	}
    
	public void launchmMyRecordFragment() {
		if (mMyRecordFragment == null) {
			mMyRecordFragment = new MyRecordFragment();
			addFragmentIntoFM(mMyRecordFragment, true);
		} else {

			addFragmentIntoFM(mMyRecordFragment, false);
		}
	}
	
	public void launchReportFragment(WsObject.WsHealthShare wsHealthShare) {
	}

	/**
	 * setLibrary runs on both the new and the reused path, so the fragment always gets the latest
	 * survey library and the answers (keyed by Integer) before it is shown.
	 */
	public void launchInvestigationFragment(List<WsObject.WsSurveyLibrary> library, Map<Integer,WsObject.WsHealthArchiveSurvey> answer) {
		if (mInvestigationFragment == null) {
			mInvestigationFragment = new InvestigationFragment();
			mInvestigationFragment.setLibrary(library,answer);
			addFragmentIntoFM(mInvestigationFragment, true);
		} else {
			mInvestigationFragment.setLibrary(library, answer);
			addFragmentIntoFM(mInvestigationFragment, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProtocalScheduler.myCenterOpen = false;
	}


	/**
	 * Reports this screen to Umeng and VellanexAnalyze each time the activity comes to the front;
	 * MobclickAgent.onResume is paired with onPause below.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this,"MyCenterActivity");
	    VellanexAnalyze.postAction("MyCenterActivity");
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
		
}
