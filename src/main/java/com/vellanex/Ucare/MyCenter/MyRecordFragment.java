/*
 * Edits the member's basic health-archive record and lists survey categories beneath it.
 * onCreateView binds the views and fires two requests. getbyid fills the form and collects the
 * member's existing survey answers by library id. The investigation request loads the survey
 * library, grouped by namefirst, into the adapter, and onResume repeats that request. Submit
 * checks the name and sends an update built from the form. Tapping a category passes its group and
 * the answer map to the host activity's investigation fragment. Replies arrive through three
 * handler fields.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.getbyid;
import com.vellanex.Ucare.protocal.api.core.member.investigation;
import com.vellanex.Ucare.protocal.api.core.member.update;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set by casting getActivity in onCreateView, so this fragment only works inside
     * MyRecordActivity.
     */
    private MyRecordActivity mThisActivity = null;
    private EditText mName;
    private EditText mCulture;
    private EditText mWork;
    private EditText mBirth;
    private RadioButton mSexMale;
    private RadioButton mSexFemale;
    private RadioButton mMarriageMarried;
    private RadioButton mMarriageSingle;
    private RadioButton mMarriageDivorce;
    private EditText mNation;
    private Button mSubmit;
    private ListView mListView;
    private InvestigationAdapter mAdapter;
    /**
     * Keyed by surveylibraryid and filled from getbyid replies. The same map object is handed to
     * the investigation fragment on each category tap.
     */
    private Map<Integer, WsObject.WsHealthArchiveSurvey> mWsHealthArchiveSurvey = new HashMap<Integer, WsObject.WsHealthArchiveSurvey>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_myrecord, container, false);
        mThisActivity = (MyRecordActivity) getActivity();
        initTitle(view);
        init(view);
        // The two requests are independent, and their replies may arrive in either order.
        loadData();
        getInvestigationData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getInvestigationData();
    }

    private void loadData() {
        int archiveid = TokenMaintainer.getArchiveId();
        getbyid.Request request = new getbyid.Request();
        getbyid.send(archiveid, request, mGetHandler);
    }

    private ProtocalScheduler.Handler<update.Response> mPostHandler = new ProtocalScheduler.Handler<update.Response>() {

        @Override
        protected void onSuccess(update.Response response) {
            Toast.makeText(mThisActivity, "更新成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response, getActivity());
        }
    };

    private ProtocalScheduler.Handler<getbyid.Response> mGetHandler = new ProtocalScheduler.Handler<getbyid.Response>() {

        @Override
        protected void onSuccess(getbyid.Response response) {
            // Only the response is null-checked; HealthArchive is used as if always present.
            if (response != null) {
                setBasicInfo(response);
                List<WsObject.WsHealthArchiveSurvey> surveys = response.HealthArchive.HealthArchiveSurvey;
                if (surveys != null) {
                    for (WsObject.WsHealthArchiveSurvey survey : surveys) {
                        // A survey repeating an earlier surveylibraryid replaces the earlier
                        // entry.
                        mWsHealthArchiveSurvey.put(survey.surveylibraryid, survey);
                    }
                }
            }
        }

        // Failures of the record load are ignored, so the form stays as it was.
        @Override
        protected void onFailed(WsObject.WsResult response) {
        }
    };

    private ProtocalScheduler.Handler<investigation.Response> mInvestigationHandler = new ProtocalScheduler.Handler<investigation.Response>() {
        @Override
        protected void onSuccess(investigation.Response response) {
            if (response != null) {
                if (response.LIST.SurveyLibrary != null) {
                    Log.i("investlog", "get invest size = " + response.LIST.SurveyLibrary.length);
                    // The height is recomputed after notifyDataSetChanged so it matches the new
                    // rows.
                    mAdapter.setData(addLibrayData(response));
                    mAdapter.notifyDataSetChanged();
                    setListViewHeight(mListView);
                }
            }
        }

        @Override
        protected void onFailed(WsObject.WsResult response) {
            showToast(response, getActivity());
        }

    };

    private void init(View view) {
        mName = (EditText) view.findViewById(R.id.name);
        mCulture = (EditText) view.findViewById(R.id.culture);
        mNation = (EditText) view.findViewById(R.id.nation);

        mBirth = (EditText) view.findViewById(R.id.birth);
        mBirth.setOnClickListener(this);

        mWork = (EditText) view.findViewById(R.id.work);

        mSexMale = (RadioButton) view.findViewById(R.id.sex_male);
        mSexFemale = (RadioButton) view.findViewById(R.id.sex_female);
        mMarriageMarried = (RadioButton) view.findViewById(R.id.married);
        mMarriageSingle = (RadioButton) view.findViewById(R.id.single);
        mMarriageDivorce = (RadioButton) view.findViewById(R.id.divorce);

        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.listview);
        // The adapter gets the application context, not the activity.
        mAdapter = new InvestigationAdapter(mThisActivity.getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Groups libraries by namefirst, keeping response order inside each group; for example,
     * entries with namefirst A, A, B become {A: [first, second], B: [third]}. HashMap does not
     * keep key order.
     */
    private HashMap<String, List<WsObject.WsSurveyLibrary>> addLibrayData(investigation.Response response) {
        HashMap<String, List<WsObject.WsSurveyLibrary>> map = new HashMap<String, List<WsObject.WsSurveyLibrary>>();
        for (WsObject.WsSurveyLibrary libray : response.LIST.SurveyLibrary) {
            if (map.containsKey(libray.namefirst)) {
                List<WsObject.WsSurveyLibrary> librayList = map.get(libray.namefirst);
                librayList.add(libray);
            } else {
                List<WsObject.WsSurveyLibrary> librayList = new ArrayList<WsObject.WsSurveyLibrary>();
                librayList.add(libray);
                map.put(libray.namefirst, librayList);
            }
        }
        return map;
    }

    private void setBasicInfo(getbyid.Response response) {
        mName.setText(response.HealthArchive.username);
        mCulture.setText(response.HealthArchive.education);
        mWork.setText(response.HealthArchive.profession);
        // A gender of 1 checks male and any other non-null value checks female; null leaves both
        // unchecked.
        if (response.HealthArchive.gender != null) {
            int gender = response.HealthArchive.gender;
            if (gender == 1) {
                mSexMale.setChecked(true);
            } else {
                mSexFemale.setChecked(true);
            }
        }
        // postData parses this text back with java.sql.Date.valueOf, which needs the
        // yyyy-[m]m-[d]d form, so HealthDateUtils' short format must match it.
        mBirth.setText(HealthDateUtils.getStringDateShort(response.HealthArchive.birthday.getTime()));
        if (response.HealthArchive.marital != null) {
            // Case 2 falls through to a default that only breaks; values outside 0 to 2 leave all
            // marriage buttons as they were.
            switch (response.HealthArchive.marital) {
                case 0:
                    mMarriageSingle.setChecked(true);
                    break;
                case 1:
                    mMarriageMarried.setChecked(true);
                    break;
                case 2:
                    mMarriageDivorce.setChecked(true);
                default:
                    break;
            }
        }
        mNation.setText(response.HealthArchive.nationality);

    }

    private void postData() {
        // The name is the only field checked; when it is empty, a toast is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(mName.getText())) {
            Toast.makeText(mThisActivity, "请填写名字", Toast.LENGTH_SHORT).show();
        } else {
            update.Request request = new update.Request();
            // valueOf throws IllegalArgumentException if the birth text is not in JDBC date form,
            // for example when it is empty.
            request.HealthArchive.birthday = java.sql.Date.valueOf(mBirth.getText().toString());
            request.HealthArchive.username = mName.getText().toString();
            request.HealthArchive.education = mCulture.getText().toString();
            request.HealthArchive.nationality = mNation.getText().toString();
            // marital: 0 single, 1 married, 2 divorced
            if (mMarriageSingle.isChecked()) {
                request.HealthArchive.marital = 0;
            }
            if (mMarriageMarried.isChecked()) {
                request.HealthArchive.marital = 1;
            }
            if (mMarriageDivorce.isChecked()) {
                request.HealthArchive.marital = 2;
            }
            // Gender is written back as 1 for male and 0 for female, matching how setBasicInfo
            // reads it; with neither checked, gender is not set here.
            if (mSexMale.isChecked()) {
                request.HealthArchive.gender = 1;
            }
            if (mSexFemale.isChecked()) {
                request.HealthArchive.gender = 0;
            }
            request.HealthArchive.profession = mWork.getText().toString();
            update.send(TokenMaintainer.getArchiveId(), request, mPostHandler);
        }
    }

    private void getInvestigationData() {
        investigation.Request request = new investigation.Request();
        // Unlike getbyid and update, this request carries no archive id.
        investigation.send(request, mInvestigationHandler);
    }

    private void initTitle(View view) {
        TextView tv = (TextView) view.findViewById(R.id.center_text);
        tv.setText(R.string.mycenter_record);
        ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThisActivity.launchCenterView();
            }
        });
    }

    /**
     * Fixes the list height to the sum of every row's measured height plus dividers, so all rows
     * show without the list scrolling. For example, 3 rows of 100 px with 2 px dividers give 300 +
     * 2 × 2 = 304.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birth:
                // The Time starts at now so the dialog opens on today. onDateSet writes the picked
                // date into the same object, and both Time and DatePicker use 0-based months, so
                // no offset is needed.
                final Time time = new Time();
                time.setToNow();
                DatePickerDialog dialog = new DatePickerDialog(mThisActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        time.year = year;
                        time.month = monthOfYear;
                        time.monthDay = dayOfMonth;
                        mBirth.setText(HealthDateUtils.getStringDateShort(time.toMillis(true)));
                    }
                }
                        , time.year, time.month, time.monthDay);
                dialog.show();
                break;
            case R.id.submit:
                postData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is cast to its group key, and that key's list from the adapter's map is
        // what opens in the investigation fragment.
        String key = (String) mAdapter.getItem(position);
        List<WsObject.WsSurveyLibrary> library = mAdapter.getData().get(key);
        mThisActivity.launchInvestigationFragment(library, mWsHealthArchiveSurvey);
    }

}
