/*
 * Renders a health survey as radio groups or checkbox columns, prefilled from saved answers, and
 * sends the user's choices to the server. setLibrary parses the question library and stores the
 * saved survey map. initView builds one segment per question plus a send button, and it needs both
 * the view and setLibrary's data. Every answer change goes through onCheckedChanged into
 * mAnswerMap, keyed by question id. onClick turns that map into an updateInvestigation request and
 * copies each value back into the saved map, and on success the host MyRecordActivity returns to
 * the record fragment.
 */
package com.vellanex.Ucare.MyCenter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.HeadFragment;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.updateInvestigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InvestigationFragment extends HeadFragment implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * An isradio of 1 renders a radio group and any other value renders two columns of
	 * checkboxes.
	 */
	private class LibrarayItem {
		String text;
		int isradio;
		List<String> answer;
		int id;
	}
	
	/**
	 * Tag on each answer button that links it to its question id and its 1-based answer number.
	 */
	private class AnswerItem {
		int questionId;
		int answerId;
	}
	
	private List<WsObject.WsSurveyLibrary> mLibrary;
	private List<LibrarayItem> mDataItems;
	/**
	 * Maps a question id to its chosen 1-based answer numbers, held as strings; the list's
	 * toString form, for example [1, 3], is the value sent and later parsed back by
	 * analysisSurvey.
	 */
	private HashMap<Integer, List<String>> mAnswerMap = new HashMap<Integer, List<String>>();
	/**
	 * Saved answers by question id; onClick overwrites entries with what was sent, so a rebuild
	 * shows the new choices.
	 */
	private Map<Integer, WsObject.WsHealthArchiveSurvey> mCurrentSurveyMap;
	private LinearLayout mainView;
	private MyRecordActivity mActivity;
	
	private ProtocalScheduler.Handler<updateInvestigation.Response> mHandler = new ProtocalScheduler.Handler<updateInvestigation.Response>() {
		
		@Override
		protected void onSuccess(updateInvestigation.Response response) {
			Toast.makeText(mActivity, "更新成功", Toast.LENGTH_SHORT).show();
			mActivity.launchmMyRecordFragment();
		}
		
		@Override
		protected void onFailed(WsObject.WsResult response) {
			showToast(response, getActivity());
		}
	};
	
	public void setLibrary(List<WsObject.WsSurveyLibrary> library,
			Map<Integer, WsObject.WsHealthArchiveSurvey> survey) {
		mLibrary = library;
		mCurrentSurveyMap = survey;
		// Cleared before the rebuild, so the prefill in initView seeds it again with the new saved
		// answers only.
		mAnswerMap.clear();
		analysisLibray();
		// Before onCreateView there is no view to fill; onCreateView calls initView itself, which
		// iterates mDataItems, so setLibrary must have run before then.
		if( mainView != null ) {
			initView();
		}
	}
	
	private void analysisLibray() {
		mDataItems = new ArrayList<InvestigationFragment.LibrarayItem>();
		for(WsObject.WsSurveyLibrary library : mLibrary) {
			LibrarayItem item = new LibrarayItem();
			item.text = library.namesecond;
			item.isradio = library.isradio;
			item.answer = analysisAnswer(library.value);
			item.id = library.id;
			mDataItems.add(item);
		}
	}
	
	// Strips quotes and braces from the option string and splits it on commas
	private List<String> analysisAnswer(String answer) {
		List<String> list = null; 
		if( answer == null ) return list;
		Log.i("survey_debug", answer);
		answer = answer.replaceAll("\"", "");
		answer = answer.replaceAll("\\{", "");
		answer = answer.replaceAll("\\}", "");
		String[] answers = answer.split(",");
		list = new ArrayList<String>();
		for(String s : answers) {
			list.add(s);
		}
		return list;
	}
	
	/**
	 * Parses a saved value such as "[1, 3]": the outer brackets are cut off, spaces are removed
	 * and the rest is split into [1, 3]. Any exception, including a null survey for an unanswered
	 * question or a non-numeric entry, stops parsing and returns what was collected so far, often
	 * an empty list.
	 */
	private List<Integer> analysisSurvey(WsObject.WsHealthArchiveSurvey survey) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			String value = survey.value;
			value = value.substring(1, value.length()-1);
			value = value.replace(" ", "");
			String[] entities = value.split(",");
			System.out.println(entities[0]);
			for(String entity : entities) {
				list.add(Integer.valueOf(entity));
			}
		} catch (Exception e) {}
		return list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MyRecordActivity) getActivity();
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitle(view);
		mainView = (LinearLayout) view.findViewById(R.id.content);
		initView();
		return view;
	}
	
	private void initTitle(View view) {
		mBtnRight.setVisibility(View.GONE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mCenterText.setText(getText(R.string.center_report_questionary));
	}
	
	@Override
	protected void leftBtnClicked() {
		mActivity.launchmMyRecordFragment();
	}

	@Override
	protected void rightBtnClicked() {
		
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.investigation_fragment, null);
	}

	private void initView() {
		mainView.removeAllViews();
		for(LibrarayItem item : mDataItems) {
			
			// A question with no saved entry gets an empty list, so it starts with nothing
			// selected.
			List<Integer> surveyValue = analysisSurvey(mCurrentSurveyMap.get(item.id));
			
			View segmentView = LayoutInflater.from(getActivity()).inflate(R.layout.investigation_fragment_segment, null);
			
			TextView title = (TextView) segmentView.findViewById(R.id.segment_title);
			title.setText(item.text);
			
			LinearLayout content = (LinearLayout) segmentView.findViewById(R.id.segment_content);
			if( item.isradio == 1 ) {
				content.addView(getRadioGroup(item.answer, item.id, surveyValue));
			} else {
				content.addView(getLinearLayout(item.answer, item.id, surveyValue));
			}
			
			mainView.addView(segmentView);
		}
		
		Button btnSend = new Button(getActivity());
		btnSend.setBackgroundResource(R.drawable.button_r_selector);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		btnLp.rightMargin = 20;
		btnLp.bottomMargin = 20;
		btnSend.setLayoutParams(btnLp);
		btnSend.setPadding(25, 10, 25, 10);
		btnSend.setText(getText(R.string.consult_send));
		btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18sp));
		btnSend.setTextColor(Color.WHITE);
		// The fragment is the listener, and onClick picks out this button by its "send" tag.
		btnSend.setOnClickListener(this);
		btnSend.setTag("send");
		mainView.addView(btnSend);
	}
	
	private RadioGroup getRadioGroup(List<String> list, int id, List<Integer> surveyValue) {
		RadioGroup radioGroup = new RadioGroup(getActivity());
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		for(int i=0; i<list.size(); i++) {
			RadioButton radio = new RadioButton(getActivity());
			AnswerItem item = new AnswerItem();
			item.answerId = i+1;
			item.questionId = id;
			// View id is a fixed base plus the 1-based answer number
			radio.setId(20140114+i+1);
			radio.setTag(item);
			radio.setText(list.get(i));
			radio.setTextColor(Color.BLACK);
			radio.setOnCheckedChangeListener(this);
			radio.setButtonDrawable(R.drawable.checkbox_selector);
			radio.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left), 0, 
					getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right), 0);
			radioGroup.addView(radio);
		}
		
		// Only the first saved value counts for a radio question; for example, saved answer 2
		// checks the view id base + 2, the second button. Checking it fires onCheckedChanged,
		// which seeds mAnswerMap.
		if( surveyValue.size() > 0 ) {
			radioGroup.check(surveyValue.get(0)+20140114);
		}
		
		return radioGroup;
	}
	
	private LinearLayout getLinearLayout(List<String> list, int id, List<Integer> surveyValue) {
		LinearLayout left = new LinearLayout(getActivity());
		left.setOrientation(LinearLayout.VERTICAL);
		LinearLayout right = new LinearLayout(getActivity());
		right.setOrientation(LinearLayout.VERTICAL);
		// The loop index advances twice per pass, so options alternate between columns: five
		// options put 1, 3 and 5 on the left and 2 and 4 on the right.
		for(int i=0; i<list.size(); i++) {
			CheckBox lcb = createCheckBox(i, id, list.get(i));
			left.addView(lcb);
			if( surveyValue.contains(i+1) ) {
				// setChecked runs the listener set in createCheckBox, so each prefilled choice
				// enters mAnswerMap as if it had been tapped.
				lcb.setChecked(true);
			}
			i++;
			// With an odd number of options, the last one has no right-hand partner, so the loop
			// stops here.
			if( i >= list.size() ) break;
			CheckBox rcb = createCheckBox(i, id, list.get(i));
			right.addView(rcb);
			if( surveyValue.contains(i+1) ) {
				rcb.setChecked(true);
			}
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Equal weight splits the row width evenly between the two columns.
		lp.weight = 1;
		left.setLayoutParams(lp);
		right.setLayoutParams(lp);
		
		LinearLayout linear = new LinearLayout(getActivity());
		linear.addView(left);
		linear.addView(right);
		
		return linear;
	}
	
	private CheckBox createCheckBox(int index, int id, String txt) {
		CheckBox cb = new CheckBox(getActivity());
		AnswerItem item = new AnswerItem();
		item.answerId = index+1;
		item.questionId = id;
		cb.setTag(item);
		cb.setTextColor(Color.BLACK);
		cb.setText(txt);
		cb.setOnCheckedChangeListener(this);
		cb.setButtonDrawable(R.drawable.checkbox_selector);
		cb.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left), 0, 
				getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right), 0);
		return cb;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AnswerItem item = (AnswerItem) buttonView.getTag();
		String answerId = Integer.toString(item.answerId);
		Integer questionId = item.questionId;
		List<String> list = mAnswerMap.get(questionId);
		if( list != null ) {
			// Checking a radio button replaces the question's answer; an uncheck is ignored,
			// because the newly checked sibling has already replaced it.
			if( buttonView instanceof RadioButton ) {
				if( isChecked ) {
					list.clear();
					list.add(answerId);
				}
			} else if( buttonView instanceof CheckBox ) {
				if( isChecked ) {
					list.add(answerId);
				} else {
					// Removes by string value, not by index; unchecking every box leaves an empty
					// list, which is still sent.
					list.remove(answerId);
				}
			}
		} else if( isChecked ) {
			list = new ArrayList<String>();
			list.add(answerId);
			mAnswerMap.put(questionId, list);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String tag = (String) v.getTag();
		if( tag != null && tag.equals("send") ) {
			Log.i("survey_debug", "map size = "+mAnswerMap.size());
			Set<Integer> set = mAnswerMap.keySet();
			
			// If nothing has been answered, no request is sent.
			if( set.size() == 0 ) return;
			
			updateInvestigation.Request request = new updateInvestigation.Request();
			request.HealthArchive.HealthArchiveSurvey = new ArrayList<WsObject.WsHealthArchiveSurvey>();
			for(Integer key : set) {
				Log.i("survey_debug", "key = "+key+" "+mAnswerMap.get(key).toString());
				WsObject.WsHealthArchiveSurvey survey = new WsObject.WsHealthArchiveSurvey();
				survey.archiveId = TokenMaintainer.getArchiveId();
				survey.surveylibraryid = key;
				// ArrayList.toString gives the bracketed form, for example [2, 4], that
				// analysisSurvey reads back when the view is rebuilt.
				survey.value = mAnswerMap.get(key).toString();
				request.HealthArchive.HealthArchiveSurvey.add(survey);
				mCurrentSurveyMap.put(key, survey);
			}
			updateInvestigation.send(TokenMaintainer.getArchiveId(), request, mHandler);
		}
	}
}
