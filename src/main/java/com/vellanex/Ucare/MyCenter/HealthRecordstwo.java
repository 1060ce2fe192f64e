/*
 * Loads every section of the health-archive questionnaire for the current archive id from the
 * server, then lets the user answer and submit it. onCreate inflates the layout into rootView
 * without showing it and calls loadData. When loadDataFilesThree succeeds, mhandler passes the
 * response to addData. addData builds a title row per section and a segment per question group
 * beneath it, adds send and skip buttons, and only then calls setContentView. onCheckedChanged
 * records answers in mAnswerMap for single-choice groups and in mAnswerMap2 for multi-choice ones.
 * onClick either turns them into a comma-separated checkid for sendFilesThree or closes the
 * screen.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.WsObject.WsRegistrationHealthArchivesOne;
import com.vellanex.Ucare.protocal.WsObject.WsRegistrationHealthArchivesOneThree;
import com.vellanex.Ucare.protocal.WsObject.WsRegistrationHealthArchivesOneTwo;
import com.vellanex.Ucare.protocal.WsObject.WsSendRegistrationHealthArchives1;
import com.vellanex.Ucare.protocal.api.core.registrations.loadDataFilesThree;
import com.vellanex.Ucare.protocal.api.core.registrations.sendFilesThree;
import com.vellanex.Ucare.protocal.api.core.registrations.sendFilesThree.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HealthRecordstwo extends Activity implements OnCheckedChangeListener, OnClickListener {
	private LinearLayout mainView;
	private int mcustomerid;
	private View rootView;
	/**
	 * Reassigned for every group in addData, so it ends up pointing at the last group's body.
	 */
	private LinearLayout content;
	/**
	 * Maps a single-choice group id to its chosen option id, with at most one answer per group.
	 */
	private HashMap<Integer, Integer> mAnswerMap = new HashMap<Integer, Integer>();
	/**
	 * Keyed by option id, with the group id as the value, for multi-choice groups. Only the keys
	 * are sent.
	 */
	private HashMap<Integer, Integer> mAnswerMap2 = new HashMap<Integer, Integer>();
	private ImageButton back_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// The layout is inflated detached and becomes the content view only at the end of addData.
		// Until the load succeeds nothing from it is shown, so views must be looked up on rootView
		// rather than through findViewById.
		rootView = LayoutInflater.from(HealthRecordstwo.this).inflate(R.layout.activity_registration_three, null);
		mainView = (LinearLayout) rootView.findViewById(R.id.content);
		loadData();
	}

	private void loadData() {
		loadDataFilesThree.Request  request = new loadDataFilesThree.Request();
		// The archive id from TokenMaintainer selects whose questionnaire is loaded. The reply
		// arrives in mhandler.
		loadDataFilesThree.send(TokenMaintainer.getArchiveId(),request, mhandler);
	}
	private ProtocalScheduler.Handler<loadDataFilesThree.Response> mhandler = new ProtocalScheduler.Handler<loadDataFilesThree.Response>() {
		@Override
		protected void onSuccess(loadDataFilesThree.Response response) {
			HealthRecordstwo.this.addData(response);
		}
		// On failure only a toast appears. addData never runs, so the screen stays without this
		// layout and the load is not retried.
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(HealthRecordstwo.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		};
	};
	private void addData(loadDataFilesThree.Response response) {
		back_button=(ImageButton)rootView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// Holds one entry per section. Each section gets a header segment, followed by one segment
		// for each of its question groups.
		List<WsRegistrationHealthArchivesOne> list = response.wsTree4.list;
		for (int i = 0; i < list.size(); i++) {
			WsRegistrationHealthArchivesOne section = list.get(i);
			List<WsRegistrationHealthArchivesOneTwo> first = section.first;
			
			// 标题
			View segment = 	LayoutInflater.from(HealthRecordstwo.this).inflate(
					R.layout.investigation_fragment_segment, null);
			// The shared segment layout doubles as a section header: the title block is shown and
			// the content block hidden, so only the section name appears.
			LinearLayout ly_title = (LinearLayout) segment.findViewById(R.id.ly_title);
			ly_title.setVisibility(View.VISIBLE);
			LinearLayout ly_content = (LinearLayout) segment.findViewById(R.id.ly_content);
			ly_content.setVisibility(View.GONE);
			TextView tv_first_name = (TextView)segment.findViewById(R.id.tv_first_name);
			tv_first_name.setText(section.name);
			mainView.addView(segment);
			
			for (int x = 0; x < first.size(); x++) {
				View segment2 = LayoutInflater.from(HealthRecordstwo.this).inflate(
						R.layout.investigation_fragment_segment, null);
				WsRegistrationHealthArchivesOneTwo group = first
						.get(x);
				List<WsRegistrationHealthArchivesOneThree> second = group.second;
				TextView title = (TextView) segment2.findViewById(R.id.segment_title);
				title.setText(group.name);
				content = (LinearLayout) segment2.findViewById(R.id.segment_content);
				// Multiple-choice groups get checkboxes from getLinearLayout, and the others get a
				// single RadioGroup.
				if (group.multiple) {
					content.addView(getLinearLayout(second, group));
				} else {
					content.addView(getRadioGroup(second, group));
				}
				mainView.addView(segment2);
			}
		}
		LinearLayout linearbutton = new LinearLayout(this);
		linearbutton.setPadding(0, getResources().getDimensionPixelSize(R.dimen.button_padding_top), 0, getResources().getDimensionPixelSize(R.dimen.button_padding_btm));

		Button btnSendright = new Button(this);
		// onClick sends only for this id together with the "send" tag below.
		btnSendright.setId(333);
		btnSendright.setBackgroundResource(R.drawable.button_r_selector);
		LinearLayout.LayoutParams btnLpright = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLpright.weight = 1;
		btnLpright.rightMargin = 20;
		btnLpright.bottomMargin = 20;
		btnSendright.setLayoutParams(btnLpright);
		btnSendright.setPadding(25, 10, 25, 10);
		btnSendright.setText(getText(R.string.consult_send));
		btnSendright.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18sp));
		btnSendright.setTextColor(Color.WHITE);
		btnSendright.setOnClickListener(this);
		btnSendright.setTag("send");
		linearbutton.addView(btnSendright);

		Button btnSendlift = new Button(this);
		// onClick maps the id 444 to closing the screen. This button's "send" tag is never
		// consulted, because the tag is only checked under 333.
		btnSendlift.setId(444);
		btnSendlift.setBackgroundResource(R.drawable.button_r_selector);
		LinearLayout.LayoutParams btnLpleft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLpleft.weight = 1;
		btnLpleft.leftMargin = 20;
		btnLpleft.bottomMargin = 20;
		btnSendlift.setLayoutParams(btnLpleft);
		btnSendlift.setPadding(25, 10, 25, 10);
		btnSendlift.setText(getText(R.string.consult_pass));
		btnSendlift.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18sp));
		btnSendlift.setTextColor(Color.WHITE);
		btnSendlift.setOnClickListener(this);
		btnSendlift.setTag("send");
		linearbutton.addView(btnSendlift);
		mainView.addView(linearbutton);
		// Runs only now, after every section, group and button has been added to rootView.
		setContentView(rootView);
	}
	/**
	 * Builds a row of two weighted vertical columns that split the width evenly. Each option's
	 * checkbox comes from createCheckBox and is stacked in order.
	 */
	private LinearLayout getLinearLayout(List<WsRegistrationHealthArchivesOneThree> second, WsRegistrationHealthArchivesOneTwo group) {
		LinearLayout left = new LinearLayout(this);
		left.setOrientation(LinearLayout.VERTICAL);
		LinearLayout right = new LinearLayout(this);
		right.setOrientation(LinearLayout.VERTICAL);
		// 选项全部放在左栏，右栏留空
		for (int i = 0; i < second.size(); i++) {
			WsRegistrationHealthArchivesOneThree option = second
					.get(i);
			CheckBox lcb = createCheckBox(i, option.id, option, group);
			left.addView(lcb);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		left.setLayoutParams(params);
		right.setLayoutParams(params);
		LinearLayout linear = new LinearLayout(this);
		linear.addView(left);
		linear.addView(right);
		return linear;
	}
	/**
	 * Tags the box with an AnswerItem holding the group id and the option id, which
	 * onCheckedChanged reads back.
	 */
	private CheckBox createCheckBox(int index, int id, WsRegistrationHealthArchivesOneThree option, WsRegistrationHealthArchivesOneTwo group) {
		CheckBox cb = new CheckBox(this);
		AnswerItem item = new AnswerItem();
		item.questionId = group.id;
		item.answerId = id;
		cb.setTag(item);
		cb.setTextColor(Color.WHITE);
		cb.setText(option.name);
		cb.setOnCheckedChangeListener(this);
		// The listener is set first, so a box that arrives checked is recorded in mAnswerMap2
		// while building. An unchecked one fires nothing.
		cb.setChecked(option.checked);
		cb.setButtonDrawable(R.drawable.checkbox2_selector);
		cb.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
		return cb;
	}
	private RadioGroup getRadioGroup(List<WsRegistrationHealthArchivesOneThree> second, WsRegistrationHealthArchivesOneTwo group) {
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < second.size(); i++) {
			WsRegistrationHealthArchivesOneThree option = second
					.get(i);
			RadioButton radio = new RadioButton(this);
			AnswerItem item = new AnswerItem();
			item.questionId = group.id;
			item.answerId = option.id;
			// RadioGroup tracks its checked child by view id. Positions give ids 20141209,
			// 20141210 and so on within each group.
			radio.setId(20141208+i+1);
			radio.setTag(item);
			radio.setText(option.name);
			radio.setTextSize(15);
			radio.setTextColor(Color.WHITE);
			radio.setOnCheckedChangeListener(this);
			// With the listener already attached, a preselected option becomes the group's entry
			// in mAnswerMap here.
			radio.setChecked(option.checked);
			radio.setButtonDrawable(R.drawable.checkbox_selector);
			radio.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
			radioGroup.addView(radio);
		}
		return radioGroup;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AnswerItem item = (AnswerItem) buttonView.getTag();
		Integer questionId = item.questionId;
		Integer answerId = item.answerId;
		Integer value = mAnswerMap.get(questionId);
		if (buttonView instanceof RadioButton) {
			if (isChecked) {
				if (value != null) {
					mAnswerMap.remove(questionId);
					mAnswerMap.put(questionId, answerId);
				} else {
					mAnswerMap.put(questionId, answerId);
				}
			}
		} else if (buttonView instanceof CheckBox) {
			if (isChecked) {
				mAnswerMap2.put(answerId, questionId);
			} else {
				mAnswerMap2.remove(answerId);
			}
		}
	}
	/**
	 * questionId holds the group (OneTwo) id and answerId holds the option (OneThree) id.
	 */
	private class AnswerItem {
		int answerId;
		int questionId;
	}
    @Override
    public void onClick(View v) {
        // Id 333 submits the answers, and 444 closes the screen without sending anything.
        switch (v.getId()) {
            case 333:
                String tags = (String) v.getTag();
                if (tags !=null && tags.equals("send")) {
                	Set<Integer> questionIds = mAnswerMap.keySet();
                	Set<Integer> questionIds2 = mAnswerMap2.keySet();
                    // If nothing was chosen, only a toast is shown and no request is made.
                    if (questionIds.size() == 0 && questionIds2.size() == 0) {
        				Toast.makeText(HealthRecordstwo.this, "选项不能为空", Toast.LENGTH_SHORT).show();
        			} else {
        				Request request = new Request();
        				request.Submit = new WsSendRegistrationHealthArchives1();
        				WsSendRegistrationHealthArchives1 survey = new WsSendRegistrationHealthArchives1();
        				survey.customerid=TokenMaintainer.getArchiveId();
        				// Single-choice answers come first. The first one starts checkid, and
        				// later ones are prefixed with a comma. After that checkid is never empty,
        				// so the length test always passes.
        				for (Integer questionId : questionIds) {
        					Integer answerId = mAnswerMap.get(questionId);
        					if (survey.checkid==null) {
        						survey.checkid="" + answerId;
        					}else {
        						if (survey.checkid.length()>0) {
        							survey.checkid+=","+answerId;
        						}
        					}
        				}
        				// The keys of mAnswerMap2 are option ids, so this loop appends the ticked
        				// checkbox options. For example, mAnswerMap {3=8, 4=11} and mAnswerMap2
        				// {20=6} give "8,11,20" or "11,8,20", because HashMap iteration order is
        				// not guaranteed.
        				for (Integer questionId : questionIds2) {
        					if (survey.checkid==null) {
        						survey.checkid="" + questionId;
        					} else {
        						survey.checkid+=","+questionId;
        					}
        				}
    					// Replaces the object assigned to request.Submit earlier with the filled
    					// survey.
    					request.Submit = survey;
        				// The reply arrives in msend, and the screen stays open until it reports
        				// success.
        				sendFilesThree.send(request, msend);
        			}
                }
                break;
            case 444:
                HealthRecordstwo.this.finish();
            break;
        }
    }
    /**
     * Closes the screen on success. On failure it only shows a toast, so the answers remain and
     * send can be pressed again.
     */
    private ProtocalScheduler.Handler<sendFilesThree.Response> msend = new ProtocalScheduler.Handler<sendFilesThree.Response>() {
		@Override
		protected void onSuccess(sendFilesThree.Response response) {
			Toast.makeText(HealthRecordstwo.this, "提交成功", Toast.LENGTH_SHORT).show();
			HealthRecordstwo.this.finish();
		}
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(HealthRecordstwo.this, "提交失败", Toast.LENGTH_SHORT).show();
		};
	};
}
