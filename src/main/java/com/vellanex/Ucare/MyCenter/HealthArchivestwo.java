/*
 * Shows one section of a health-archive questionnaire passed in the launching Intent, and submits
 * the chosen answers. onCreate reads that section and the alllist extra. addData inflates one
 * segment per question group, using checkboxes or a radio group depending on the group's multiple
 * flag, and then appends a send button. Every check change goes through onCheckedChanged, which
 * keeps single-choice answers in mAnswerMap and multi-choice ones in mAnswerMap2. Pressing send
 * joins those answers and the alllist ids into one comma-separated checkid string, posts it
 * through sendFilesThree, and lets msend close the screen on success.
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
import com.vellanex.Ucare.protocal.api.core.registrations.sendFilesThree;
import com.vellanex.Ucare.protocal.api.core.registrations.sendFilesThree.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HealthArchivestwo extends Activity implements OnCheckedChangeListener,OnClickListener{

	private LinearLayout mainView;
	private LinearLayout content;
	/**
	 * Option ids read from the Intent, grouped as a list of lists. onClick appends every one of
	 * them to checkid after the answers picked here, so this extra has to be present by the time
	 * send is pressed.
	 */
	private List<ArrayList<Integer>> alllist;
	/**
	 * Maps a single-choice group id to its chosen option id, so each group holds at most one
	 * answer.
	 */
	private HashMap<Integer, Integer> mAnswerMap = new HashMap<Integer, Integer>();
	/**
	 * Keyed by option id, with the group id as the value, for multi-choice groups. Only the keys
	 * are read at submit time, and unticking a box removes exactly that option.
	 */
	private HashMap<Integer, Integer> mAnswerMap2 = new HashMap<Integer, Integer>();
	private ImageButton back_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_registration_three);
		mainView = (LinearLayout) findViewById(R.id.content);
		WsRegistrationHealthArchivesOne wsRegistrationHealthArchivesOne = (WsRegistrationHealthArchivesOne) this.getIntent().getSerializableExtra("wsRegistrationHealthArchivesOne");
		alllist = (List<ArrayList<Integer>>) this.getIntent().getSerializableExtra("alllist");
		// Without this extra, addData is skipped and the layout stays without questions, without a
		// send button and without a back listener.
		if (wsRegistrationHealthArchivesOne != null) {
			addData(wsRegistrationHealthArchivesOne);
		}
    }
	private void addData(WsRegistrationHealthArchivesOne response) {
		back_button=(ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		List<WsRegistrationHealthArchivesOneTwo> list = response.first;
		// Each group gets its own inflated segment, titled with group.name. The body comes from
		// getLinearLayout for multiple-choice groups or from getRadioGroup otherwise.
		for (int x = 0; x < list.size(); x++) {
			View segment2 = LayoutInflater.from(HealthArchivestwo.this).inflate(
					R.layout.investigation_fragment_segment, null);
			WsRegistrationHealthArchivesOneTwo group = list
					.get(x);
			List<WsRegistrationHealthArchivesOneThree> second = group.second;
			TextView title = (TextView) segment2.findViewById(R.id.segment_title);
			title.setText(group.name);
			// content is reassigned on every pass, so after the loop it refers only to the last
			// group's body.
			content = (LinearLayout) segment2.findViewById(R.id.segment_content);
			if (group.multiple) {
				content.addView(getLinearLayout(second, group));
			} else {
				content.addView(getRadioGroup(second, group));
			}
			mainView.addView(segment2);
		}
		LinearLayout linearbutton = new LinearLayout(this);
		linearbutton.setPadding(0, getResources().getDimensionPixelSize(R.dimen.button_padding_top), 0, getResources().getDimensionPixelSize(R.dimen.button_padding_btm));

		Button btnSendright = new Button(this);
		// onClick switches on the id 333 and also checks the "send" tag set below, so both must
		// stay in step with onClick.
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
		mainView.addView(linearbutton);
	}
	/**
	 * Builds a row of two vertical columns with weight 1 each, so they split the width evenly.
	 * Every option's checkbox comes from createCheckBox and is stacked in order.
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
	 * Tags the box with an AnswerItem so that onCheckedChanged can tell which group and which
	 * option it stands for.
	 */
	private CheckBox createCheckBox(int index, int id, WsRegistrationHealthArchivesOneThree option, WsRegistrationHealthArchivesOneTwo group) {
		CheckBox cb = new CheckBox(this);
		HealthArchivestwo.AnswerItem item = new HealthArchivestwo.AnswerItem();
		item.questionId = group.id;
		item.answerId = id;
		cb.setTag(item);
		cb.setTextColor(Color.WHITE);
		cb.setText(option.name);
		cb.setOnCheckedChangeListener(this);
		// The listener is attached before this call. An option that arrives already checked
		// therefore fires onCheckedChanged and lands in mAnswerMap2 while the screen is being
		// built. A false value fires nothing, because the box starts unchecked.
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
			HealthArchivestwo.AnswerItem item = new HealthArchivestwo.AnswerItem();
			item.questionId = group.id;
			item.answerId = option.id;
			// RadioGroup tracks its checked child by view id, so each button gets an id from its
			// position: the first option gets 20141209, the second 20141210, and so on.
			radio.setId(20141208+i+1);
			radio.setTag(item);
			radio.setText(option.name);
			radio.setTextSize(15);
			radio.setTextColor(Color.WHITE);
			radio.setOnCheckedChangeListener(this);
			// Because the listener is already set, a preselected option is recorded in mAnswerMap
			// as the group's answer here.
			radio.setChecked(option.checked);
			radio.setButtonDrawable(R.drawable.checkbox_selector);
			radio.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right), getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
			radioGroup.addView(radio);
		}
		return radioGroup;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HealthArchivestwo.AnswerItem item = (HealthArchivestwo.AnswerItem) buttonView.getTag();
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
		// The body runs only for the button with id 333 whose tag is "send".
		switch (v.getId()) {
		case 333:
			String tags = (String) v.getTag();
			if (tags !=null && tags.equals("send")) {
				Set<Integer> questionIds = mAnswerMap.keySet();
				Set<Integer> questionIds2  = mAnswerMap2.keySet();
				// When both maps are empty, only a toast is shown. Ids from alllist alone do not
				// count as an answer.
				if (questionIds.size() == 0 && questionIds2.size() == 0) {
					Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Request request = new Request();
					request.Submit = new WsSendRegistrationHealthArchives1();
					WsSendRegistrationHealthArchives1 survey = new WsSendRegistrationHealthArchives1();
					survey.customerid=TokenMaintainer.getArchiveId();
					// Single-choice answers come first. The first one starts checkid, and each
					// later one is prefixed with a comma. Once set, checkid is never empty, so the
					// length test always passes.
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
					// The keys of mAnswerMap2 are option ids, so despite the variable's name this
					// loop appends the ticked checkbox options.
					for (Integer questionId : questionIds2) {
						if (survey.checkid==null) {
							survey.checkid="" + questionId;
						} else {
							survey.checkid+=","+questionId;
						}
					}
					// Ids carried in alllist go last, and empty inner lists add nothing. For
					// example, mAnswerMap {5=12}, mAnswerMap2 {30=7, 31=7} and alllist [[1,2],[]]
					// give "12,30,31,1,2". Order within each map follows HashMap iteration and is
					// not guaranteed.
					for (int x=0;x<alllist.size();x++) {
						ArrayList<Integer> list = alllist.get(x);
						if (list.size()>0) {
							for (int y=0;y<list.size();y++) {
								Integer answerId = list.get(y);
								if (survey.checkid==null) {
									survey.checkid="" + answerId;
								} else {
									survey.checkid+=","+answerId;
								}
							}
						}
					}
					// Replaces the object assigned to request.Submit earlier with the filled
					// survey before sending.
					request.Submit = survey;
					sendFilesThree.send(request, msend);
				}
			}
			break;
		}
	}
	/**
	 * Closes the screen on success. On failure it only shows a toast, so the answers stay in place
	 * and send can be pressed again.
	 */
	private ProtocalScheduler.Handler<sendFilesThree.Response> msend = new ProtocalScheduler.Handler<sendFilesThree.Response>() {
		@Override
		protected void onSuccess(sendFilesThree.Response response) {
			Toast.makeText(HealthArchivestwo.this, "提交成功", Toast.LENGTH_SHORT).show();
			HealthArchivestwo.this.finish();
		}
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(HealthArchivestwo.this, "提交失败", Toast.LENGTH_SHORT).show();
		};
	};
}
