/*
 * Shows a pull-to-refresh list of health sign readings, either for the signed-in user or, when the
 * static mHealthShared is set before launch, for a friend whose data is shared. signinfofromServer
 * fetches sign config and lastfofromServer fetches the latest readings, and both store their
 * results in MyUntilData. Each readings reply, success or failure, posts to mhandler, which either
 * rebuilds the list from MyUntilData through setupListView or shows a retry dialog.
 * MySimpleAdapter draws each sign type as a coloured card, and RedDotReceiver shows or hides the
 * friend-message red dot and relays the flag to MyCenter. Because mHealthShared is static, it is
 * cleared on back, on finish and in onDestroy, so the next launch falls back to the user's own
 * data.
 */
package com.vellanex.Ucare.Indicator;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.Hint.FirstLoginActivity;
import com.vellanex.Ucare.MyApplication;
import com.vellanex.Ucare.MyCenter.MyCenterActivity;
import com.vellanex.Ucare.MyCenter.MyDeviceActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.SharedPreferencesUtils;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshBase;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.last;
import com.vellanex.Ucare.protocal.api.core.signdata.lastshared;
import com.vellanex.Ucare.protocal.api.core.signdata.signinfo;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * 健康指标
 */
public class IndicatorActivity extends FragmentActivity {
	final String TAG = "IndicatorActivity";
	final String typecode = "typecode";
	final String status = "status";
	/**
	 * Set from outside before launch to enter shared mode, and null means own mode. Being static,
	 * it survives this instance, which is why the back button, onBackPressed and onDestroy reset
	 * it.
	 */
	public static WsObject.WsHealthShare mHealthShared = null;
	LinearLayout data_linearLayout = null, no_data_linearLayout = null;
	private PullToRefreshListView listView;
	/**
	 * Last friend-message flag taken from the broadcast: 1 shows the red dot, 0 hides it.
	 * sendBroadcasts reads it again.
	 */
	private int goodfriendinfo;
	AlertDialog.Builder mDialogBuilder = null;
	private int tipstate;
	/**
	 * Rows built by setupListView. Each map holds "value" (the HealthObj list) and "typecode" (its
	 * key). It is reused and cleared on every rebuild, and the item click listener reads it by
	 * position.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		// Registered here and unregistered in onDestroy, so the red dot can change for the whole
		// life of the activity.
		receiver = new RedDotReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vellanex.Ucare.IndicatorActivity");
		registerReceiver(receiver, filter);
		// 初始化基本供应体征
		MyUntilData.init(this);
		// 返回按钮
		ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		// In own mode the sign config is fetched once here, and the top-left button becomes a
		// shortcut to MyCenter with its own icon. In shared mode the button only closes this
		// screen.
		if (mHealthShared == null) {
			signinfofromServer();// 检查自己体征
			back_button.setImageDrawable(getResources().getDrawable(
					R.drawable.mycenter));

			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndicatorActivity.this,
							MyCenterActivity.class);
					startActivity(intent);

				}
			});
		} else {
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IndicatorActivity.this.finish();
					// Reset after finish, so a later launch opens the user's own data rather than
					// the friend's.
					mHealthShared = null;

				}
			});
		}
		data_linearLayout = (LinearLayout) findViewById(R.id.data_linearLayout);
		no_data_linearLayout = (LinearLayout) findViewById(R.id.no_data_linearLayout);
		// Both layouts start hidden. setupListView chooses which one to show once the first
		// readings reply arrives.
		no_data_linearLayout.setVisibility(View.GONE);
		data_linearLayout.setVisibility(View.GONE);

		// 自己测量按钮
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndicatorActivity.this,
						MyDeviceActivity.class);
				startActivity(intent);

			}
		});
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.test_device);

		TextView tv_title = (TextView) findViewById(R.id.center_text);
		tv_title.setText(R.string.ac_indicator);
		// Own mode keeps the back button visible, and shared mode hides the measure button.
		if (mHealthShared == null) {
			back_button.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.GONE);
		}
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		// Pulling in either direction refetches the latest readings. The list itself is rebuilt
		// later in mhandler, not here.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				lastfofromServer();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastfofromServer();

			}
		});
		ProtocalScheduler.indicatorCreated = true;

	}

	// 发送广播给Main 更新主界面
	private void sendBroadcast() {
		// Tells the main screen to refresh after new readings have been stored.
		Intent intent = new Intent();
		intent.setAction("com.vellanex.Ucare.Main");
		sendBroadcast(intent);
	}

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity, and the server callbacks reach the UI through it. Message 0 means failure; any
	 * other value rebuilds the list.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(
						IndicatorActivity.this);
				AlertDialog alert = mAlertBuilder.create();
				alert.setTitle(getString(R.string.health_get_indicator));
				alert.setMessage(getString(R.string.health_get_fail));
				alert.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.health_get_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel still rebuilds the list from whatever MyUntilData already
								// holds.
								setupListView();
							}
						});
				alert.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.health_get_retry),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry refetches the sign config as well as the readings, and it
								// does so in shared mode too.
								signinfofromServer();// 检查自己体征
								lastfofromServer();
							}
						});
				alert.show();

			} else {
				setupListView();
			}
		}
	};

	// 接收好友消息红点的广播类
	public class RedDotReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, which hides the dot.
			goodfriendinfo = intent.getIntExtra("goodfriendinfo", 0);
			sendBroadcasts();
			if (goodfriendinfo == 1) {
				findViewById(R.id.red_dian2).setVisibility(View.VISIBLE);
			} else if (goodfriendinfo == 0) {
				findViewById(R.id.red_dian2).setVisibility(View.GONE);

			}
			// The flag is forwarded to MyCenter only while that screen is marked open.
			if (ProtocalScheduler.myCenterOpen) {
				Intent intent1 = new Intent();
				intent1.putExtra("goodfriendinfo", goodfriendinfo);

				intent1.setAction("com.vellanex.Ucare.MyCenter");
				MyApplication.getMyApplication().sendBroadcast(intent1);
			}
		}
	}

	// 从服务器获取体征的方法
	private void lastfofromServer() {
		// Own-mode readings handler. A reply that is null at any level still sends message 1, so
		// the list is rebuilt from previously stored data. Only a non-null HealthSignData is saved
		// and announced to the main screen.
		ProtocalScheduler.Handler<last.Response> responseHandler = new ProtocalScheduler.Handler<last.Response>() {
			@Override
			protected void onSuccess(last.Response response) {
				if (response != null) {
					if (response.LIST != null) {
						if (response.LIST.HealthSignData != null) {
							MyUntilData.setLastData(response.LIST.HealthSignData);
							sendBroadcast();
						}
					}
				}
				mhandler.sendEmptyMessage(1);
				// Both directions are completed because the same method serves pull-down and
				// pull-up.
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
			}

			@Override
			protected void onFailed(WsObject.WsResult response) {
				Log.e("indicatoractivity", "on failed " + response.msg);
				mhandler.sendEmptyMessage(0);
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
			}
		};

		// Same flow as the handler above, for the shared-data reply.
		ProtocalScheduler.Handler<lastshared.Response> responseHandler2 = new ProtocalScheduler.Handler<lastshared.Response>() {
			@Override
			protected void onSuccess(lastshared.Response response) {
				if (response != null) {
					if (response.LIST != null) {
						if (response.LIST.HealthSignData != null) {
							MyUntilData.setLastData(response.LIST.HealthSignData);
							sendBroadcast();
						}
					}
				}
				mhandler.sendEmptyMessage(1);
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
			}

			@Override
			protected void onFailed(WsObject.WsResult response) {
				Log.e("indicatoractivity", "on failed " + response.msg);
				mhandler.sendEmptyMessage(0);
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
			}
		};

		last.Request request = new last.Request();
		lastshared.Request request2 = new lastshared.Request();
		// Own mode requests the user's own archive. Shared mode passes both the user's archive id
		// and the friend's distarchiveid.
		if (mHealthShared == null) {

			last.send(TokenMaintainer.getArchiveId(), request, responseHandler);
		} else {
			lastshared.send(TokenMaintainer.getArchiveId(), mHealthShared.distarchiveid, request2, responseHandler2);
		}

	}

	// 从服务器获取体征信息
	private ProtocalScheduler.Handler<signinfo.Response> responseHandler = new ProtocalScheduler.Handler<signinfo.Response>() {

		@Override
		protected void onSuccess(signinfo.Response response) {
			if (response != null) {
				if (response.LIST != null) {
					if (response.LIST.HealthSignInfo != null) {
						MyUntilData.setConfig(response.LIST.HealthSignInfo);
					}
				}
			}

		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Log.e("indicatoractivity", "on failed " + response.msg);
		}
	};

	private void signinfofromServer() {
		signinfo.Request request = new signinfo.Request();
		signinfo.send(request, responseHandler);
	}

	/**
	 * Builds rows from MyUntilData.getTypeMeasurement, a map from typecode to a list of HealthObj.
	 * A null map shows the no-data layout. Otherwise the data layout is shown even when no type
	 * qualifies, and in that case the adapter is cleared.
	 */
	private void setupListView() {
		// 得到所有体征的数据
		HashMap<String, List<Object>> dataList = MyUntilData.getTypeMeasurement();
		if (dataList != null) {
			no_data_linearLayout.setVisibility(View.GONE);
			data_linearLayout.setVisibility(View.VISIBLE);
			if (listItem == null) {
				listItem = new ArrayList<HashMap<String, Object>>();
			} else {
				listItem.clear();
			}
			Set<String> set = dataList.keySet();
			Iterator<String> it = set.iterator();
			// The iterator walks the key set in HashMap order, so row order, and with it card
			// colour, follows hashing rather than any sort.
			for (int h = 0; h < set.size(); h++) {
				String key = it.next();
				List<Object> healthList = dataList.get(key);
				HealthObj healthObj = (HealthObj) healthList.get(0);
				// Only the first HealthObj of each type decides whether the type is listed; it
				// must be both visible and configured.
				if (healthObj.isVisable && healthObj.isConfig) {
					HashMap<String, Object> hashmap = new HashMap<String, Object>();
					hashmap.put("value", healthList);
					hashmap.put("typecode", key);
					listItem.add(hashmap);
				}
			}
			if (listItem.size() > 0) {
				no_data_linearLayout.setVisibility(View.GONE);
				data_linearLayout.setVisibility(View.VISIBLE);
				MySimpleAdapter saImageItems = new MySimpleAdapter(listItem,
						IndicatorActivity.this);

				// A new adapter is set on every rebuild, over the shared listItem.
				listView.getRefreshableView().setAdapter(saImageItems);
				listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String, Object> map = listItem
								.get(position);
						if(map != null){
							String strtypecode = (String) map.get(typecode);
							if( mHealthShared != null){
								// In shared mode this flag on HistoryActivity is set to 1, and
								// nothing here sets it back.
								HistoryActivity.select = 1;
							}
							Intent intent;
							intent = new Intent(IndicatorActivity.this,
									HistoryActivity.class);
							intent.putExtra(typecode, strtypecode);
							// "ecg" opens EcgActivity. Every other type opens HistoryActivity.
							// Both get the own archive id, or the friend's distarchiveid in shared mode.
							if ("ecg".equals(strtypecode)) {
								Intent intentecg = new Intent(IndicatorActivity.this,
										EcgActivity.class);
								if (mHealthShared == null) {
									intentecg.putExtra("ArchiveId", TokenMaintainer.getArchiveId());
								} else {
									intentecg.putExtra("ArchiveId",
											mHealthShared.distarchiveid);
								}
								startActivityForResult(intentecg, 0);

							} else {
								if (mHealthShared == null) {
									intent.putExtra("ArchiveId", TokenMaintainer.getArchiveId());
								} else {
									intent.putExtra("ArchiveId",
											mHealthShared.distarchiveid);
								}
								startActivityForResult(intent, 0);
							}
						}
					}
				});
			} else {
				listView.getRefreshableView().setAdapter(null);
				data_linearLayout.setVisibility(View.VISIBLE);
				no_data_linearLayout.setVisibility(View.GONE);
			}
		} else {

			no_data_linearLayout.setVisibility(View.VISIBLE);
			data_linearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a card's child views on its row view through setTag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView grid_value_textview, grid_value1_textview_1, grid_value1_textview_2,
				grid_value1_textview, unit_view, title_view, title_en_view, tv_date,
				unit1_view, view_name1, view_name2,tv_status;
		public RelativeLayout rl_bg;
		public LinearLayout ll_value_1, ll_value_2;

	}

	// 适配器
	private class MySimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<HashMap<String, Object>> dataList = null;

		public MySimpleAdapter(ArrayList<HashMap<String, Object>> dl, Context ct) {
			dataList = dl;
			mInflater = LayoutInflater.from(ct);
			mContext = ct;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.indicator_item1, null);
				holder = new ViewHolder();
				holder.grid_value_textview= (TextView) convertView.findViewById(R.id.grid_value_textview);
				holder.rl_bg=(RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.title_view=(TextView) convertView.findViewById(R.id.title_view);
				holder.title_en_view=(TextView) convertView.findViewById(R.id.title_en_view);
				holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
				holder.unit_view=(TextView) convertView.findViewById(R.id.unit_view);
				holder.view_name1=(TextView) convertView.findViewById(R.id.view_name1);
				holder.view_name2=(TextView) convertView.findViewById(R.id.view_name2);
				holder.grid_value1_textview_1=(TextView) convertView.findViewById(R.id.grid_value1_textview_1);
				holder.grid_value1_textview_2=(TextView) convertView.findViewById(R.id.grid_value1_textview_2);
				holder.unit1_view=(TextView) convertView.findViewById(R.id.unit1_view);
				holder.ll_value_1=(LinearLayout) convertView.findViewById(R.id.ll_value_1);
				holder.ll_value_2=(LinearLayout) convertView.findViewById(R.id.ll_value_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	
			}
			
			List<HealthObj> healthObjList = (List<HealthObj>) dataList.get(position)
					.get("value");
			if (healthObjList != null && healthObjList.size() > 0) {
				// Background cycles blue, green, orange by position. For example, position 4 gives
				// 4 % 3 = 1, which is green.
				if (position % 3 == 0) {
					holder.rl_bg.setBackgroundResource(R.drawable.icon_blue);
				} else if (position % 3 == 1) {
					holder.rl_bg.setBackgroundResource(R.drawable.icon_green);
				} else if (position % 3 == 2) {
					holder.rl_bg.setBackgroundResource(R.drawable.icon_orange);
				}

				// 根据Type 显示相应布局
				holder.ll_value_1.setVisibility(View.VISIBLE);
				holder.unit_view.setText(healthObjList.get(0).strUnit);
				// Type 2 replaces the cycle colour with the ecg background and hides both value
				// layouts, so that card shows no number.
				if (healthObjList.get(0).Type == 2) {
					holder.rl_bg.setBackgroundResource(R.drawable.icon_ecg);
					holder.ll_value_1.setVisibility(View.GONE);
					holder.ll_value_2.setVisibility(View.GONE);
				} else if (healthObjList.size() > 1) {
					holder.ll_value_2.setVisibility(View.VISIBLE);
					holder.ll_value_1.setVisibility(View.GONE);

					// The unit "kg" is left blank in this layout; any other unit is shown.
					if (healthObjList.get(0).strUnit.equals("kg")) {
						holder.unit1_view.setText("");
					} else {
						holder.unit1_view.setText(healthObjList.get(0).strUnit);
					}
					holder.view_name1.setText(healthObjList.get(0).strName + ":");
					holder.view_name2.setText(healthObjList.get(1).strName + ":");
					// A null or empty value is shown as "--".
					if (healthObjList.get(0).strValue != null
							&& healthObjList.get(0).strValue.length() > 0) {
						holder.grid_value1_textview_1.setText(healthObjList.get(0).strValue);
					} else {
						holder.grid_value1_textview_1.setText("--");
					}
					if (healthObjList.get(1).strValue != null
							&& healthObjList.get(1).strValue.length() > 0) {
						holder.grid_value1_textview_2.setText(healthObjList.get(1).strValue);
					} else {
						holder.grid_value1_textview_2.setText("--");
					}
				} else {

					holder.ll_value_2.setVisibility(View.GONE);
					holder.ll_value_1.setVisibility(View.VISIBLE);
					if (healthObjList.get(0).strValue != null
							&& healthObjList.get(0).strValue.length() > 0) {
						holder.grid_value_textview.setText(healthObjList.get(0).strValue);
					} else {
						holder.grid_value_textview.setText("--");
					}
				}
				// 显示状态
				if (healthObjList.get(0).status == 1) {
					holder.tv_status.setTextColor(mContext.getResources().getColor(
							R.color.status_color_normal));
					holder.tv_status.setText(R.string.s_normal);

				} else if (healthObjList.get(0).status == 2) {
					holder.tv_status.setTextColor(mContext.getResources().getColor(
							R.color.status_color_warning));
					holder.tv_status.setText(R.string.s_warning);

				} else if (healthObjList.get(0).status == 3) {
					holder.tv_status.setTextColor(mContext.getResources().getColor(
							R.color.status_color_alarm));
					holder.tv_status.setText(R.string.s_error);

				} else if (healthObjList.get(0).status == 4) {
					holder.tv_status.setTextColor(mContext.getResources().getColor(
							R.color.status_color_nodata));
					holder.tv_status.setText(R.string.s_stale);

				} else {
					holder.tv_status.setTextColor(mContext.getResources().getColor(
							R.color.status_color_nodata));
					holder.tv_status.setText(R.string.s_no_data);

				}
				// 显示体征名称和类型代码
				holder.title_en_view.setText(healthObjList.get(0).strSigntype);
				String strTypecode = healthObjList.get(0).strTypecode;
				// The typecode is shown capitalised in brackets. For example, "ECG" becomes
				// "(Ecg)".
				holder.title_view.setText("(" + strTypecode.substring(0, 1).toUpperCase()
						+ strTypecode.substring(1, strTypecode.length()).toLowerCase() + ")");
				// 显示时间
				if (healthObjList.get(0).getDate() != null) {
					holder.tv_date.setText(healthObjList.get(0).getDate());
				} else {
					holder.tv_date.setText("");
				}
				
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

		@Override
		public void onBackPressed() {
			// Shared mode clears the friend and finishes normally. Own mode hands the back press
			// to the hosting parent activity instead of closing this screen by itself.
			if (mHealthShared != null) {
				mHealthShared = null;
				super.onBackPressed();
			}else{
				getParent().onBackPressed();
			}
	
		}
		/**
		 * A value of 1 shows the red dot and, when ProtocalScheduler.myCenterOpen is set, forwards the
		 * value to MyCenter. A value of 0 hides it. Any other value leaves the dot unchanged.
		 */
		public void sendBroadcasts() {
			if(goodfriendinfo==1){
				findViewById(R.id.red_dian2).setVisibility(View.VISIBLE);
				if(ProtocalScheduler.myCenterOpen){
					Intent intent1=new Intent();
					intent1.putExtra("goodfriendinfo", goodfriendinfo);
					
					intent1.setAction("com.vellanex.Ucare.MyCenter");
					MyApplication.getMyApplication().sendBroadcast(intent1);
				}
			}
			else if(goodfriendinfo==0){
				findViewById(R.id.red_dian2).setVisibility(View.GONE);
			}
		}
		protected void onResume() {
			super.onResume();
			// Starts a pull refresh on every resume, so the readings are refetched through the
			// refresh listener set in onCreate.
			listView.doPullRefreshing(true, 500);
			// Bluetooth is switched off on every resume when the device has an adapter.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.disable();
			}
			// Records a page event and a resume with MobclickAgent and VellanexAnalyze. The resume
			// is paired with MobclickAgent.onPause in onPause.
			MobclickAgent.onEvent(this, "IndicatorActivity");
			VellanexAnalyze.postAction("IndicatorActivity");
			MobclickAgent.onResume(this);
			
		}
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			// The flag defaults to true and is saved as false right after the guide is launched,
			// so the first-login guide opens only on the first start.
			if (SharedPreferencesUtils.getBoolean(this, "firstlogin", true)) {
				Intent intent = new Intent(this, FirstLoginActivity.class);
				startActivity(intent);
				SharedPreferencesUtils.saveBoolean(this, "firstlogin", false);
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, and clears the static friend data so it does
		// not outlive this activity.
		unregisterReceiver(receiver);
		mHealthShared = null;
	}
}
