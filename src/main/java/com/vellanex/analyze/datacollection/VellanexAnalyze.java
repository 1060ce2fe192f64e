/*
 * Collects device, session and location analytics and posts them as Base64-encoded JSON to the
 * server's datacollection endpoint. initEnity must run first: it fills the static device fields,
 * loads or creates a persisted guid, registers a battery receiver and starts location updates. The
 * first location fix that has a city triggers a one-time install report. startApp and endApp
 * bracket a session whose length is posted on endApp, and postAction posts named events. All state
 * lives in static fields shared by the caller's thread, the broadcast receiver, the location
 * callback and the background threads that do the posting.
 */
package com.vellanex.analyze.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import com.vellanex.Ucare.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VellanexAnalyze {
	/**
	 * This names the private SharedPreferences file that holds the appkey, the guid and the
	 * install flag.
	 */
	private static String AY_PREFERENCE ="com.vellanex.analyze";
	private static String mAppkey = null;  //appkey
	private static String mGuid = null;  //设备的guid，生成后保存到 sharepreference
	/**
	 * Set by startApp, then read together with mEndDate by the duration post on a background
	 * thread.
	 */
	private static Date mStartDate = null; //应用启动时间
	private static Date mEndDate  = null;  //应用关闭时间
	private static String mDs = null; //屏幕分辨率
	private static int mW =0; //屏幕宽度
	private static int mH = 0; //屏幕高度
	private static String mIMEI = null;//手机IMEI
	private static String mMac = null; //设备的mac地址
	private static String mPkgName = null; //应用程序的包名
	private static String mOP = null; //运营商
	private static LocationClient mLocationClient;
	private static MyLocationListener mMyLocationListener;
	private static Context mContext = null; //全局上下文
	/**
	 * It starts at 100 until the first battery broadcast overwrites it with the raw EXTRA_LEVEL
	 * value, which is not scaled by EXTRA_SCALE.
	 */
	private static int mRb = 100;  //剩余电量
	/**
	 * It stays null until the listener receives a fix that has a city, and while it is null every
	 * report leaves out the location block.
	 */
	private static BDLocation mBDLocation = null; //上一次位置
    /**
     * All encoders share this formatter, including ones running on background threads, and it
     * produces day-only strings with no time part.
     */
    private static SimpleDateFormat mformatter = new SimpleDateFormat( "yyyy-MM-dd");

	
	
	/**
	 * 获取百度返回的位置字串Json
	 */
	
	private static JSONObject getLocationByJsonFromat()
	{
		// Returns null when no fix has been stored or when building the JSON fails, and callers
		// then leave out the location key.
		JSONObject jsonLocation = null;
		if(mBDLocation == null)
		{
			return null;
		}
		else
		{
			jsonLocation =  new JSONObject();
		}

		try {
			// Coordinates are always included, while the address fields below are added only for
			// the one location type checked next.
			jsonLocation.put("lat",mBDLocation.getLatitude() );
			jsonLocation.put("lng", mBDLocation.getLongitude());

			//161： 网络定位成功
			if(mBDLocation.getLocType() == 161 ){
				jsonLocation.put("province", mBDLocation.getProvince());
				jsonLocation.put("city", mBDLocation.getCity());
				jsonLocation.put("citycode", mBDLocation.getCityCode());
				jsonLocation.put("district", mBDLocation.getDistrict());
				jsonLocation.put("street", mBDLocation.getStreet());
				jsonLocation.put("streetnumber", mBDLocation.getStreetNumber());
				jsonLocation.put("addr", mBDLocation.getAddrStr());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonLocation = null;
		}

		return jsonLocation;
	}

	
	/**
	 * Builds the install report with the appkey at top level, device and app details under
	 * install, and an optional location. The whole JSON string is then Base64-encoded, and the
	 * result is null if any put fails.
	 */
	private static String getEncodeInstall() 
	{
		 JSONObject json = new JSONObject();
		 String s = null;
		try {
			
			json.put("appkey", mAppkey);
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("pf","android");
			jsonContent.put("os", "android");
			jsonContent.put("osv", android.os.Build.VERSION.RELEASE);
			// ct is always sent as 1 and ip as an empty string, so neither value is measured.
			jsonContent.put("ct", 1);  //NET TYPE
			jsonContent.put("ds", mDs);
			jsonContent.put("idfa", mIMEI);  //IMEI
			jsonContent.put("dm", android.os.Build.MODEL);
			jsonContent.put("br", android.os.Build.MANUFACTURER);
			jsonContent.put("ip","");
			jsonContent.put("mac",mMac );
			jsonContent.put("pkn", mPkgName);
			jsonContent.put("op", mOP);
			jsonContent.put("cn", Locale.getDefault().getCountry());
			jsonContent.put("lang", Locale.getDefault().getLanguage());
			jsonContent.put("tz", TimeZone.getDefault().getID());
			
			// tm is parsed from the first /proc/meminfo line in kB and rm is ActivityManager's
			// available memory divided by 1024, so both are in kilobytes.
			jsonContent.put("tm",memInfo.getmem_TOLAL());
			jsonContent.put("rm",memInfo.getmem_UNUSED(mContext));
			// The battery level goes out as a string, unlike the numeric fields around it.
			jsonContent.put("rb", mRb+"");
			
			jsonContent.put("aw",mW);
			jsonContent.put("ah",mH);
			
			Date CurDate = new Date();
			// ctime is epoch milliseconds, and date is the same instant formatted by mformatter in
			// the default time zone.
			jsonContent.put("ctime",CurDate.getTime());//当前时间戳
			jsonContent.put("user_guid",mGuid);
			jsonContent.put("appkey", mAppkey); 
			jsonContent.put("date",mformatter.format(CurDate));
			
			json.put("install", jsonContent);
			
			//将当前定位信息 编码成地图json
			JSONObject jsonLocation = getLocationByJsonFromat();
			// The install report is only sent from the listener after mBDLocation is set, so this
			// block is normally present there, while early action or duration reports may lack it.
			if( jsonLocation != null ){
				json.put("location", jsonLocation );
			}
			
			
			String strJson = json.toString();
			// Base64.DEFAULT wraps long output with line breaks, and post URL-encodes the result
			// so those breaks survive in the query string.
			byte[] encode = Base64.encode(strJson.getBytes(),Base64.DEFAULT);
			s = new String(encode);

			
		} catch (JSONException e) {
			e.printStackTrace();
			s = null;
		}
		 
		 return s;
	}
	
	/**
	 * Builds an event report with the appkey and event name at top level and the timestamp, device
	 * fields and guid under action, plus an optional location. The JSON is then Base64-encoded,
	 * and the result is null on a JSON error.
	 */
	private static String getEncodeAction( String strAction ) 
	{
		 JSONObject jsonAction = new JSONObject();
		 String s = null;
		try {
			
			jsonAction.put("appkey", mAppkey);
			jsonAction.put("actionname",strAction);
			
			JSONObject jsonContent = new JSONObject();
			Date CurDate = new Date();
			jsonContent.put("ctime",CurDate.getTime() );
			jsonContent.put("date",mformatter.format(CurDate));
			jsonContent.put("os", "android");
			jsonContent.put("osv", android.os.Build.VERSION.RELEASE);
			jsonContent.put("pf","android");
			jsonContent.put("dm", android.os.Build.MODEL);
			jsonContent.put("br", android.os.Build.MANUFACTURER);
			jsonContent.put("user_guid",mGuid);
			
			jsonAction.put("action",jsonContent);
			
			//添加定位信息
			JSONObject jsonLocation = getLocationByJsonFromat();
			if( jsonLocation != null ){
				jsonAction.put("location", jsonLocation );
			}
			
			String strJson = jsonAction.toString();
			byte[] encode = Base64.encode(strJson.getBytes(),Base64.DEFAULT);
			s = new String(encode);

			
		} catch (JSONException e) {
			e.printStackTrace();
			s = null;
			
		}
		 
		 return s;
	}
	
	
	/**
	 * Builds the session report, where duration is endDate minus startDate in milliseconds; for
	 * example, a start of 1000 and an end of 61000 give 60000. Both dates must be non-null.
	 */
	private static String getEncodeDuration( Date startDate,Date endDate ) 
	{
		 JSONObject json = new JSONObject();
		 String s = null;
		try {
			
			json.put("appkey", mAppkey);
			JSONObject jsonContent = new JSONObject();
			Date CurDate = new Date();
			jsonContent.put("appkey",mAppkey);  
			jsonContent.put("date",mformatter.format(CurDate));
			
			jsonContent.put("duration", endDate.getTime()-startDate.getTime());
			jsonContent.put("endtime", endDate.getTime());
			jsonContent.put("starttime", startDate.getTime());
			
			jsonContent.put("os", "android");
			jsonContent.put("osv", android.os.Build.VERSION.RELEASE);
			jsonContent.put("pf","android");
			jsonContent.put("dm", android.os.Build.MODEL);
			jsonContent.put("br", android.os.Build.MANUFACTURER);
			jsonContent.put("user_guid",mGuid);
			
			json.put("duration",jsonContent); 
			
			//将当前定位信息 编码成地图json
			JSONObject jsonLocation = getLocationByJsonFromat();
			if( jsonLocation != null ){
				json.put("location", jsonLocation );
			}
			
			String strJson = json.toString();
			byte[] encode = Base64.encode(strJson.getBytes(),Base64.DEFAULT);
			s = new String(encode);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			s = null;
			
		}	 
		 return s;
	}
	
	
	
	/**
	 * Must be called before any post. It stores the screen size as w*h (1080 and 1920 give
	 * 1080*1920), reads the IMEI, operator and MAC, and loads or creates the guid. It then
	 * registers the battery receiver and starts location, whose first fix with a city sends the
	 * install report.
	 */
	public static void initEnity(Context context,String appkey,int w,int h)
	{
		mAppkey = appkey;
		mDs = w+"*"+h; 
        mW = w;
        mH = h;
        mContext = context;
        mPkgName = context.getApplicationInfo().packageName;
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission, and without it the platform throws a
        // SecurityException.
        mIMEI = mTelephonyMgr.getDeviceId();
        mOP=mTelephonyMgr.getNetworkOperatorName();
        mMac = getMacAddress(context);

        SharedPreferences sharedPref = context.getSharedPreferences(
        		VellanexAnalyze.AY_PREFERENCE, Context.MODE_PRIVATE);
        
        if( sharedPref != null )
        {
        	String key = sharedPref.getString("appkey",null);
        	String guid = sharedPref.getString("guid", null);

        	if( key == null )  //如果不存在APPKEY ，就保存APPKEY
        	{
        		SharedPreferences.Editor editor = sharedPref.edit();
        		editor.putString("appkey", appkey);
        		editor.commit();
        	}
        	
        	if( guid == null ) //如果guid不存在，就重新生Guid
        	{
        		SharedPreferences.Editor editor = sharedPref.edit();
        		// A random UUID is stored once, so the same guid is reported across launches until
        		// the app data is cleared.
        		guid = new String(UUID.randomUUID()+"");
        		editor.putString("guid", guid);
        		editor.commit();
        	}
        	
        	// mAppkey is taken from the argument again, so a stored appkey never overrides the one
        	// passed in.
        	mGuid = guid;
        	mAppkey = appkey;
        }
        
        // Both calls use mContext, which is assigned above, so they must stay after that
        // assignment.
        initBatteryReceiver();
		getLocation(); 
	}
	
	/**
	 * Sends the install report at most once per preference file. The flag is checked here but set
	 * only on the worker thread after post returns, and since post swallows errors, the flag is
	 * set whether or not the upload succeeded.
	 */
	private static void postInstall()
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
        		VellanexAnalyze.AY_PREFERENCE, Context.MODE_PRIVATE);
		// The default of false means a fresh preference file always leads to one install send.
		if (!sharedPref.getBoolean("install", false))
		{			
			new Thread(){
				public void run(){
					String strEncode = getEncodeInstall();  
					post(2,strEncode); 
					SharedPreferences sharedPref = mContext.getSharedPreferences(
			        		VellanexAnalyze.AY_PREFERENCE, Context.MODE_PRIVATE);	
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("install", true);
					editor.commit();
				}
			}.start(); 
		}
	}
	
	public static void startApp()
	{
		mStartDate = new Date();
	}
	
	/**
	 * Pairs with startApp, which must have run first so that the duration has a start time.
	 */
	public static void endApp()
	{
		mEndDate = new Date();
		postDuration();
	}
	
	private static void postDuration()
	{
		// The worker reads mStartDate and mEndDate when it runs, so a startApp call in between
		// changes the reported start.
		new Thread(){
			public void run()
			{
				String strEncodeAction = getEncodeDuration( mStartDate, mEndDate);
				post(3,strEncodeAction);
			}
			
		}.start();
	}
	
	/**
	 * Each call spawns its own thread and events are not queued, so their arrival order at the
	 * server is not fixed.
	 */
	public static void postAction(final String strAction)
	{
		new Thread(){
			public void run()
			{
				String strEncodeAction = getEncodeAction(strAction);
				post(1,strEncodeAction);
			}
			
		}.start();
	}
	
	
	
	/**1 action 2 install 3 duration 
	 * @param type
	 * @param content
	 */
	private static void post(int type, String content) {
		 
		 // Sends one report synchronously on the calling thread, which is why every caller wraps
		 // it in a new Thread. The Base64 JSON travels URL-encoded in the query string rather than
		 // in the request body.
		 HttpClient httpclient = new DefaultHttpClient();
	 
		 // The base URL comes from the server_url string resource, and the URL grows with the
		 // payload because the JSON travels in the query.
		 String strUrl = mContext.getString(R.string.server_url)+"/Analyze/datacollection.action"+"?type="+type+"&json="+ URLEncoder.encode(content);
 	     
		 try {
			
		 	 HttpPost httppost = new HttpPost(strUrl);
		 	 
		     httppost.setHeader("Content-Encoding", "UTF-8");
		     httppost.setHeader("; charset=", "UTF-8");
		     httppost.setHeader("US-ASCII", "UTF-8");
		     httppost.setHeader("Accept", "application/json");
		     httppost.setHeader("Content-type", "application/json");
		     
		    // Execute HTTP Post Request 
		      HttpResponse response = httpclient.execute(httppost);
		      // The exceptions below are caught and dropped, so callers get no signal when a
		      // report fails.
		      response.getStatusLine().getStatusCode();
		        
		      
		} catch (UnsupportedEncodingException e) { 
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}    
	}
	
	 /**
     * 获得mac地址
     * 
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // 获取mac地址：
        String macAddress = "000000000000";
        // Falls back to twelve zeros when there is no Wi-Fi service or connection info, when the
        // address is empty, or when any exception occurs. Otherwise it strips the colons, so
        // aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (null == wifiMgr ? null : wifiMgr
                    .getConnectionInfo());
            if (null != info) {
                if (!TextUtils.isEmpty(info.getMacAddress()))
                    macAddress = info.getMacAddress().replace(":", "");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return macAddress;
    }
    
//  电池变化广播
	private static void initBatteryReceiver()
	{
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// through onReceive right away.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BatteryReceiver mBatteryReceiver = new BatteryReceiver();
		mContext.registerReceiver(mBatteryReceiver,intentFilter);

	}

    /**
     * Copies the raw EXTRA_LEVEL into mRb, using 0 when that extra is absent.
     */
    static class BatteryReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context,Intent intent) {    		
    		String action = intent.getAction();   
    		if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {          
    			int nrb = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);          
    			int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE,100);            
    			mRb = nrb;
    		} 
    	}    
   }; 
	

	/**
	 * Waits for the first fix that has a city, then stores it, stops updates and detaches itself,
	 * so mBDLocation is set once and postInstall runs once per getLocation call. Fixes without a
	 * city are ignored and updates keep arriving.
	 */
	private static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if( location == null || location == null)
				return;
			if( location.getCity() != null)
			{
				mBDLocation = location;
				// Stopping here means later movement is not tracked, and every report carries this
				// first fix.
				mLocationClient.stop();
				mLocationClient.unRegisterLocationListener(mMyLocationListener);
				postInstall(); 
				
			}

		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		

	}
	
	/**
	 * Creates a new client, configures GPS-enabled updates with address details, and starts them.
	 * requestLocation asks for a fix right away instead of waiting for the first scan interval.
	 */
	public static void getLocation()
	{
		//定位更新
		mLocationClient = new LocationClient( mContext.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setPriority(2);//设置定位优先级
		// The timeout is in milliseconds, so 10000 means ten seconds.
		option.setTimeOut(10000);
		option.setOpenGps(true);
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(1000*60*2);//设置发起定位请求的间隔时间为2分钟
		option.disableCache(false);//启用缓存定位
		option.setPoiNumber(5);	//最多返回POI个数	
		option.setPoiDistance(1000); //poi查询距离		
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息		
		mLocationClient.setLocOption(option);
		mLocationClient.start(); 
		// The immediate request is made only when the client reports itself as started.
		if( mLocationClient.isStarted() )
		{
			mLocationClient.requestLocation(); 
		}
	}

}
