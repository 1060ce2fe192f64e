/*
 * Settings screen built from a preference XML resource plus a custom title bar. It schedules three
 * daily reminder alarms (morning, noon, night) and offers a logout entry. Each time picker stores
 * the chosen hour and minute in shared fields, computeFirstTime turns them into a point on the
 * elapsedRealtime clock, and the matching receiver is then registered with AlarmManager to repeat
 * once a day. Turning off the "time" checkbox cancels all three alarms. Version text comes from
 * the package's versionName.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;

import java.util.Calendar;
import java.util.TimeZone;

public class my_Morepages_PreferenceActivity extends PreferenceActivity implements View.OnClickListener, Preference.OnPreferenceClickListener
{
	private Preference morning,night,noon,out,version;
    private CheckBoxPreference mCheckbox0;
    private ImageButton back_button;
	private TextView center_text;
	
	/**
	 * Hour and minute shared by all three pickers, so each picker opens at the last time chosen on
	 * any of them. The value -1 means not set yet.
	 */
	private int mHour = -1;
	private int mMinute = -1;
    /**
     * Trigger time for the next alarm, on the elapsedRealtime clock; it is written by
     * computeFirstTime.
     */
    private long firstTime = -1;
    private long systemTime = -1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.my_preference);
        setContentView(R.layout.my_pr);
        init();
    }
	
	private void init(){
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		center_text = (TextView)findViewById(R.id.center_text);
    	center_text.setText(R.string.mycenter_More_pages);
    	
    	mCheckbox0 = (CheckBoxPreference)findPreference("time");
    	// Only the off state triggers work here; turning the box on schedules nothing until a time
    	// is picked.
    	mCheckbox0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean IsSelected = (Boolean) newValue;
				if(!IsSelected){
					Intent intent = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver1.class);
			        // Each of these PendingIntents matches the one used when scheduling (same
			        // receiver class, request code 0), so AlarmManager.cancel removes that
			        // receiver's repeating alarm.
			        PendingIntent sender = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent, 0); 
			        AlarmManager am;                                
			        am = (AlarmManager)getSystemService(ALARM_SERVICE);
			        am.cancel(sender);
			        
			        Intent intent1 = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver2.class);
			        PendingIntent sender1 = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent1, 0); 
			        AlarmManager am1;                                
			        am1 = (AlarmManager)getSystemService(ALARM_SERVICE);
			        am1.cancel(sender1);
			        
			        Intent intent2 = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver3.class);
			        PendingIntent sender2 = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent2, 0); 
			        AlarmManager am2;                                
			        am2 = (AlarmManager)getSystemService(ALARM_SERVICE);
			        am2.cancel(sender2);
				}
				// Returning true lets the checkbox store its new value.
				return true;
			}
		});
    	morning = findPreference("morning");
    	morning.setOnPreferenceClickListener(this);
    	noon = findPreference("noon");
    	noon.setOnPreferenceClickListener(this);
    	night = findPreference("night");
    	night.setOnPreferenceClickListener(this);
    	out = findPreference("out");
    	out.setOnPreferenceClickListener(this);
    	version = findPreference("version");
    	// If the package lookup fails, the stack trace is printed and the version title keeps its
    	// XML value.
    	PackageManager packageManager = getPackageManager();
    	try {
    		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versions = packInfo.versionName;
			version.setTitle("版本号 　: v"+versions);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	 // Both fields start at -1 and init runs only from onCreate, so each new instance defaults
    	 // the pickers to the current time in GMT+8.
    	 Calendar c = Calendar.getInstance();
         c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
         
       //如果是第一次启动，则设置初始时间为系统当前时间
         if (mHour == -1 && mMinute == -1) {
             mHour = c.get(Calendar.HOUR_OF_DAY);
             mMinute = c.get(Calendar.MINUTE);
         }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	//OnPreferenceClick interface Method
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each branch returns false after its work, so the click is reported as not consumed.
		if(preference == morning)
        {
           //设置Dialog对话框  
           TimePickerDialog mTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
 			
 			@Override
 			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
 				mHour = hourOfDay;
                mMinute = minute;
                
                // Must run after mHour and mMinute are updated, because it reads them to compute
                // firstTime.
                computeFirstTime();
             
                //创建定时器AlarmReceiver1.class 
                
                Intent intent = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver1.class);
                // Intent and request code 0 are the same as those cancelled in the checkbox
                // listener, so setting a time again replaces this receiver's earlier alarm.
                PendingIntent sender = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent, 0);

                //获取AlarmManager系统服务
               AlarmManager am;

               // firstTime is on the elapsedRealtime clock, which matches ELAPSED_REALTIME_WAKEUP.
               // The interval AlarmManager.INTERVAL_DAY is 86,400,000 ms.
               am = (AlarmManager)getSystemService(ALARM_SERVICE);

               //设置AlarmReceiver1 
               am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, sender); //闹铃间隔一天。

              //提示闹铃设置成功
              Toast.makeText(my_Morepages_PreferenceActivity.this, "设置闹铃成功! ", Toast.LENGTH_LONG ).show();
 			}
           }, mHour, mMinute, true);
           // The picker opens at mHour:mMinute in 24-hour mode.
           mTimePickerDialog.show();
      }
      else if(preference == noon)
      {
          //设置Dialog对话框  
          TimePickerDialog mTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
               mMinute = minute;
               
               computeFirstTime();
            
               //创建定时器AlarmReceiver2.class 
               
               Intent intent = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver2.class);
               // Scheduled the same way as the morning alarm, but for AlarmReceiver2.
               PendingIntent sender = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent, 0);

               //获取AlarmManager系统服务
              AlarmManager am;

              am = (AlarmManager)getSystemService(ALARM_SERVICE);

              //设置AlarmReceiver2 
              am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, sender); //闹铃间隔一天。

             //提示闹铃设置成功
             Toast.makeText(my_Morepages_PreferenceActivity.this, "设置闹铃成功! ", Toast.LENGTH_LONG ).show();
			}
          }, mHour, mMinute, true);
          mTimePickerDialog.show();
     }
      else if(preference == night)
      {
          //设置Dialog对话框  
          TimePickerDialog mTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
               mMinute = minute;
               
               computeFirstTime();
            
               //创建定时器AlarmReceiver3.class 
               
               Intent intent = new Intent(my_Morepages_PreferenceActivity.this, AlarmReceiver3.class);
               // Scheduled the same way as the other two alarms, but for AlarmReceiver3.
               PendingIntent sender = PendingIntent.getBroadcast(my_Morepages_PreferenceActivity.this, 0, intent, 0);

               //获取AlarmManager系统服务
              AlarmManager am;

              am = (AlarmManager)getSystemService(ALARM_SERVICE);

              //设置AlarmReceiver3 
              am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, sender); //闹铃间隔一天。

             //提示闹铃设置成功
             Toast.makeText(my_Morepages_PreferenceActivity.this, "设置闹铃成功! ", Toast.LENGTH_LONG ).show();
			}
          }, mHour, mMinute, true);
          mTimePickerDialog.show();
     }
	      else if(preference == out)
	      {
	    	  	// Logout clears stored data and the login record, starts PortalActivity with
	    	  	// FLAG_ACTIVITY_CLEAR_TOP, then ends the process.
	    	  	MyUntilData.deleteAllData();
	    	  	new PortalActivity.LoginStatics(this).clear();
	    	  	Intent intent = new Intent(my_Morepages_PreferenceActivity.this,PortalActivity.class);
	    	  	intent.addCategory(Intent.CATEGORY_HOME);
	    	  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	    	  	startActivity(intent);
	    	  	// System.exit stops the process right after startActivity returns, so no code
	    	  	// after this line runs.
	    	  	System.exit(0);
	      }
		return false;
	}
	
    /* 设置一个闹钟提醒 */
    public void computeFirstTime()
    {
    	//获取当前系统启动的时间   
	    firstTime = SystemClock.elapsedRealtime();  
	    //获取当前时间的毫秒数
	    systemTime = System.currentTimeMillis();
	    
        // The chosen hour and minute are applied in GMT+8 on today's date, with seconds and
        // milliseconds set to 0.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // The zone is set before the fields, so mHour and mMinute are read as GMT+8 wall-clock
        // time.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, mMinute);
        c.set(Calendar.HOUR_OF_DAY, mHour);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        //选择的定时时间
        long selectTime = c.getTimeInMillis(); 
        
        //如果当前时间大于设置的时间，那么就从第二天的设定时间开始   
        if(systemTime > selectTime)
        {
            // Worked case: at 14:00 with 08:00 chosen, today's 08:00 has already passed, so one
            // day is added. The gap is then 18 h = 64,800,000 ms, and firstTime becomes
            // elapsedRealtime plus 64,800,000.
            Toast.makeText(my_Morepages_PreferenceActivity.this, "设置的时间小于当前时间", Toast.LENGTH_SHORT).show();
            c.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = c.getTimeInMillis();
        }
 
        //计算现在时间到设定时间的时间差   
        long time = selectTime - systemTime;  
 
        // The wall-clock gap is added to the boot-relative start time, which matches the
        // ELAPSED_REALTIME_WAKEUP type used when scheduling.
        firstTime += time;
    }
    	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; it is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
