/*
 * Lists the devices stored in MyUntilData and lets the user pick one. A pick opens
 * LinkDeviceActivity with that device's name, type and mac, then finishes this screen; the title's
 * right button opens SelectDeviceTypeActivity. MyThread holds a retry loop that tries each stored
 * device over Bluetooth in turn, for up to five rounds, and reports to mHandler on the main
 * thread. On success it moves the connected device to the front of the array and stores it back.
 * The overloaded onCreate, onConnectBluetooth and onDisconnectBluetooth hooks do nothing here and
 * can be overridden by subclasses.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.bluetooth.BaseBluetooth;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDeviceActivity extends Activity {

	//handler data
	final int MSG_TYPE_LOAD_DOWN_SUCCESS = 1;
	final int MSG_TYPE_LOAD_DOWN_FAIL = 2;
	final int MSG_TYPE_BLUETOOTH_CLOSED = 3;
	/**
	 * Of these codes, MyThread sends only LINK_FAIL and LINK_SUCCESS.
	 */
	final int MSG_TYPE_LINK_FAIL = 4;
	final int MSG_TYPE_LINK_SUCCESS = 5;
	final String TAG ="mylog";
	private TextView 		mindi_textView = null;
	private LinearLayout 	ll_device_listview = null;
	private ListView 		mydeviceListView = null;
	ProgressBar pb_search = null;
	Button searchDevice = null;
	
	private BluetoothAdapter 	mBluetoothAdapter;
	MyThread 				myLinkThread = null;
	WsObject.WsDevice[] mHealthDevice = null;
	private BaseBluetooth 	mConnectBluetooth = null;
	private WsObject.WsDevice mConnectWsDevice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "mydevice activity oncreate");
		super.onCreate(savedInstanceState);
		/********友盟数据统计**************/
	     PushAgent.getInstance(this).onAppStart(); 
		
		View view = this.getLayoutInflater().inflate(R.layout.fra_my_device,null); 
		
		//enable bluetooth
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() turns Bluetooth on without a user prompt. A device with no Bluetooth adapter
		// gets null from getDefaultAdapter and skips it.
		if(mBluetoothAdapter != null) mBluetoothAdapter.enable();
        setContentView(view);
		// initTitle has to run before onResume calls showDeviceList, because it looks up the list
		// container, the hint text and the ListView that showDeviceList uses.
		initTitle(view);
	}

	/**
	 * An overload, not the lifecycle method: mHandler calls it on link success with the connected
	 * device and its BaseBluetooth.
	 */
	protected void onCreate(WsObject.WsDevice device, BaseBluetooth bluetooth){}
	protected boolean onConnectBluetooth(BaseBluetooth blue) {return false;}
	/**
	 * Closes the given connection first, then asks the same object to reconnect.
	 */
	public void reconnectBluetooth(BaseBluetooth blue){
		blue.close();
		blue.reconnect();
	}
	protected void onDisconnectBluetooth(BaseBluetooth blue){}

	/**
	 * Built as a field during construction on the main thread, so messages from MyThread are
	 * handled there and may touch views. Every message first resets the search button text and
	 * hides the progress bar before its own branch runs.
	 */
	private Handler	mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchDevice.setText(R.string.my_re_link);
			pb_search.setVisibility(View.GONE);
			if(MSG_TYPE_LOAD_DOWN_SUCCESS == msg.what)
			{
				ll_device_listview.setVisibility(View.VISIBLE);
				mindi_textView.setVisibility(View.GONE);
				showDeviceList();
			}else if(MSG_TYPE_LOAD_DOWN_FAIL == msg.what)
			{
				ll_device_listview.setVisibility(View.GONE);
				mindi_textView.setVisibility(View.VISIBLE);
				mindi_textView.setText(getResources().getString(R.string.serve_no_device));
			}else if(MSG_TYPE_BLUETOOTH_CLOSED == msg.what)
			{
				ll_device_listview.setVisibility(View.GONE);
				mindi_textView.setVisibility(View.VISIBLE);
				mindi_textView.setText(getResources().getString(R.string.bluetooth_closed));
				pb_search.setVisibility(View.GONE);
			}else if(MSG_TYPE_LINK_FAIL == msg.what)
			{
				showDeviceList();
				searchDevice.setText(R.string.my_re_link);
				pb_search.setVisibility(View.GONE);
				Toast.makeText(MyDeviceActivity.this, getString(R.string.searching_fail), Toast.LENGTH_SHORT);
			}else if(MSG_TYPE_LINK_SUCCESS == msg.what)
			{
				// Passes the device and the BaseBluetooth that MyThread recorded for the
				// successful attempt.
				MyDeviceActivity.this.onCreate(mConnectWsDevice, mConnectBluetooth);
			}
		};
	};	
	
	private class MyThread extends Thread {
		/**
		 * Written by the connect callback and polled by waitTimer; it is reset before each
		 * attempt.
		 */
		int connect_state = 0;
		/**
		 * Set by cancel() from onDestroy. It is checked before each device and after each round,
		 * not during a wait.
		 */
		boolean mIsCancel = false;
		BluetoothAdapter mBluetoothAdapter = null;
		public MyThread(BluetoothAdapter adapter)
		{
			mBluetoothAdapter = adapter;
			mIsCancel = false;
		}
		public void cancel(){ mIsCancel = true; }
		
		public void run() 
		{
			// Outer loop: up to five rounds. Inner loop: try the devices in array order until one
			// connects.
			int linkRepeatTimes = 5;
			int i = 0;
			while(linkRepeatTimes-- > 0)
			{
				for(i = 0; i < mHealthDevice.length; i++)
				{
					if(mIsCancel) return;
					// An entry whose mac is not a valid Bluetooth address is skipped without an
					// attempt.
					if(BluetoothAdapter.checkBluetoothAddress(mHealthDevice[i].mac) == false) continue;
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mHealthDevice[i].mac);
					BaseBluetooth bluetooth = new BaseBluetooth(MyDeviceActivity.this);
					// Recording the latest attempt gives the disconnect hook and the success
					// message this exact object.
					mConnectBluetooth = bluetooth;
					// STATE_NULL marks "no state reported yet" for this attempt.
					connect_state = BaseBluetooth.BluetoothCallBack.STATE_NULL;
					bluetooth.connect(device,new BaseBluetooth.BluetoothCallBack() {						
						@Override
						public void connectState(int state) 
						{
							Log.e(TAG, "connectState " + state);
							// Connecting is ignored so the wait keeps going. Only close, failure
							// and connected are stored as the attempt's outcome.
							if(STATE_CONNECTING == state){
								
							}else if(STATE_CONNECT_CLOSE==state || STATE_CONNECT_FAILURE==state || STATE_CONNECTED==state){
		    					connect_state = state; 	
		    					if(STATE_CONNECT_CLOSE==state || STATE_CONNECT_FAILURE==state) onDisconnectBluetooth(mConnectBluetooth);
		    				}
						}
					});
					Log.e(TAG, "wait connect_state " + connect_state);
					// Waits up to 20 × 500 ms = 10 s. It stops early once a reported connect_state
					// shares a bit with 28 (4 | 8 | 16).
					waitTimer(20, 28);
					// An attempt that reported nothing, or reported failure, is closed before the
					// next device is tried.
					if(BaseBluetooth.BluetoothCallBack.STATE_NULL == connect_state || BaseBluetooth.BluetoothCallBack.STATE_CONNECT_FAILURE==connect_state) bluetooth.close();
					if(BaseBluetooth.BluetoothCallBack.STATE_CONNECTED != connect_state){
						Log.e(TAG, "wait end state " + connect_state);
						continue;
					}
					// connected: keep this device's index
					break;
				}
				if(mIsCancel) return;
				// i equals the length only when the inner loop ended without a break. For two
				// devices that both fail, i is 2, so LINK_FAIL is sent and the next round starts.
				if(i == mHealthDevice.length){
					mHandler.sendEmptyMessage(MSG_TYPE_LINK_FAIL);
					continue;
				}
				Log.e(TAG, "connect state " + connect_state);
				mConnectWsDevice = mHealthDevice[i];
				// Moves entries 0 to i-1 up one place and puts the connected device at index 0,
				// keeping the others' order. For example, [A, B, C] with C connected (i = 2)
				// becomes [C, A, B].
				for(int t = i; t>0;t--)
				{
					mHealthDevice[t] = mHealthDevice[t - 1];
				}
				mHealthDevice[0] = mConnectWsDevice;
				MyUntilData.setWsDevice(mHealthDevice);
				mHandler.sendEmptyMessage(MSG_TYPE_LINK_SUCCESS);
				break;
			}
			// Because of the post-decrement, five failed rounds leave linkRepeatTimes at -1. That
			// sends one more LINK_FAIL after the per-round ones.
			if(linkRepeatTimes <= 0){
				mHandler.sendEmptyMessage(MSG_TYPE_LINK_FAIL);
			}
		}
		/**
		 * index counts 500 ms sleeps and compareData is a bit mask. Only positive states are
		 * tested, and an interrupt just prints its trace while the count continues.
		 */
		private void waitTimer(int index, int compareData){
			while(index-- > 0)
			{
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(connect_state > 0 && 0 != (connect_state & compareData)) break;
			}
		}
	}
	
	private void showDeviceList()
	{
		// The array is reloaded on every call, so both the list and MyThread use the latest stored
		// devices. A null array shows the hint view instead of the list.
		mHealthDevice = MyUntilData.getWsDevice();
		if (mHealthDevice!=null) {
			mindi_textView.setVisibility(View.GONE);
			ll_device_listview.setVisibility(View.VISIBLE);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<mHealthDevice.length;i++)
			{
				HashMap<String,Object> map = new HashMap<String, Object>();
				// Concatenating with "" turns a null name or mac into the text "null" instead of
				// an empty cell.
				map.put("myDeviceNameTextView",""+mHealthDevice[i].name);
				map.put("myDeviceNameTextViewDetail", ""+mHealthDevice[i].mac);
				listItem.add(map);
			}
			SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,R.layout.mydevice_item,
					new String[]{"myDeviceNameTextView","myDeviceNameTextViewDetail"},
					new int[]{R.id.myDeviceNameTextView,R.id.myDeviceNameTextViewDetail});
			mydeviceListView.setAdapter(listItemAdapter);
			mydeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				boolean isCancel = false;
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// position indexes mHealthDevice directly because listItem was built in the
					// same order.
					Intent intent =new Intent(MyDeviceActivity.this,LinkDeviceActivity.class);
					intent.putExtra("name", mHealthDevice[position].name);
					intent.putExtra("type", mHealthDevice[position].type);
					intent.putExtra("mac",  mHealthDevice[position].mac);
					MyDeviceActivity.this.startActivity(intent);
					finish();
				}
				
			});
		}else {
			mindi_textView.setVisibility(View.VISIBLE);
			ll_device_listview.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.e(TAG, "ondestroy");
    	// cancel only raises a flag, so an attempt already waiting can keep running for up to 10 s
    	// after the activity is gone.
    	if(myLinkThread != null)
    	{
    		myLinkThread.cancel();
    		myLinkThread = null;
    	}
    }
	
    private void initTitle(View view){
    	TextView center_text = (TextView)view.findViewById(R.id.center_text);
    	center_text.setText(R.string.device);
    	
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		btn_right.setText(R.string.band_title);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyDeviceActivity.this,SelectDeviceTypeActivity.class);
        		startActivity(intent);
			}
		});
		
		ImageButton back_button = (ImageButton)view.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    	ll_device_listview =(LinearLayout) view.findViewById(R.id.ll_device_listview);
    	ll_device_listview.setVisibility(View.GONE);
    	mindi_textView  = (TextView) view.findViewById(R.id.indi_textView);
    	mindi_textView.setVisibility(View.GONE);
    	mydeviceListView = (ListView) view.findViewById(R.id.mydeviceListView);
    }
    
	/**
	 * Rebuilding the list on each resume shows any change to the stored devices made while another
	 * screen was in front.
	 */
	@Override 
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
		showDeviceList();
		MobclickAgent.onEvent(this,"MyDeviceActivity");
		VellanexAnalyze.postAction("MyDeviceActivity");
    }

    @Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
