/*
 * Lists every configured measurement type and lets the user switch each one on or off. onCreate
 * reads the shared type map from MyUntilData, keeps only keys whose first HealthObj is configured,
 * and builds one row per key holding image, title and key. The adapter draws each row's button
 * from the first object's isVisable flag. A click posts the row position and the button to a
 * handler, which flips isVisable on every object under that key and writes the data back through
 * MyUntilData. The back button closes the screen with result code 90.
 */
package com.vellanex.Ucare.Indicator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.R;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoreActivity extends Activity{
	/**
	 * Keeps SimpleAdapter's title and image binding and adds a toggle button to each row.
	 */
	private class MySimpleAdapter extends SimpleAdapter
	{ 
		 
		 public MySimpleAdapter(Context context,
	            List<? extends Map<String, ?>> data,
	            int resource,
	            String[] from,
	            int[] to) {
			 super(context,data,resource,from,to);
		 }
		 /**
		  * Runs the toggle on the thread that created the adapter. It reads the flag from the
		  * shared map at click time, not from the row, so the first object decides the new state
		  * for the whole list. For example, if the first object is visible, every object under the
		  * key becomes hidden and the button gets the not-selected background.
		  */
		 private Handler mHandler=new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HashMap<String,List<Object>>	mHashMap=MyUntilData.getTypeMeasurement();
				List<Object> healthList = mHashMap.get(listItem.get(msg.what).get(ITEM_KEY));
				HealthObj healthObj=(HealthObj)healthList.get(0);
				boolean  selectable=false;
				Button button=(Button)msg.obj;
				if(healthObj.isVisable)
				{
					button.setBackgroundResource(R.drawable.setting_button_no);
					selectable=false;
				}else {
					button.setBackgroundResource(R.drawable.setting_button_selected);
					selectable=true;
				}
				for (int n = 0; n < healthList.size(); n++) 
				{
					HealthObj typeObj=(HealthObj)healthList.get(n);
					typeObj.isVisable=selectable;
				}
				// Saves the changed flags after every toggle.
				MyUntilData.writeMeasureData();
			}
		};
		@Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
		    View view = super.getView(position, convertView, parent);
		    Button selectedButton = (Button) view.findViewById(R.id.selectedButton);
		    // A new listener is set on each getView call, so a recycled row's button always
		    // reports the position it is bound to now.
		    selectedButton.setOnClickListener(new View.OnClickListener()
		    {

				@Override
				public void onClick(View v) {
					Log.e("more activity", ""+position);
					Message message=new Message();
					message.what=position;
					message.obj=v;
					mHandler.sendMessage(message);
				}
			});
		    HashMap<String,List<Object>> mHashMap=MyUntilData.getTypeMeasurement();
			List<Object> healthList = mHashMap.get(listItem.get(position).get(ITEM_KEY));
		    HealthObj healthObj=(HealthObj)healthList.get(0);
			// The background follows the first object's flag on every bind, so the state shown
			// survives scrolling and row recycling.
			if(!healthObj.isVisable)
			{
				selectedButton.setBackgroundResource(R.drawable.setting_button_no);
			}else {
				selectedButton.setBackgroundResource(R.drawable.setting_button_selected);
			}
		       return view;
		  }		  
	}

	/**
	 * Row data shared with the adapter. Its index is the list position that the handler and
	 * getView use to find ITEM_KEY.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	static final  String ITEM_IMAGE = "image";
	static final String ITEM_TITLE = "title";
	static final String ECG= "ecg";
	static final String ITEM_KEY= "key";
	 final String TAG="MoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTitle();
		ListView listview=(ListView)findViewById(R.id.listview);
		HashMap<String,List<Object>>	mHashMap=MyUntilData.getTypeMeasurement();
		listItem = new ArrayList<HashMap<String,Object>>();
		// With no type map, the list view is left without an adapter and the screen shows an empty
		// list.
		if (mHashMap==null) {
			return;
		}
		Log.e(TAG,"m type count "+mHashMap.size());
		Set<String> mSet=mHashMap.keySet();
		Iterator<String> iterator=mSet.iterator();
		// Loops by the set size and advances the iterator once per pass, so rows appear in the
		// map's key order.
		for (int h = 0; h < mSet.size(); h++) 
		{
			String key=iterator.next();
			List<Object> healthList = mHashMap.get(key);
			
			HealthObj healthObj=(HealthObj)healthList.get(0);//健康仪对象
			// Unconfigured types get no row, so list positions need not match map order; ITEM_KEY
			// keeps the link back to the map.
			if (healthObj.isConfig) 
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(ITEM_IMAGE, healthObj.resureImageid);//健康仪图片id
				map.put(ITEM_TITLE, healthObj.strSigntype);//健康仪名称
				map.put(ITEM_KEY,key);
				listItem.add(map);
			}
		}
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this,
				listItem,// 数据源
				R.layout.more_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] {ITEM_TITLE, ITEM_IMAGE },
				// 列表项布局中的TextView和ImageView ID
				new int[] { R.id.more_item_textview,R.id.imageView });
		listview.setAdapter(listItemAdapter);
	}

	private void initTitle()
	{
		((TextView)findViewById(R.id.center_text)).setText(R.string.more_title);
		final  ImageButton back_button=(ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The system back key does not go through this listener, so only this button sets
				// result code 90.
				setResult(90);
				finish();
			}
		});
	}
	public void onResume() {
		super.onResume();
		// Each resume reports a page resume and a named event to the analytics agent, and posts
		// the same name through postAction. onPause ends the page session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "MoreActivity");
		VellanexAnalyze.postAction("MoreActivity");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
