/*
 * Lists the device types defined in the name and type string-array resources. When one is tapped,
 * it opens SearchDeviceActivity with that type's name and type as extras and then closes itself.
 * mHealthDevice keeps the parsed entries so the click handler can look them up by list position.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDeviceTypeActivity extends Activity {
	WsObject.WsDevice[] mHealthDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_device);
		initTitle();
		setDevice();
	}

	private void initTitle(){
		TextView center_text = (TextView)findViewById(R.id.center_text);
		center_text.setText(R.string.selec_band_title);
		ImageButton back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setDevice(){
		String[] names = getResources().getStringArray(R.array.name);
		// The two arrays are paired by index, so type must have at least as many entries as name;
		// row i becomes a WsDevice with names[i] and types[i].
		String[] types = getResources().getStringArray(R.array.type);
		mHealthDevice = new WsObject.WsDevice[names.length];
		for (int i = 0; i < names.length; i++) {
			WsObject.WsDevice wd = new WsObject.WsDevice();
			wd.name = names[i];
			wd.type = types[i];
			mHealthDevice[i] = wd;
		}
		
		ListView mydeviceListView = (ListView) findViewById(R.id.mydeviceListView);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < mHealthDevice.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// String concatenation turns a null name into the text null rather than failing; the
			// map key matches the from-column given to the adapter.
			map.put("myDeviceNameTextView", "" + mHealthDevice[i].name);
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.mydevice_item1,
				new String[] { "myDeviceNameTextView"},
				new int[] {	R.id.myDeviceNameTextView });
		mydeviceListView.setAdapter(listItemAdapter);
		mydeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     			// The list position equals the array index because the rows were built from
     			// mHealthDevice in the same order.
     			Intent intent = new Intent(SelectDeviceTypeActivity.this,SearchDeviceActivity.class);
     			intent.putExtra("name", mHealthDevice[position].name);
     			intent.putExtra("type", mHealthDevice[position].type);
     			startActivity(intent);
        		// Finishing here means that going back from the search screen skips this list.
        		finish();
             }
         }); 
	}	

	@Override
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(SelectDeviceTypeActivity.this);
		// An analytics event named after this class is recorded on each resume.
		MobclickAgent.onEvent(this,"SelectDeviceTypeActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng统计
		MobclickAgent.onPause(SelectDeviceTypeActivity.this);
	}
}
