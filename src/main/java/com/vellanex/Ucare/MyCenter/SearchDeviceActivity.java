/*
 * Lets the user pick a Bluetooth device for the device type chosen on the previous screen. Bonded
 * devices are listed first. A search button starts or stops classic discovery, and the broadcast
 * receiver appends each newly found device, using the devices map to keep one row per MAC address.
 * Tapping a row combines that row's MAC with the name and type extras from the launching intent
 * into a WsDevice, hands it to MyUntilData.pushWsDevice and closes the screen. The receiver is
 * registered through initDevice in onCreate and unregistered in onDestroy.
 */
package com.vellanex.Ucare.MyCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SearchDeviceActivity extends Activity {
	// 搜到的所有设备列表包括已配对的和未配对的
	HashMap<String, String> devices = new HashMap<String, String>();
	/**
	 * Row data for listItemAdapter; each map holds the Bluetooth name under name and the MAC under
	 * mac, and rows are only ever appended.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	ProgressBar pb;
	TextView tv_search;
	private BluetoothAdapter mBtAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdevice);
		pb = (ProgressBar) findViewById(R.id.pb);
		tv_search = (TextView) findViewById(R.id.tv_search);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search_device = getResources().getString(R.string.search_device);
				String search_device_ing = getResources().getString(R.string.search_device_ing);
				// The label text doubles as the search state: if it reads the idle string a search
				// starts, otherwise the running search is cancelled. mBtAdapter is set in
				// initDevice, which runs in onCreate before the button can be tapped.
				if(tv_search.getText().toString().equals(search_device)){
					mBtAdapter.startDiscovery();
					tv_search.setText(R.string.search_device_ing);
					pb.setVisibility(View.VISIBLE);
				}else{
					mBtAdapter.cancelDiscovery();
					tv_search.setText(R.string.search_device);
					pb.setVisibility(View.GONE);
				}
			}
		});
		initTitle();
		initDevice();
	}
	
	@SuppressLint("NewApi")
	private void initDevice(){
		// All these filters point at the same receiver, which logs every action but acts only on
		// ACTION_FOUND and ACTION_DISCOVERY_FINISHED.
		IntentFilter filter_1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter_1);
		IntentFilter filter0 = new IntentFilter(BluetoothDevice.ACTION_CLASS_CHANGED);
		registerReceiver(mReceiver, filter0);
		// 本地设备与远端设备建立连接
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(mReceiver, filter1);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		registerReceiver(mReceiver, filter2);
		IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mReceiver, filter3);
		// 绑定状态改变,如配对成功(BOND_BONDED)
		IntentFilter filter4 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mReceiver, filter4);
		IntentFilter filter5 = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
		registerReceiver(mReceiver, filter5);
		
		// 本地设备搜索结束
		IntentFilter filter6 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter6);
		IntentFilter filter7 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(mReceiver, filter7);
		// 本地蓝牙名字改变
		IntentFilter filter8 = new IntentFilter(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		registerReceiver(mReceiver, filter8);
		IntentFilter filter9 = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		registerReceiver(mReceiver, filter9);
		// 可被搜索模式状态改变
		IntentFilter filter10 = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		registerReceiver(mReceiver, filter10);
		// 蓝牙状态发生改变
		IntentFilter filter11 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter11);
		IntentFilter filter12 = new IntentFilter(BluetoothDevice.EXTRA_RSSI);
		registerReceiver(mReceiver, filter12);
		IntentFilter filter13 = new IntentFilter(BluetoothDevice.EXTRA_DEVICE);
		registerReceiver(mReceiver, filter13);
		
		listItem = new ArrayList<HashMap<String,Object>>();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// Bonded devices are also entered in the devices map, so discovery never adds a second row
		// for a device already listed.
		for(BluetoothDevice device:pairedDevices){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", device.getName());
			map.put("mac", device.getAddress());
			
			listItem.add(map);
			devices.put(device.getAddress(), "");
		}
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.mydevice_item,
				new String[] { 
				"name", "mac"},
				new int[] {
				 R.id.myDeviceNameTextView, R.id.myDeviceNameTextViewDetail });
		ListView mydeviceListView = (ListView) findViewById(R.id.mydeviceListView);
		mydeviceListView.setAdapter(listItemAdapter);
		mydeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     			// Name and type come from the screen that started this one, not from the tapped
     			// row; only the MAC is taken from the list, so the stored name is the chosen
     			// type's name rather than the Bluetooth name.
     			String name = getIntent().getStringExtra("name");
    			String type = getIntent().getStringExtra("type");
    			
         		String mac = (String) listItem.get(position).get("mac");
           		WsObject.WsDevice device = new WsObject.WsDevice();
    			device.mac = mac;
    			device.name = name;
    			device.type = type;
    			MyUntilData.pushWsDevice(device);
        		finish();
             }
         }); 
	}
	
	private void initTitle(){
		TextView center_text = (TextView)findViewById(R.id.center_text);
		center_text.setText(R.string.band_title);
		ImageButton back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("device", "action " + action);
			// 找到设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("device", "" + device.getAddress());
				// Every ACTION_FOUND for an address after the first is ignored; for example, a
				// device reported twice in one search, or one that is already bonded, adds no row.
				if (!devices.containsKey(device.getAddress())) {
					devices.put(device.getAddress(), "");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", device.getName());
					map.put("mac", device.getAddress());
					listItem.add(map);
					listItemAdapter.notifyDataSetChanged();
				}
			}
			// 蓝牙设备搜索结束
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Log.e("device", "ACTION_DISCOVERY_FINISHED ");
				// Resetting the label to the idle string keeps the button toggle in step, so the
				// next tap starts a new search instead of cancelling one that has already
				// finished.
				mBtAdapter.cancelDiscovery();
				tv_search.setText(R.string.search_device);
				pb.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(SearchDeviceActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng统计
		MobclickAgent.onPause(SearchDeviceActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One call removes the receiver from every filter it was registered with in initDevice.
		unregisterReceiver(mReceiver);
	}
	
}
