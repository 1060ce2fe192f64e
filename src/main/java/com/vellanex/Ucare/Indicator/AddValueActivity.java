/*
 * Lets the user enter one or two readings for the measurement type named by the "typecode" extra,
 * stamp them with a picked date and time, store them through MyUntilData.addValueByManual and then
 * upload them. The HealthObj list that MyUntilData.getTypeMeasurement holds for that type decides
 * whether one or two input rows are shown. The date and time buttons post messages to
 * pickerHandler, which opens the managed picker dialogs; their listeners write back into the date
 * and time fields that the submit handler reads to build the timestamp. Upload results come back
 * through uploadCallback to uploadhandle, which shows a retry alert on failure or closes the
 * screen on success.
 */
package com.vellanex.Ucare.Indicator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.Data.UploadMeasurment;
import com.vellanex.Ucare.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddValueActivity extends Activity {
	String TAG = "AddValueActivity";
	
	private ProgressDialog muploadDialog = null;
	private SimpleDateFormat mformatter = new SimpleDateFormat("yyyy-MM-dd");
	private String mStringtypecode = null;
	private String mStringName = null;
	private Button date_Button = null;
	private Button time_Button = null;
	private EditText value1_editText = null;
	private EditText value2_editText = null;
	/**
	 * HealthObj entries for the chosen type; entry 0 supplies the sign type name and the first
	 * value, and entry 1, when present, the second value.
	 */
	private List<Object> mListObj = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvalue);
		Bundle bundle = this.getIntent().getExtras();
		// Needs a launching intent with extras holding "typecode"; getExtras returns null when the
		// intent has no extras, and this line would then throw.
		mStringtypecode = bundle.getString("typecode");
		
		HashMap<String, List<Object>> dataList =  MyUntilData.getTypeMeasurement();
		// The list must exist and hold at least one entry, because index 0 is read with no check.
		mListObj = dataList.get(mStringtypecode);
		HealthObj healthObj = (HealthObj) mListObj.get(0);
		mStringName = healthObj.strSigntype;
		initTitle(mStringName);
		// Seeds the picker state with the current local date and time; Calendar.MONTH is
		// zero-based, which is what DatePickerDialog expects.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		date_Button = (Button) findViewById(R.id.date_Button);
		date_Button.setOnClickListener(new DateButtonOnClickListener());
		time_Button = (Button) findViewById(R.id.time_Button);
		// Seconds always show as 00 because only hours and minutes are picked and the stored
		// timestamp uses 0 seconds.
		time_Button.setText(String.format("%02d:%02d:00", mHour, mMinute));
		time_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The picker is opened through pickerHandler rather than by calling showDialog
				// here, so it appears when the main looper handles the message.
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				pickerHandler.sendMessage(msg);
			}
		});  
		
		
		Date date = new Date();   
		date_Button.setText(mformatter.format(date));
		TextView value1_textview = (TextView) findViewById(R.id.value1_textview);
		TextView value2_textview = (TextView) findViewById(R.id.value2_textview);
		
		LinearLayout linearlayoutValue2 = (LinearLayout) findViewById(R.id.linearlayoutValue2);
		
		value1_editText = (EditText) findViewById(R.id.value1_editText);
		value2_editText = (EditText) findViewById(R.id.value2_editText);
		
		// The list size picks the layout: one entry hides the second row's layout, two entries
		// fill both rows, and any other size keeps the labels set by initTitle.
		if(1 == mListObj.size())
		{
			HealthObj healthObj1 = (HealthObj) mListObj.get(0);
			String str = String.format(getResources().getString(R.string.add_value_1), healthObj1.strName);
			value1_textview.setText(str);
			value1_editText.setHint(getResources().getString(R.string.unit) + healthObj1.strUnit);
			
			linearlayoutValue2.setVisibility(View.GONE);
			value2_editText.setVisibility(View.VISIBLE);
		}
		else if(2 == mListObj.size())
		{
			HealthObj healthObj1 = (HealthObj) mListObj.get(0);
			String str = String.format(getResources().getString(R.string.add_value_1), healthObj1.strName);
			value1_textview.setText(str);
			value1_editText.setHint(getResources().getString(R.string.unit) + healthObj1.strUnit);
			
			HealthObj healthObj2 = (HealthObj) mListObj.get(1);
			str = String.format(getResources().getString(R.string.add_value_2), healthObj2.strName);
			linearlayoutValue2.setVisibility(View.VISIBLE);
			value2_textview.setText(str);
			value2_editText.setHint(getResources().getString(R.string.unit) + healthObj2.strUnit);
		}

		Button submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Proceeds when either field has text; the screen stays open after this toast.
				if(0 == value1_editText.getText().toString().length() && 0 == value2_editText.getText().toString().length())
				{
					Toast toast = Toast.makeText(AddValueActivity.this, getString(R.string.please_input_paremeter), Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					if(0 == date_Button.getText().length())
					{
						Toast toast = Toast.makeText(AddValueActivity.this, getString(R.string.please_input_paremeter), Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						// Builds the timestamp from the picker fields; this Date constructor takes
						// years since 1900 and a zero-based month, so mYear is offset by 1900 and
						// mMonth passes through unchanged.
						Date date = new Date(mYear - 1900, mMonth, mDay, mHour, mMinute, 0); 
						HealthObj healthObj1 = (HealthObj) mListObj.get(0);
						// Each non-empty field becomes its own record under its HealthObj's
						// strSigncode, and all records share the same name and timestamp.
						if(0 !=  value1_editText.getText().toString().length())
							MyUntilData.addValueByManual(value1_editText.getText().toString(), healthObj1.strSigncode, mStringName, date);
					
						// The second value is stored only while its field is visible and
						// non-empty; the second entry is read from the list only in that case.
						if(View.VISIBLE == value2_editText.getVisibility())
						{
							if(0 != value2_editText.getText().length())
							{
								HealthObj healthObj2 = (HealthObj) mListObj.get(1);
								MyUntilData.addValueByManual(value2_editText.getText().toString(), healthObj2.strSigncode, mStringName, date);
							}
						}
						// The result comes back through uploadCallback, which drops it once
						// onDestroy has cleared uploadhandle; the screen closes after a success.
						MyUntilData.uploadDataToserver(uploadCallback);
					}
				}
			}
	    });
		
		// Creates the progress dialog once and hides it at once, so uploadhandle and the retry
		// button can later show and dismiss this same instance.
		muploadDialog = ProgressDialog.show(AddValueActivity.this,
				getResources()
						.getString(R.string.upload_data),
				getResources().getString(
						R.string.uploading_data), true, true);
		muploadDialog.dismiss();
	}
	
	
	/**
	 * Sets the screen title and default labels for both value rows from the sign type name;
	 * onCreate then overwrites the row labels with per-entry names when the list has one or two
	 * entries.
	 */
	private void initTitle(String strName)
	{
		TextView title_textView = (TextView) findViewById(R.id.center_text);
		String strTitle = String.format(getResources().getString(R.string.add_value_title), strName);
		title_textView.setText(strTitle);
		
		TextView value1_textview = (TextView) findViewById(R.id.value1_textview);
		String strVTitle1 = String.format(getResources().getString(R.string.add_value_1), strName);
		value1_textview.setText(strVTitle1);
		
		TextView value2_textview = (TextView) findViewById(R.id.value2_textview);
		String strVTitle2 = String.format(getResources().getString(R.string.add_value_2), strName);
		value2_textview.setText(strVTitle2);
		
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
	    });

	}
	
	/**
	 * Ids for the activity-managed dialogs built in onCreateDialog; they are separate from the
	 * message codes below even though the numbers overlap.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 2;
	
	/**
	 * Message codes sent by the date and time button listeners.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 1;
	/**
	 * Current picker selection, with month zero-based as in Calendar; written by the two set
	 * listeners and read when the timestamp is built.
	 */
	private int mYear ;
	private int mMonth ;
	private int mDay;
	private int mHour ;
	private int mMinute ;
	
	class DateButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			pickerHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The framework calls this only the first time showDialog gets an id; an unknown id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this,
					mTimeSetListener, mHour, mMinute, true);
			break;			
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
			
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear,int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						// The label is built without zero padding and with the month shifted by
						// one; for example monthOfYear 2 and dayOfMonth 5 end in "-3-5".
						date_Button.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
			}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				 mHour = hourOfDay;
				 mMinute = minute;
				 time_Button.setText(String.format("%02d:%02d:00", mHour, mMinute));
			}
		};
		
	/**
	 * Maps SHOW_DATAPICK and SHOW_TIMEPICK to showDialog with the matching dialog id; other codes
	 * are ignored.
	 */
	Handler pickerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the handler cleared, uploadCallback drops any result that arrives after the screen
		// is destroyed.
		uploadhandle = null;
	}
	
	/**
	 * Turns the boolean result into message 1 or 0, so the reply is handled by uploadhandle on the
	 * main thread it was created on.
	 */
	private UploadMeasurment.UploadMeasurementCallBack uploadCallback = new UploadMeasurment.UploadMeasurementCallBack() {
		@Override
		public void uploadResult(boolean result) {
			if (uploadhandle != null) {
				if (result) {
					uploadhandle.sendEmptyMessage(1);
				} else {
					uploadhandle.sendEmptyMessage(0);
				}
			}
		}
	};
	
	// what: 0 = upload failed, 1 = upload succeeded, 3 = show progress
	private Handler uploadhandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first hides the progress dialog; code 3 then shows it again.
			if (muploadDialog != null) {
				muploadDialog.dismiss();
			}
			if (3 == msg.what)
			{
				if (muploadDialog != null) {
					muploadDialog.show();
				}
			}
			else if (msg.what== 0) {
				
				AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(
						AddValueActivity.this);
				AlertDialog alert = mAlertBuilder.create();
				alert.setTitle(getString(R.string.upload_data));
				alert.setMessage(getString(R.string.upload_fail));
				alert.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.health_get_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			
				// Retry shows the progress dialog and repeats the upload with the same callback,
				// so its outcome comes back through this handler again.
				alert.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.health_get_retry),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {		
								muploadDialog.show();
								MyUntilData.uploadDataToserver(uploadCallback);
							}
						});
				alert.show();
			} else if (1 == msg.what) {
				Toast toast = Toast.makeText(AddValueActivity.this,
						getString(R.string.upload_success),
						Toast.LENGTH_SHORT);
				toast.show();
				// Success closes the screen; on failure the screen stays open with the entered
				// values.
				finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Session and event reporting to the Umeng analytics SDK; the onResume and onPause calls
		// are kept paired.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,"lookActivity");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
