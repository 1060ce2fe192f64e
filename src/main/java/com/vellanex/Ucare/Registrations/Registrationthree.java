/*
 * Builds a health questionnaire screen from server data and submits the chosen options. onCreate
 * sets the layout and calls loadData, and the response handler passes the result to addData.
 * addData turns each group into a header row and each question into either a checkbox list
 * (multiple answers) or a radio group (one answer), then appends two buttons. Every option view
 * carries an AnswerItem tag and reports to onCheckedChanged, which keeps radio answers in
 * mAnswerMap and checkbox answers in mAnswerMap2. onClick on the send button joins both maps into
 * one comma separated id string and posts it; a successful send, or the other button, opens
 * PortalActivity.
 */
package com.vellanex.Ucare.Registrations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.loadDataFilesThree;
import com.vellanex.Ucare.protocal.api.core.registrations.sendFilesThree;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Registrationthree extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Single-answer choices: question id mapped to the checked option id, so each question holds
	 * at most one entry.
	 */
	private HashMap<Integer, Integer> mAnswerMap = new HashMap<Integer, Integer>();
	/**
	 * Multiple-answer choices: option id mapped to its question id, so each checked box is its own
	 * entry and unchecking removes just that box.
	 */
	private HashMap<Integer, Integer> mAnswerMap2 = new HashMap<Integer, Integer>();
	/**
	 * Points at the segment_content container of the question most recently built in addData; it
	 * is overwritten for each question.
	 */
	private LinearLayout content;
	/**
	 * Read from the launching intent with a default of 0; the submitted customer id comes from
	 * TokenMaintainer instead.
	 */
	private int mcustomerid;
	private LinearLayout mainView;
	private ImageButton back_button;
	/**
	 * Load handler: a successful questionnaire response is rendered by addData; on failure only a
	 * toast is shown and no questions are built.
	 */
	private ProtocalScheduler.Handler<loadDataFilesThree.Response> mhandler = new ProtocalScheduler.Handler<loadDataFilesThree.Response>() {
		@Override
		protected void onSuccess(loadDataFilesThree.Response response) {
			addData(response);
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationthree.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Submit handler: on success it opens PortalActivity and finishes, so going back does not
	 * return to the questionnaire; on failure the answers stay in place for another try.
	 */
	private ProtocalScheduler.Handler<sendFilesThree.Response> msend = new ProtocalScheduler.Handler<sendFilesThree.Response>() {
		@Override
		protected void onSuccess(sendFilesThree.Response response) {
			Toast.makeText(Registrationthree.this, "提交成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Registrationthree.this,
					PortalActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(Registrationthree.this, "提交失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_three);
		PushAgent.getInstance(this).onAppStart();
		mainView = (LinearLayout) this.findViewById(R.id.content);
		mcustomerid = getIntent().getIntExtra("customerid", 0);
		back_button = (ImageButton) this.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Requests the questionnaire once per creation; the views are built only when mhandler
		// receives the response.
		loadData();
	}

	/**
	 * Walks the two-level tree in response.wsTree4. Each group adds one segment showing only its
	 * title row, followed by one segment per question whose content area gets checkboxes when
	 * two.multiple is true and a radio group otherwise. With 2 groups of 3 questions each,
	 * mainView gains 2 + 6 segments and then the button row.
	 */
	private void addData(loadDataFilesThree.Response response) {

		List<WsObject.WsRegistrationHealthArchivesOne> list = response.wsTree4.list;
		for (int i = 0; i < list.size(); i++) {
			WsObject.WsRegistrationHealthArchivesOne one = list.get(i);
			List<WsObject.WsRegistrationHealthArchivesOneTwo> first = one.first;
			View segment = LayoutInflater.from(this).inflate(
					R.layout.investigation_fragment_segment,
					null);
			LinearLayout ly_title = (LinearLayout) segment
					.findViewById(R.id.ly_title);
			// Group header segment: show the title row and hide the content area, so only the
			// group name appears.
			ly_title.setVisibility(View.VISIBLE);
			LinearLayout ly_content = (LinearLayout) segment
					.findViewById(R.id.ly_content);
			ly_content.setVisibility(View.GONE);
			TextView tv_first_name = (TextView) segment
					.findViewById(R.id.tv_first_name);
			tv_first_name.setText(one.name);
			mainView.addView(segment);
			for (int x = 0; x < first.size(); x++) {
				View segment2 = LayoutInflater.from(this).inflate(
						R.layout.investigation_fragment_segment,
						null);
				WsObject.WsRegistrationHealthArchivesOneTwo two = first.get(x);
				List<WsObject.WsRegistrationHealthArchivesOneThree> second = two.second;
				TextView title = (TextView) segment2
						.findViewById(R.id.segment_title);
				title.setText(two.name);
				content = (LinearLayout) segment2
						.findViewById(R.id.segment_content);
				if (two.multiple) {
					content.addView(getLinearLayout(second, two));
				} else {
					content.addView(getRadioGroup(second, two));
				}
				mainView.addView(segment2);
			}
		}
		
		// Button row appended after all questions; both buttons take weight 1 so they share the
		// row width.
		LinearLayout linearbutton=new LinearLayout(this);
		Button btnSendright = new Button(this);
		// onClick dispatches on this fixed id, so it must stay 333 for the submit path.
		btnSendright.setId(333);
		btnSendright.setBackgroundResource(R.drawable.button_r_selector);
		LinearLayout.LayoutParams btnLpright = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLpright.weight = 1;
		btnLpright.rightMargin = 20;
		btnLpright.bottomMargin = 20;
		btnSendright.setLayoutParams(btnLpright);
		btnSendright.setPadding(25, 10, 25, 10);
		btnSendright.setText(getText(R.string.consult_send));
		btnSendright.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_size_18sp));
		btnSendright.setTextColor(Color.WHITE);
		btnSendright.setOnClickListener(this);
		// onClick also requires this tag to equal "send" before it submits.
		btnSendright.setTag("send");
		linearbutton.addView(btnSendright);
		Button btnSendlift = new Button(this);
		// Id 444 makes onClick leave for PortalActivity without submitting; the tag is not checked
		// on that path.
		btnSendlift.setId(444);
		btnSendlift.setBackgroundResource(R.drawable.button_r_selector);
		LinearLayout.LayoutParams btnLpleft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLpleft.weight = 1;
		btnLpleft.leftMargin = 20;
		btnLpleft.bottomMargin = 20;
		btnSendlift.setLayoutParams(btnLpleft);
		btnSendlift.setPadding(25, 10, 25, 10);
		btnSendlift.setText(getText(R.string.consult_pass));
		btnSendlift.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_size_18sp));

		btnSendlift.setTextColor(Color.WHITE);
		btnSendlift.setOnClickListener(this);
		btnSendlift.setTag("send");
		linearbutton.addView(btnSendlift);
		mainView.addView(linearbutton);
	}

	/**
	 * Puts every option of a multiple-answer question as a checkbox in the left column. The right
	 * column gets no children but the same weight, so the two columns share the row width.
	 */
	private LinearLayout getLinearLayout(
			List<WsObject.WsRegistrationHealthArchivesOneThree> second,
			WsObject.WsRegistrationHealthArchivesOneTwo two) {
		LinearLayout left = new LinearLayout(this);
		left.setOrientation(LinearLayout.VERTICAL);
		LinearLayout right = new LinearLayout(this);
		right.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < second.size(); i++) {
			WsObject.WsRegistrationHealthArchivesOneThree three = second.get(i);
			CheckBox lcb = createCheckBox(i, three.id, three.name, two);
			left.addView(lcb);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		left.setLayoutParams(params);
		right.setLayoutParams(params);
		LinearLayout linear = new LinearLayout(this);
		linear.addView(left);
		linear.addView(right);
		return linear;
	}

	/**
	 * Builds one option checkbox wired to onCheckedChanged; its tag is the only link back to the
	 * question and option.
	 */
	private CheckBox createCheckBox(int index, int id, String txt,
			WsObject.WsRegistrationHealthArchivesOneTwo two) {
		CheckBox cb = new CheckBox(this);

		// questionId holds the question's id and answerId holds the option's id. onCheckedChanged
		// and onClick rely on this order.
		AnswerItem item = new AnswerItem();
		item.questionId = two.id;
		item.answerId = id;
		cb.setTag(item);
		cb.setTextColor(Color.WHITE);
		cb.setText(txt);
		cb.setOnCheckedChangeListener(this);
		cb.setButtonDrawable(R.drawable.checkbox2_selector);
		cb.setPadding(
				getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
				getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
				getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
				getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));

		return cb;
	}

	/**
	 * Builds a vertical RadioGroup with one button per option, each tagged with an AnswerItem like
	 * the checkboxes. Ids are base + i + 1, so option 0 gets 20141209 and option 2 gets 20141211.
	 * They are distinct inside one group, which RadioGroup needs to keep a single button checked,
	 * and the same ids recur in every group.
	 */
	private RadioGroup getRadioGroup(
			List<WsObject.WsRegistrationHealthArchivesOneThree> second,
			WsObject.WsRegistrationHealthArchivesOneTwo two) {
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < second.size(); i++) {
			WsObject.WsRegistrationHealthArchivesOneThree three = second.get(i);
			RadioButton radio = new RadioButton(this);
			AnswerItem item = new AnswerItem();
			item.questionId = two.id;
			item.answerId = three.id;
			radio.setId(20141208 + i + 1);
			radio.setTag(item);
			radio.setText(three.name);
			radio.setTextSize(15);
			radio.setTextColor(Color.WHITE);
			radio.setOnCheckedChangeListener(this);

			radio.setButtonDrawable(R.drawable.checkbox_selector);
			radio.setPadding(
					getResources()
							.getDimensionPixelSize(R.dimen.checkbox_padding_left),
					getResources()
							.getDimensionPixelSize(R.dimen.checkbox_padding_top),
					getResources().getDimensionPixelSize(
							R.dimen.checkbox_padding_right),
					getResources().getDimensionPixelSize(
							R.dimen.checkbox_padding_btm));

			radioGroup.addView(radio);
		}
		return radioGroup;
	}

	/**
	 * Tag object carried by every option view: the question the option belongs to and the option's
	 * own id.
	 */
	private class AnswerItem {
		int questionId;
		int answerId;
	}

	private void loadData() {
		// ProtocalScheduler gets the application context before the request is sent.
		ProtocalScheduler
				.setContext(getApplicationContext());
		loadDataFilesThree.send(0, new loadDataFilesThree.Request(), mhandler);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The cast requires every view using this listener to carry an AnswerItem tag.
		AnswerItem item = (AnswerItem) button.getTag();
		Integer questionId = item.questionId;
		Integer answerId = item.answerId;
		Integer value = mAnswerMap.get(questionId);
		// Uncheck events from radios are ignored. When the user switches option, the newly checked
		// button's put replaces the old value: question 5 moving from option 12 to 13 leaves 5→13.
		if (button instanceof RadioButton) {
			if (isChecked) {
				if (value != null) {
					// Removing before putting gives the same result as a plain put; either way the
					// question keeps only the latest option.
					mAnswerMap.remove(questionId);
					mAnswerMap.put(questionId, answerId);
				} else {
					mAnswerMap.put(questionId, answerId);
				}
			}
		} else if (button instanceof CheckBox) {
			if (isChecked) {
				mAnswerMap2.put(answerId, questionId);
			} else {
				mAnswerMap2.remove(answerId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 333:
			String tag = (String) v.getTag();
			if (tag != null) {
				if (tag.equals("send")) {
					// Submission needs at least one answer in either map; otherwise a toast asks
					// for a selection and nothing is sent.
					Set<Integer> keys = mAnswerMap.keySet();
					Set<Integer> keys2 = mAnswerMap2.keySet();
					if (keys.size() == 0 && keys2.size() == 0) {
						Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
					} else {
						sendFilesThree.Request request = new sendFilesThree.Request();
						request.Submit = new WsObject.WsSendRegistrationHealthArchives1();
						// The id string is built from radio answers first, then checked boxes,
						// each in HashMap iteration order. With mAnswerMap {5→12, 6→20} and
						// mAnswerMap2 {31→7} it becomes "12,20,31", or those ids in another order.
						WsObject.WsSendRegistrationHealthArchives1 survey = new WsObject.WsSendRegistrationHealthArchives1();
						survey.customerid = TokenMaintainer.getArchiveId();
						// selected option ids are sent as a comma separated list
						for (Integer key : keys) {
							Integer answerId = mAnswerMap.get(key);
							if (survey.checkid == null) {
								survey.checkid = "" + answerId;
							} else {
								if (survey.checkid.length() > 0) {
									survey.checkid += "," + answerId;
								}
							}
						}

						// Keys of mAnswerMap2 are the option ids, so the key itself is appended.
						for (Integer key : keys2) {
							if (survey.checkid == null) {
								survey.checkid = "" + key;
							} else {
								survey.checkid += "," + key;
							}
						}

						// This replaces the object assigned to request.Submit at the start of this
						// branch.
						request.Submit = survey;
						sendFilesThree.send(request, msend);
					}
				}
			}
			break;
		case 444:
			 // Second button: open the portal without sending any answers.
			 Intent intent=new Intent(Registrationthree.this,PortalActivity.class);
			 startActivity(intent);
			 finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired: onResume here and onPause below, plus an event
		// logged on each resume.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "lookActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
