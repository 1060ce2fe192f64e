/*
 * Connects to one health-measurement device whose name, type and MAC arrive as intent extras,
 * tracks the link state on screen, and shows each reading as it arrives. The two types
 * "BT-Tizhongj" and "BeiT-Zhifangcheng" use a BLE GATT connection, and every notification packet
 * goes to a freshly built parser. Every other type goes through a BaseBluetooth link. Once that
 * link is connected, distributeBluetooth picks a parser by type string, and the parser's listener
 * records values through MyUntilData.setObjValue under the key mac+type and posts Messages to
 * dataHandler. dataHandler fills labelled rows or ECG charts on the main thread, while
 * connectHandle turns link states into the status label, progress bar and toasts. When a
 * BaseBluetooth link exists, leaving asks whether to upload, saves the buffered samples, starts an
 * upload thread and finishes.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.Chart.EcgCharView;
import com.vellanex.Ucare.Chart.HC201BEcgView;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.Data.UploadMeasurment;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.bluetooth.BaseBluetooth;
import com.vellanex.Ucare.bluetooth.E100Bluetooth;
import com.vellanex.Ucare.bluetooth.FTC100Bluetooth;
import com.vellanex.Ucare.bluetooth.HC201BBluetooth;
import com.vellanex.Ucare.bluetooth.HC301BBluetooth;
import com.vellanex.Ucare.bluetooth.HC503BBluetooth;
import com.vellanex.Ucare.bluetooth.HC601BBluetooth;
import com.vellanex.Ucare.bluetooth.HC801BBluetooth;
import com.vellanex.Ucare.bluetooth2.BTTizhongchengBluetooth;
import com.vellanex.Ucare.bluetooth2.BTXUEYAJIBluetooth;
import com.vellanex.Ucare.bluetooth2.BaseBLE;
import com.vellanex.Ucare.bluetooth2.BeiTizhifangchengBluetooth;
import com.vellanex.Ucare.bluetooth2.BleBTTizhongcheng;
import com.vellanex.Ucare.bluetooth2.BleBeiTiZhifangcheng;
import com.vellanex.Ucare.bluetooth2.FT5D8BBluetooth;
import com.vellanex.Ucare.bluetooth2.FTP202Bluetooth;
import com.vellanex.Ucare.bluetooth2.U102Bluetooth;
import com.vellanex.Ucare.protocal.WsObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields here are shared between the Bluetooth listener callbacks, which produce data, and the two
 * main-thread handlers, which consume it. Readings reach the views only as Messages; the listeners
 * touch views directly only for the ECG charts.
 */
public class LinkDeviceActivity extends Activity {
    /**
     * connectHandle branches only on these three values. mBluetoothCallBack forwards
     * BaseBluetooth's own state ints unchanged, so connectHandle ignores any of them that differs
     * from 1, 2 or 3.
     */
    static final int CONNECT_STATUS_CONNECTED = 3;
    static final int CONNECT_STATUS_CONNECTING = 2;
    static final int CONNECT_STATUS_IDLE = 1;
    /**
     * Every Log.e call in this activity uses this tag.
     */
    final String TAG = "mylog";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    //设备名称
    public final String mStrE100 = "FT-E100";
    /**
     * These are matched against myDevice.type. The upload dialog and the first three branches of
     * distributeBluetooth use equals, but the later branches use endsWith, so a type such as
     * "X-HC-601B" would also select the HC-601B parser.
     */
    public final String mStrHC503B = "HC-503B";
    public final String mSpo2HC801B = "HC-801B";
    public final String mHC601b = "HC-601B";
    public final String mHC201b = "HC-201B";
    public final String mFTC100 = "FT-C100";
    public final String mFTP202 = "FT-P202";
    public final String mFT5D8B = "FT-5D-8B";
    public final String mBTXueyj = "BT-xueyj";
    public final String mU102 = "U102";
    public final String mBTTizhongj = "BT-Tizhongj";
    public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";

    //设备编号
    final int E100 = 1;
    /**
     * These are Message.what codes that dataHandler compares with ==, so each must stay distinct.
     * Code 2 is posted by pressLinkHC502B, which distributeBluetooth calls for the "HC-503B"
     * model.
     */
    final int HC502B = 2;
    final int SPO2HC801b = 3;
    final int HC301B = 4;
    final int HC601B = 5;
    final int HC201B = 6;
    /**
     * HC201B_TV carries only the text for ecgTextView; a null obj clears it. HC201B carries the
     * float sample arrays.
     */
    final int HC201B_TV = 7;
    final int FTC100 = 8;
    /**
     * E100_heart carries the "心率:" label text. E100 itself carries only the Boolean layout flag
     * from setSimple.
     */
    final int E100_heart = 9;
    final int FTP202 = 10;
    final int FT5D8B = 12;
    final int U102 = 11;
    /**
     * The BeiT-Zhifangcheng listener forwards to the same listener field, so both GATT device
     * types display through this one code.
     */
    final int BTTizhongj = 13;
    //解析数据设备的界面
    EcgCharView ecgCharView = null;//心电图视图
    /**
     * Each chart is created once, inside distributeBluetooth, after the matching parser has been
     * registered. dataHandler checks for null before it draws.
     */
    HC201BEcgView hc201BEcgView = null;
    /**
     * The spinner is visible only in the connecting state, and connectHandle toggles it.
     */
    private ProgressBar linkProgressBar;//链接进度条
    /**
     * Suffix k groups ll_valueK with resultTextViewNameK, resultTextViewK and resultTextViewUnitK
     * into one displayed row. dataHandler makes rows visible per device, but no branch hides rows
     * that an earlier reading opened.
     */
    private TextView resultTextView, resultTextViewName, resultTextViewName1, resultTextViewName2, resultTextViewName3, resultTextViewName4, resultTextViewName5, resultTextViewName6, resultTextViewName7, resultTextViewName8, resultTextViewName9;//链接显示的值
    private TextView resultTextView1, resultTextView2, resultTextView3, resultTextView4, resultTextView5, resultTextView6, resultTextView7, resultTextView8, resultTextView9;//链接显示的值
    private TextView resultTextViewUnit, resultTextViewUnit1, resultTextViewUnit2, resultTextViewUnit3, resultTextViewUnit4, resultTextViewUnit5, resultTextViewUnit6, resultTextViewUnit7, resultTextViewUnit8, resultTextViewUnit9;//链接显示的值
    private TextView ecgTextView;
    /**
     * This is set only on the GATT path. The search button closes it when the status says
     * connected, and onDestroy closes it.
     */
    private BluetoothGatt connectGatt;
    private TextView statusTextView;
    private RelativeLayout rl_value;
    private LinearLayout ll_value, ll_value1, ll_value2, ll_value3, ll_value4, ll_value5, ll_value6, ll_value7, ll_value8, ll_value9;
    /**
     * This is set on the first classic connect and reused by later reconnects. Every classic
     * parser constructor receives it. onDisconnectBluetooth closes it and sets it to null, and
     * that null check decides whether the upload dialog appears.
     */
    BaseBluetooth myBaseBluetooth = null;
    // 保存解析数据(血氧)
    private List<String> mHC801BMailv = null;
    /**
     * The HC-801B and FT-C100 listeners each append one string here per reading, in step with
     * mHC801BMailv, so both lists have equal length. dataHandler shows the last entry, and
     * saveHC801BData averages both lists and then empties them.
     */
    private List<String> mHC801BXueyang = null;
    /**
     * Each E100 onData call adds its whole sample array. saveE100Data later joins all of them into
     * text.
     */
    private List<float[]> mHCE100EcgList = null;
    private int mE100hearRate = 0;
    /**
     * This is the HC-201B counterpart of the list above. mHC201hearrate keeps only the most recent
     * rate, which feeds both the chart and the saved value.
     */
    private List<float[]> mHC201EcgList = null;
    private float mHC201hearrate = 0;
    /**
     * This is bound to the activity during field initialisation. getcharacteristic passes it to
     * the BLE parser objects.
     */
    private Context context = this;

    private boolean isShow = false;
    /**
     * Built in onCreate from the extras. Its type decides every dispatch in this class, and mac
     * concatenated with type is the first argument of every MyUntilData.setObjValue call.
     */
    WsObject.WsDevice myDevice = null;
    /**
     * onDisconnectBluetooth uses this handler to queue the upload dialog on the main looper.
     */
    Handler myHandler = new Handler();

    /**
     * 初始化设备数据，并连接蓝牙
     *
     * @method name: onCreate
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "oncreate link device");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        WsObject.WsDevice device = new WsObject.WsDevice();
        // The "type" extra must be non-null, because onConnectBluetooth calls equals on it
        // immediately.
        device.name = getIntent().getStringExtra("name");
        device.type = getIntent().getStringExtra("type");
        device.mac = getIntent().getStringExtra("mac");
        myDevice = device;
        View view = getLayoutInflater().inflate(R.layout.activity_link_device, null);
        mContext = this;
        setContentView(view);
        // initTitle binds the views that both handlers write. The CONNECTING message that
        // onConnectBluetooth queues is handled after onCreate returns, when those fields are
        // already set.
        initTitle(view);
        onConnectBluetooth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
    }

    // //重写后退事件
    @Override
    public void onBackPressed() {
        // isClose is set before disconnecting so the classic callback stops forwarding states and
        // connectHandle's IDLE toast reads as a closed device. super.onBackPressed is not called,
        // so the activity ends only through the finish calls in onDisconnectBluetooth or its
        // dialog.
        isClose = true;
        // 关闭蓝牙搜索
        this.onDisconnectBluetooth(myBaseBluetooth);
    }

    // //链接设备
    private void onConnectBluetooth() {
        // The label is switched to "linking" first, so the search button treats a second tap
        // during the attempt as a cancel.
        connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTING);
        // Only these two type strings take the GATT path. Every other type, including unknown
        // ones, falls through to BaseBluetooth.
        if (myDevice.type.equals("BT-Tizhongj") || myDevice.type.equals("BeiT-Zhifangcheng")) {
            // If the phone has no BLE feature, it shows a toast and finishes. The else branch
            // guarantees that no connection attempt follows.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, "请选择支持蓝牙4.0的手机连接", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // 获取蓝牙管理对象
                final BluetoothManager mbluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                // If the manager or adapter is null, no connection starts and no further state
                // message is sent, so the UI stays in the linking state. isRequestRecont is set
                // only in the adapter-null case.
                if (mbluetoothManager != null) {
                    final BluetoothAdapter adapter = mbluetoothManager.getAdapter();
                    if (adapter != null) {
                        // Android's getRemoteDevice throws IllegalArgumentException for a
                        // malformed address string, so the mac extra must be a valid
                        // colon-separated address.
                        BluetoothDevice device = adapter.getRemoteDevice(myDevice.mac);
                        // autoConnect is false, which means a direct connection attempt. These
                        // callbacks arrive on a Bluetooth binder thread, so they report only
                        // through connectHandle and never touch views themselves.
                        connectGatt = device.connectGatt(this, false, new BluetoothGattCallback() {
                            @Override
                            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                                int newState) {
                                // CONNECTED leads connectHandle to call distributeBluetooth, but
                                // neither GATT type matches any branch there. Their data is parsed
                                // from onCharacteristicChanged instead.
                                if (newState == BluetoothProfile.STATE_CONNECTED) {
                                    gatt.discoverServices();
                                    connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);
                                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                    connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
                                }
                            }

                            @Override
                            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                                // After service discovery, getcharacteristic builds the per-type
                                // BaseBLE object around this gatt and stores it in bt.
                                getcharacteristic(gatt);
                            }

                            @Override
                            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                                // bt is assigned only in onServicesDiscovered, so this relies on
                                // writes completing after discovery.
                                bt.getcharacteristic(gatt);
                            }

                            @Override
                            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                                BluetoothGattCharacteristic characteristic) {
                                // Each notification is logged as hex and then sent, by type, to a
                                // parser built just for this packet.
                                byte[] value = characteristic.getValue();
                                System.out.println(bytesToHexString(value) + "  sssssssssssssssssss");
                                bleDate(value);
                            }
                        });
                        connectGatt.connect();
                        // isRequestRecont marks that an attempt was made. A later IDLE then shows
                        // the can't-connect toast unless isClose is set.
                        isRequestRecont = true;
                    } else {
                        isRequestRecont = true;
                    }
                }
            }
        } else {
            // The first call creates the BaseBluetooth link. Later calls, which come from the
            // search button, call reconnect on the same object instead.
            if (myBaseBluetooth == null) {
                // 获取到蓝牙设备
                BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(myDevice.mac);
                // The anonymous callback maps both failure and close to IDLE. It drops every state
                // once isClose is true, so closing on exit produces no status messages or toasts.
                BaseBluetooth bluetooth = new BaseBluetooth(this);
                bluetooth.connect(device, new BaseBluetooth.BluetoothCallBack() {
                    @Override
                    public void connectState(int state) {
                        Log.e(TAG, "state " + state);
                        if (isClose == false) {
                            if (STATE_CONNECT_FAILURE == state) {
                                connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
                            } else if (STATE_CONNECTED == state) {
                                connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);
                            } else if (STATE_CONNECT_CLOSE == state) {
                                connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
                            }
                        }
                    }
                });
                // The field is assigned after connect() is requested. Its non-null value is what
                // tells onDisconnectBluetooth to offer the upload dialog.
                myBaseBluetooth = bluetooth;
                isRequestRecont = true;
            } else {
                // The existing object is reused, so a reconnect keeps the same link and callback
                // instead of building a new one.
                myBaseBluetooth.reconnect();
                isRequestRecont = true;
            }

        }


    }

    /**
     * Builds the BaseBLE implementation for the two GATT types. Any other type leaves bt
     * unchanged.
     */
    private void getcharacteristic(BluetoothGatt gatt) {

        if (myDevice.type.equals("BT-Tizhongj")) {
            bt = new BleBTTizhongcheng(context, gatt);
        } else if (myDevice.type.equals("BeiT-Zhifangcheng")) {
            bt = new BleBeiTiZhifangcheng(context, gatt);
        }

    }

    /**
     * Called once per notification. Each call creates a new parser, so the shown code carries no
     * parse state from one packet to the next.
     */
    private void bleDate(byte[] value) {
        if (myDevice.type.equals("BT-Tizhongj")) {
            pressLinkBTtizhongj(value);
        } else if (myDevice.type.equals("BeiT-Zhifangcheng")) {
            pressLinkBeiTizhifangcheng(value);
        }
    }

    /**
     * Each byte becomes two uppercase hex digits with no separator. For example {0x0A, (byte)
     * 0xFF} gives "0A" then "FF", which is "0AFF", and an empty array gives "".
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it gives "ff" rather
            // than a sign-extended "ffffffff".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            // Single-digit results such as "a" get a leading 0 so every byte takes exactly two
            // characters.
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Assigned in onServicesDiscovered and used again by onCharacteristicWrite.
     */
    private BaseBLE bt = null;

    /**
     * 断开与蓝牙的连接
     *
     * @param baseBluetooth
     * @method name: onDisconnectBluetooth
     */
    private void onDisconnectBluetooth(BaseBluetooth baseBluetooth) {
        // The field myBaseBluetooth decides the behaviour here, not the parameter. With a classic
        // link, the dialog is queued and the link is closed. Without one, the activity finishes at
        // once, which is always the case for the GATT types.
        Log.e(TAG, "onDisconnectBluetooth");
        // 如果需要关闭
        if (this.myBaseBluetooth != null) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 创建 Alert 对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(LinkDeviceActivity.this);
                    // The dialog is not cancelable, so only its two buttons can dismiss it, and
                    // both lead to finish.
                    builder.setMessage("是否上传健康数据?").setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (myDevice != null) {
                                        // 保存数据
                                        if (myDevice.type.equals(mSpo2HC801B) || myDevice.type.equals(mFTC100)) {
                                            // HC-801B and FT-C100 share the same buffers, so one
                                            // save covers both. For E100 and HC-201B, the ECG text
                                            // goes through the save method and the last heart rate
                                            // is stored separately. The other types already stored
                                            // each value as it arrived.
                                            LinkDeviceActivity.this.saveHC801BData();
                                        } else if (myDevice.type.equals(mStrE100)) {
                                            // 保存数据
                                            LinkDeviceActivity.this.saveE100Data();
                                            // 保存心率数据
                                            MyUntilData.setObjValue(myDevice.mac + myDevice.type, mE100hearRate + "", mE100hearRate + "", getString(R.string.config_key_hr));
                                        } else if (myDevice.type.equals(mHC201b)) {
                                            // 保存数据
                                            LinkDeviceActivity.this.saveHC201bData();
                                            // 保存心率数据
                                            MyUntilData.setObjValue(myDevice.mac + myDevice.type, mHC201hearrate + "", mHC201hearrate + "", getString(R.string.config_key_hr));
                                        } else if (myDevice.type.equals(mFTP202)) {

                                        }
                                        // 上传数据
                                        new Thread() {
                                            // The upload runs on a plain thread. uploadCallback
                                            // reports back through uploadhandle only while that
                                            // field is non-null, and onDestroy clears it.
                                            public void run() {
                                                MyUntilData.uploadDataToserver(uploadCallback);
                                            }
                                        }.start();
                                        // finish is called right after the thread starts, without
                                        // waiting for the upload result.
                                        finish();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cancel discards the buffered samples without saving them.
                            LinkDeviceActivity.this.myBaseBluetooth = null;
                            finish();
                        }
                    });
                    builder.show();// 显示提示框
                }
            });
            // The link is closed and set to null right away, before the user answers, because the
            // posted Runnable builds the dialog only on a later pass of the main looper.
            myBaseBluetooth.close();
            myBaseBluetooth = null;
        } else {
            // Without a classic link, there is nothing to save or upload, so the activity finishes
            // directly. onDestroy then closes any GATT connection.
            finish();
        }

    }

    // //设置状态
    private void setConnectState(boolean isConncet) {
        // true shows the close-link label and hides the spinner. false shows the search label and
        // the spinner. The label text also serves as state for the search button.
        if (isConncet) {
            this.statusTextView.setText(this.getResources().getString(R.string.my_close_link));
            this.linkProgressBar.setVisibility(View.GONE);
        } else {
            this.statusTextView.setText(this.getResources().getString(R.string.my_search_device));
            this.linkProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Setting uploadhandle to null stops a late upload result from showing a toast or calling
        // finish on the destroyed activity. Closing connectGatt releases the GATT client.
        super.onDestroy();
        // 蓝牙处理回调更新界面的handler
        this.isShow = false;
        this.uploadhandle = null;
        if (connectGatt != null) {
            connectGatt.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng session calls are made in pairs: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化Title
     *
     * @param view
     * @method name: initTitle
     */
    private void initTitle(View view) {
        TextView title_textView = (TextView) view.findViewById(R.id.center_text);
        // The title text is set only when myDevice exists. myDevice.name is read on the next lines
        // regardless.
        if (this.myDevice != null) {
            title_textView.setText(R.string.caiji_data);//有设备的时候
        }
        title_textView.setTextSize(20);

        TextView textview_device_name = (TextView) view.findViewById(R.id.textview_device_name);
        textview_device_name.setText(myDevice.name);
        // init底部菜单
        ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        // The header back button takes the same path as the system back key.
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isClose = true;
                LinkDeviceActivity.this.onDisconnectBluetooth(myBaseBluetooth);
            }
        });
        Button btn_search = (Button) view.findViewById(R.id.btn_search);
        // The current status label decides the action. "Linking" means cancel the attempt, "close
        // link" means disconnect, and "search device" means connect again. Each string is compared
        // with the resource text that connectHandle last wrote.
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String linking = LinkDeviceActivity.this.getResources().getString(
                        R.string.my_device_link_name);
                final String my_close_link = LinkDeviceActivity.this.getResources().getString(R.string.my_close_link);
                final String my_search_device = LinkDeviceActivity.this.getResources().getString(
                        R.string.my_search_device);
                String status = statusTextView.getText().toString();
                // Cancelling closes only the classic link. isRequestRecont becomes false, so the
                // IDLE that follows shows the closed-device toast.
                if (status.equals(linking)) {
                    // 关闭ble设备搜索
                    if (myBaseBluetooth != null) {
                        myBaseBluetooth.close();
                    }
                    isRequestRecont = false;
                } else if (status.equals(my_close_link)) {
                    // 关闭ble设备搜索
                    if (myBaseBluetooth != null) {
                        myBaseBluetooth.close();
                    }
                    // After gatt.close(), Android delivers no more callbacks, so IDLE is posted
                    // here by hand to return the UI to the search state.
                    if (connectGatt != null) {
                        connectGatt.close();
                        connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
                    }
                    isRequestRecont = false;
                } else if (status.equals(my_search_device)) {
                    onConnectBluetooth();
                }
            }
        });
        // 加载界面资源
        this.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        // This starts with the same "linking" text that connectHandle sets for CONNECTING, so the
        // search button sees the same state either way.
        statusTextView.setText(R.string.my_device_link_name);
        this.resultTextView = (TextView) view.findViewById(R.id.resultTextView);
        this.linkProgressBar = (ProgressBar) view.findViewById(R.id.linkProgressBar);// 加载进度条资源
        device_status_detail = (TextView) view.findViewById(R.id.device_status_detail);
        rl_value = (RelativeLayout) view.findViewById(R.id.rl_value);
        ll_value = (LinearLayout) view.findViewById(R.id.ll_value);
        ll_value1 = (LinearLayout) view.findViewById(R.id.ll_value1);
        ll_value2 = (LinearLayout) view.findViewById(R.id.ll_value2);
        ll_value3 = (LinearLayout) view.findViewById(R.id.ll_value3);
        ll_value4 = (LinearLayout) view.findViewById(R.id.ll_value4);
        ll_value5 = (LinearLayout) view.findViewById(R.id.ll_value5);
        ll_value6 = (LinearLayout) view.findViewById(R.id.ll_value6);
        ll_value7 = (LinearLayout) view.findViewById(R.id.ll_value7);
        ll_value8 = (LinearLayout) view.findViewById(R.id.ll_value8);
        ll_value9 = (LinearLayout) view.findViewById(R.id.ll_value9);
        resultTextViewName = (TextView) view.findViewById(R.id.resultTextViewName);
        resultTextViewName1 = (TextView) view.findViewById(R.id.resultTextViewName1);
        resultTextViewName2 = (TextView) view.findViewById(R.id.resultTextViewName2);
        resultTextViewName3 = (TextView) view.findViewById(R.id.resultTextViewName3);
        resultTextViewName4 = (TextView) view.findViewById(R.id.resultTextViewName4);
        resultTextViewName5 = (TextView) view.findViewById(R.id.resultTextViewName5);
        resultTextViewName6 = (TextView) view.findViewById(R.id.resultTextViewName6);
        resultTextViewName7 = (TextView) view.findViewById(R.id.resultTextViewName7);
        resultTextViewName8 = (TextView) view.findViewById(R.id.resultTextViewName8);
        resultTextViewName9 = (TextView) view.findViewById(R.id.resultTextViewName9);

        resultTextView = (TextView) view.findViewById(R.id.resultTextView);
        resultTextView1 = (TextView) view.findViewById(R.id.resultTextView1);
        resultTextView2 = (TextView) view.findViewById(R.id.resultTextView2);
        resultTextView3 = (TextView) view.findViewById(R.id.resultTextView3);
        resultTextView4 = (TextView) view.findViewById(R.id.resultTextView4);
        resultTextView5 = (TextView) view.findViewById(R.id.resultTextView5);
        resultTextView6 = (TextView) view.findViewById(R.id.resultTextView6);
        resultTextView7 = (TextView) view.findViewById(R.id.resultTextView7);
        resultTextView8 = (TextView) view.findViewById(R.id.resultTextView8);
        resultTextView9 = (TextView) view.findViewById(R.id.resultTextView9);
        resultTextViewUnit = (TextView) view.findViewById(R.id.resultTextViewUnit);
        resultTextViewUnit1 = (TextView) view.findViewById(R.id.resultTextViewUnit1);
        resultTextViewUnit2 = (TextView) view.findViewById(R.id.resultTextViewUnit2);
        resultTextViewUnit3 = (TextView) view.findViewById(R.id.resultTextViewUnit3);
        resultTextViewUnit4 = (TextView) view.findViewById(R.id.resultTextViewUnit4);
        resultTextViewUnit5 = (TextView) view.findViewById(R.id.resultTextViewUnit5);
        resultTextViewUnit6 = (TextView) view.findViewById(R.id.resultTextViewUnit6);
        resultTextViewUnit7 = (TextView) view.findViewById(R.id.resultTextViewUnit7);
        resultTextViewUnit8 = (TextView) view.findViewById(R.id.resultTextViewUnit8);
        resultTextViewUnit9 = (TextView) view.findViewById(R.id.resultTextViewUnit9);
        // All ten value fields are given text size 30. The title is set to 20 separately.
        resultTextView.setTextSize(30);
        resultTextView1.setTextSize(30);
        resultTextView2.setTextSize(30);
        resultTextView3.setTextSize(30);
        resultTextView4.setTextSize(30);
        resultTextView5.setTextSize(30);
        resultTextView6.setTextSize(30);
        resultTextView7.setTextSize(30);
        resultTextView8.setTextSize(30);
        resultTextView9.setTextSize(30);
    }

    // 按设备型号分发解析
    private void distributeBluetooth(String strModel, String strName) {
        // Runs on every CONNECTED message, so each reconnect registers another parser and listener
        // on myBaseBluetooth. The chart creation is guarded by a null check, so each chart is
        // added to the layout only once.
        if (strModel.equals(this.mStrE100)) {
            rl_value.setVisibility(View.GONE);
            findViewById(R.id.ll_ecg).setVisibility(View.VISIBLE);
            this.pressLinkE100();
            ecgTextView = (TextView) findViewById(R.id.ecgTextView);
            HorizontalScrollView ecgScrollview = ((HorizontalScrollView) findViewById(R.id.ecgScrollview));
            LinearLayout charEcgRelativeLayout = ((LinearLayout) this.findViewById(R.id.ecgLinearlayout));
            if (this.ecgCharView == null) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                this.ecgCharView = new EcgCharView(this, 0);
                // The chart starts at twice the screen width and 40% of the screen height. On a
                // 1080x1920 screen that is 2160 by 768 pixels, scrolled inside ecgScrollview.
                charEcgRelativeLayout.addView(ecgCharView, new LayoutParams(dm.widthPixels * 2, (int) (dm.heightPixels * 0.4f)));
                this.ecgCharView.setParamterValue(2.1f, -1.1f, 0.0125f, dm.widthPixels);
                resultTextView.setVisibility(View.GONE);
            }
        } else if (strModel.equals(this.mStrHC503B)) {
            // The HC-503B model uses the parser method and message code named HC502B.
            this.pressLinkHC502B();
        } else if (strModel.equals(this.mSpo2HC801B)) {
            this.pressLinkHC801B();
        } else if (strModel.endsWith(this.mHC601b)) {
            // From this branch on, models are matched with endsWith rather than equals, and the
            // first match wins.
            this.pressLinkHC601B();
        } else if (strModel.endsWith("HC-301B")) {
            this.pressLinkHC301B();
        } else if (strModel.endsWith(this.mFTC100)) {
            this.pressLinkFTC100();
        } else if (strModel.endsWith(this.mHC201b)) {
            this.pressLinkHC201B();
            // ecgTextView is looked up and cleared only if the E100 branch has not already bound
            // it.
            if (ecgTextView == null) {
                ecgTextView = (TextView) findViewById(R.id.ecgTextView);
                ecgTextView.setText(null);
            }
            rl_value.setVisibility(View.GONE);
            findViewById(R.id.ll_ecg).setVisibility(View.VISIBLE);
            LinearLayout charEcgRelativeLayout = ((LinearLayout) this.findViewById(R.id.ecgLinearlayout));
            if (this.hc201BEcgView == null) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                this.hc201BEcgView = new HC201BEcgView(this);
                // Uses the same initial sizing as the E100 chart. hc201BEcgView.setValue later
                // returns the width it needs.
                charEcgRelativeLayout.addView(hc201BEcgView, new LayoutParams(dm.widthPixels * 2, (int) (dm.heightPixels * 0.4f)));
                this.hc201BEcgView.setParamterValue(2.5f, -2.5f, 0.004f, dm.widthPixels);
                resultTextView.setVisibility(View.GONE);
            }
        } else if (strModel.endsWith(this.mFTP202)) {
            this.pressLinkFTP202();
        } else if (strModel.endsWith(this.mFT5D8B)) {
            this.pressLinkFT5D8B();
        } else if (strModel.endsWith(this.mBTXueyj)) {//血压计
            // Listeners for "BT-xueyj" post the FTP202 message code, so this model is shown
            // through the same three-row layout.
            this.pressLink_BTXueyj();
        } else if (strModel.endsWith(this.mU102)) {//U102
            this.pressLinkU102();
        }
    }

    /**
     * connectHandle writes this as a second status line: unlinked, linking or linked.
     */
    private TextView device_status_detail;
    /**
     * Assigned in the instance initializer below. onDestroy sets it to null, and uploadCallback
     * and mBluetoothCallBack check for null before posting.
     */
    private Handler uploadhandle;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper. Listener callbacks post here instead of touching the rows themselves.
     */
    Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Shows the last element of each buffer. The listeners append before posting, so the
            // lists are non-empty when this runs.
            if (msg.what == SPO2HC801b) {
                ll_value1.setVisibility(View.VISIBLE);
                ll_value.setVisibility(View.VISIBLE);
                ll_value2.setVisibility(View.GONE);
                resultTextViewName.setText("脉率:");
                // Only the latest reading is shown, while the whole history stays in the list for
                // averaging at save time.
                resultTextView.setText(mHC801BMailv.get(mHC801BMailv.size() - 1));
                resultTextViewUnit.setText("次/分");
                resultTextViewName1.setText("血氧:");
                resultTextView1.setText(mHC801BXueyang.get(mHC801BXueyang.size() - 1));
                resultTextViewUnit1.setText("%");
            } else if (msg.what == HC601B) {
                ll_value.setVisibility(View.VISIBLE);
                ll_value1.setVisibility(View.GONE);
                ll_value2.setVisibility(View.GONE);
                resultTextViewName.setText("血糖:");
                // obj is already formatted to two decimals by the HC-601B listener.
                resultTextView.setText(msg.obj + "");
                resultTextViewUnit.setText("mmol/L");
            } else if (msg.what == HC502B) {
                ll_value1.setVisibility(View.VISIBLE);
                ll_value.setVisibility(View.VISIBLE);
                ll_value2.setVisibility(View.VISIBLE);
                String strobj = (String) msg.obj;
                // obj has the form systolic:diastolic:pulse, so "120:80:72" gives
                // ["120","80","72"] for the three rows.
                String[] strValues = strobj.split(":");
                resultTextViewName.setText("收缩压:");
                resultTextView.setText("" + strValues[0]);
                resultTextViewUnit.setText("mmhg");
                resultTextViewName1.setText("舒张压:");
                resultTextView1.setText("" + strValues[1]);
                resultTextViewUnit1.setText("mmhg");
                resultTextViewName2.setText("脉搏:");
                resultTextView2.setText("" + strValues[2]);
                resultTextViewUnit2.setText("次/分");
            } else if (msg.what == HC301B || msg.what == FTC100) {
                // Shows the multi-line summary text and makes resultTextView visible again, since
                // the ECG branches hide it.
                resultTextView.setText((String) msg.obj);
                resultTextView.setVisibility(View.VISIBLE);
            } else if (msg.what == E100) {
                if (ecgCharView != null) {
                    // true resizes the chart to 2005 values. Its width becomes (int)(timeGrid *
                    // 2005), so a timeGrid of 1.0 gives 2005 px. false shrinks it back to screen
                    // width.
                    Boolean isSimple = (Boolean) msg.obj;
                    if (isSimple) {
                        LinearLayout charEcgRelativeLayout = ((LinearLayout) findViewById(R.id.ecgLinearlayout));
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        charEcgRelativeLayout.removeView(ecgCharView);
                        // The view is removed and added again because that is how the new
                        // LayoutParams width takes effect here.
                        int w = (int) (ecgCharView.getTimeGrid() * 2005.0f);
                        ecgCharView.setValueCount(2005);
                        charEcgRelativeLayout.addView(ecgCharView, new LayoutParams(w, (int) (dm.heightPixels * 0.4f)));
                        final HorizontalScrollView ecgScrollview = ((HorizontalScrollView) findViewById(R.id.ecgScrollview));
                        // The 5 ms delay lets the new width be laid out before scrolling. Without
                        // it, getWidth would still return the old size.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls so that the last 100 pixels of the chart are in view at
                                // the left edge.
                                ecgScrollview.scrollTo(ecgCharView.getWidth() - 100, 0);
                            }
                        }, 5l);
                    } else {
                        LinearLayout charEcgRelativeLayout = ((LinearLayout) findViewById(R.id.ecgLinearlayout));
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        charEcgRelativeLayout.removeView(ecgCharView);
                        charEcgRelativeLayout.addView(ecgCharView, new LayoutParams(dm.widthPixels, (int) (dm.heightPixels * 0.4f)));
                    }
                }
            } else if (msg.what == E100_heart) {
                // ecgTextView was bound in distributeBluetooth's E100 branch, which runs before
                // this parser can post.
                ecgTextView.setText((String) msg.obj);
            } else if (msg.what == HC201B_TV) {
                ecgTextView.setText((String) msg.obj);
            } else if (msg.what == HC201B) {
                if (hc201BEcgView != null) {
                    // Arrays longer than 4 samples are treated as a whole trace: setValue returns
                    // the width needed, and the chart is added again at that width. Arrays of 4 or
                    // fewer are added with setValue1 and redrawn in place.
                    float[] values = (float[]) msg.obj;
                    if (values.length > 4) {
                        LinearLayout charEcgRelativeLayout = ((LinearLayout) findViewById(R.id.ecgLinearlayout));
                        Log.e(TAG, "values " + values.length);
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        hc201BEcgView.setHearRate(mHC201hearrate);
                        int w = hc201BEcgView.setValue(values);
                        charEcgRelativeLayout.removeView(hc201BEcgView);
                        charEcgRelativeLayout.addView(hc201BEcgView, new LayoutParams(w, (int) (dm.heightPixels * 0.4f)));
                    } else {
                        // For short updates, the chart shrinks to screen width and 50% of screen
                        // height, but only when it is currently wider than the screen.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        if (dm.widthPixels < hc201BEcgView.getWidth()) {
                            LinearLayout charEcgRelativeLayout = ((LinearLayout) findViewById(R.id.ecgLinearlayout));
                            hc201BEcgView.setHearRate(mHC201hearrate);
                            charEcgRelativeLayout.removeView(hc201BEcgView);
                            charEcgRelativeLayout.addView(hc201BEcgView, new LayoutParams(dm.widthPixels, (int) (dm.heightPixels * 0.5f)));
                        }
                        hc201BEcgView.setValue1(values);
                        hc201BEcgView.postInvalidate();
                    }
                }
            } else if (msg.what == FTP202) {
                ll_value1.setVisibility(View.VISIBLE);
                ll_value.setVisibility(View.VISIBLE);
                ll_value2.setVisibility(View.VISIBLE);
                @SuppressWarnings("unchecked")
                ArrayList<Integer> list = (ArrayList<Integer>) msg.obj;
                // list holds high pressure, low pressure and rate, in the order that both the
                // FTP202 and BT-xueyj listeners add them.
                resultTextViewName.setText("高压:");
                resultTextView.setText("" + String.valueOf(list.get(0)));
                resultTextViewUnit.setText("mmHg/kPa");
                resultTextViewName1.setText("低压:");
                resultTextView1.setText("" + String.valueOf(list.get(1)));
                resultTextViewUnit1.setText("mmHg/kPa");
                resultTextViewName2.setText("心率:");
                resultTextView2.setText("" + String.valueOf(list.get(2)));
                resultTextViewUnit2.setText("/min");
            } else if (msg.what == U102) {
                // All nine keys must be present, because a missing key gives null and floatValue
                // then throws. Values are formatted with %.3f, so 1.02 shows as "1.020".
                HashMap<String, Float> dataMap = (HashMap<String, Float>) msg.obj;
                float fSg = dataMap.get("sg").floatValue();
                float fPh = dataMap.get("ph").floatValue();
                float fPro = dataMap.get("pro").floatValue();
                float fGlu = dataMap.get("glu").floatValue();
                float fket = dataMap.get("ket").floatValue();
                float fUbg = dataMap.get("ubg").floatValue();
                float fLeu = dataMap.get("leu").floatValue();
                float fBld = dataMap.get("bld").floatValue();
                float fVc = dataMap.get("vc").floatValue();
                // Rows are filled from 8 down to 0. ll_value9 is never made visible here.
                ll_value8.setVisibility(View.VISIBLE);
                resultTextViewName8.setText(R.string.value_name_vc);
                resultTextView8.setText(String.format("%.3f", fVc));
                resultTextViewUnit8.setText(R.string.unit_key_vc);
                ll_value7.setVisibility(View.VISIBLE);
                resultTextViewName7.setText(R.string.value_name_bld);
                resultTextView7.setText(String.format("%.3f", fBld));
                resultTextViewUnit7.setText(R.string.unit_key_bld);
                ll_value6.setVisibility(View.VISIBLE);
                resultTextViewName6.setText(R.string.value_name_leu);
                resultTextView6.setText(String.format("%.3f", fLeu));
                resultTextViewUnit6.setText(R.string.unit_key_leu);
                ll_value5.setVisibility(View.VISIBLE);
                resultTextViewName5.setText(R.string.value_name_ubg);
                resultTextView5.setText(String.format("%.3f", fUbg));
                resultTextViewUnit5.setText(R.string.unit_key_ubg);
                ll_value4.setVisibility(View.VISIBLE);
                resultTextViewName4.setText(R.string.value_name_ket);
                resultTextView4.setText(String.format("%.3f", fket));
                resultTextViewUnit4.setText(R.string.unit_key_ket);
                ll_value3.setVisibility(View.VISIBLE);
                resultTextViewName3.setText(R.string.value_name_glu);
                resultTextView3.setText(String.format("%.3f", fGlu));
                resultTextViewUnit3.setText(R.string.unit_key_glu);
                ll_value2.setVisibility(View.VISIBLE);
                resultTextViewName2.setText(R.string.value_name_pro);
                resultTextView2.setText(String.format("%.3f", fPro));
                resultTextViewUnit2.setText(R.string.unit_key_pro);
                ll_value1.setVisibility(View.VISIBLE);
                resultTextViewName1.setText(R.string.value_name_ph);
                resultTextView1.setText(String.format("%.3f", fPh));
                resultTextViewUnit1.setText(R.string.unit_key_ph);
                ll_value.setVisibility(View.VISIBLE);
                resultTextViewName.setText(R.string.value_name_sg);
                resultTextView.setText(String.format("%.3f", fSg));
                resultTextViewUnit.setText(R.string.unit_key_sg);
            } else if (msg.what == FT5D8B) {
                // The listener boxed a double, so this unboxes a Double, and a value of 5.6 shows
                // as "5.6".
                double bloodSugar = (Double) msg.obj;
                resultTextViewName.setText("血糖:");
                resultTextView.setText(bloodSugar + "");
                resultTextViewUnit.setText("mmol/L");
            } else if (msg.what == BTTizhongj) {
                // Indexes 0 to 4 are Doubles formatted with %.2f, so 65.456 shows as "65.46".
                // Index 5 is the Integer calorie value, appended as it is.
                ArrayList arraylist = (ArrayList) msg.obj;
                ll_value5.setVisibility(View.VISIBLE);
                resultTextViewName5.setText("体重:");
                // Water, muscle and bone reuse the fat-content unit string, as written.
                resultTextView5.setText(String.format("%.2f", arraylist.get(0)));
                resultTextViewUnit5.setText(R.string.unit_key_weight);
                ll_value4.setVisibility(View.VISIBLE);
                resultTextViewName4.setText("脂肪:");
                resultTextView4.setText(String.format("%.2f", arraylist.get(1)));
                resultTextViewUnit4.setText(R.string.unit_key_fatcontent);
                ll_value3.setVisibility(View.VISIBLE);
                resultTextViewName3.setText("水分:");
                resultTextView3.setText(String.format("%.2f", arraylist.get(2)));
                resultTextViewUnit3.setText(R.string.unit_key_fatcontent);
                ll_value2.setVisibility(View.VISIBLE);
                resultTextViewName2.setText("肌肉:");
                resultTextView2.setText(String.format("%.2f", arraylist.get(3)));
                resultTextViewUnit2.setText(R.string.unit_key_fatcontent);
                ll_value1.setVisibility(View.VISIBLE);
                resultTextViewName1.setText("骨头");
                resultTextView1.setText(String.format("%.2f", arraylist.get(4)));
                resultTextViewUnit1.setText(R.string.unit_key_fatcontent);
                ll_value.setVisibility(View.VISIBLE);
                resultTextViewName.setText("卡路里");
                resultTextView.setText(arraylist.get(5) + "");
                resultTextViewUnit.setText(R.string.config_key_kaluli);
            }
        }
    };

    /**
     * Set only by the two back paths. While true, the classic callback forwards no states and the
     * IDLE toast reads as closed-device.
     */
    private boolean isClose = false;
    /**
     * true after a connect request and false after the user closes or cancels through the search
     * button. Together with isClose, it picks the IDLE toast.
     */
    private boolean isRequestRecont = false;
    /**
     * 更新蓝牙链接状态
     *
     * @method name: connectHandle
     */
    Handler connectHandle = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            // Every branch rewrites statusTextView, and the search button reads that text back as
            // its state, so these labels must stay the same resource strings.
            int state = msg.what;
            if (state == CONNECT_STATUS_IDLE) {
                LinkDeviceActivity.this.statusTextView.setText(LinkDeviceActivity.this.getResources().getString(R.string.my_search_device));
                LinkDeviceActivity.this.linkProgressBar.setVisibility(View.GONE);
                //判断是否由于用户点击取消造成的
                if (isRequestRecont && !isClose) {
                    Toast.makeText(LinkDeviceActivity.this, getString(R.string.my_device_status_cant), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LinkDeviceActivity.this, getString(R.string.closed_device), Toast.LENGTH_SHORT).show();
                }
                device_status_detail.setText(R.string.my_device_status_unlink);
            } else if (state == CONNECT_STATUS_CONNECTING) {
                LinkDeviceActivity.this.statusTextView.setText(LinkDeviceActivity.this.getResources().getString(R.string.my_device_link_name));
                LinkDeviceActivity.this.linkProgressBar.setVisibility(View.VISIBLE);
                device_status_detail.setText(R.string.my_device_status_linking);
            } else if (state == CONNECT_STATUS_CONNECTED) {
                LinkDeviceActivity.this.statusTextView.setText(LinkDeviceActivity.this.getResources().getString(R.string.my_close_link));
                LinkDeviceActivity.this.linkProgressBar.setVisibility(View.GONE);
                // This starts parsing for the connected device type on the main thread.
                device_status_detail.setText(R.string.my_device_status_linked);
                // 链接成功后,进行设备参数解析
                LinkDeviceActivity.this.distributeBluetooth(myDevice.type, myDevice.name);
            }
        }
    };

    /**
     * Forwards raw BaseBluetooth states to connectHandle. On close it also sends 3 to
     * uploadhandle, which matches neither toast branch but still calls finish.
     */
    BaseBluetooth.BluetoothCallBack mBluetoothCallBack = new BaseBluetooth.BluetoothCallBack() {

        @Override
        public void connectState(int state) {
            Log.e("bluetooth call back", "state " + state);
            Message message = new Message();
            message.what = state;
            connectHandle.sendMessage(message);
            if (STATE_CONNECT_CLOSE == state) {
                if (uploadhandle != null) {
                    uploadhandle.sendEmptyMessage(3);
                }
            }
        }
    };

    /**
     * true sends 1, which shows the success toast, and false sends 0, which shows the failure
     * toast. Both then finish the activity.
     */
    private UploadMeasurment.UploadMeasurementCallBack uploadCallback = new UploadMeasurment.UploadMeasurementCallBack() {

        @Override
        public void uploadResult(boolean result) {
            //上传结果
            if (uploadhandle != null) {
                if (result) {
                    uploadhandle.sendEmptyMessage(1);
                } else {
                    uploadhandle.sendEmptyMessage(0);
                }
            }
        }
    };

    {
        // The instance initializer runs during construction on the main thread, so this handler
        // uses the main looper. Every message ends with finish, including codes other than 0 and
        // 1.
        this.uploadhandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Toast toast = Toast.makeText(LinkDeviceActivity.this, LinkDeviceActivity.this.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (1 == msg.what) {
                    Toast toast = Toast.makeText(LinkDeviceActivity.this, LinkDeviceActivity.this.getString(R.string.upload_success), Toast.LENGTH_SHORT);
                    toast.show();
                }
                finish();
            }
        };
    }

    /**
     * Builds a listener and parser per packet. The listener only forwards to
     * onListenBTBTTizhongchengBluetooth, so saving and display follow that listener.
     */
    private void pressLinkBeiTizhifangcheng(byte[] data) {

        // 创建体脂肪秤监听设备
        BeiTizhifangchengBluetooth.OnListenBeiTiZhifangchengBluetooth onListenBeiTiZhifangchengBluetooth = new

                BeiTizhifangchengBluetooth.OnListenBeiTiZhifangchengBluetooth() {
                    @Override
                    public void onData(double weight, double fat, double water, double muscle, double bone, int calorie, double bmi) {
                        // Shown and queued as the BT-Tizhongj scale's values.
                        onListenBTBTTizhongchengBluetooth.onData(weight, fat, water, muscle, bone, calorie, bmi);
                    }
                };

        // A new parser handles each notification.
        BeiTizhifangchengBluetooth beiTizhifangchengBluetooth = new BeiTizhifangchengBluetooth(mContext, onListenBeiTiZhifangchengBluetooth);

        // parseData may call onData for this packet, and in turn the values are saved and a
        // BTTizhongj message is queued.
        beiTizhifangchengBluetooth.parseData(data);
    }

    // 创建体脂肪秤监听设备
    private final BTTizhongchengBluetooth.OnListenBTBTTizhongchengBluetooth onListenBTBTTizhongchengBluetooth = new

                BTTizhongchengBluetooth.OnListenBTBTTizhongchengBluetooth() {
                    // This single field serves both GATT device types, and each packet can produce
                    // one save-and-display cycle.
                    @Override
                    public void onData(double weight, double fat, double water, double muscle, double bone, int calorie, double bmi) {

                        // The list order defines the indexes that dataHandler's BTTizhongj branch
                        // reads.
                        ArrayList<Object> arrayList = new ArrayList<>();
                        // Indexes 0 to 4 hold doubles and index 5 holds the int calorie.
                        // dataHandler formats the first five with %.2f and appends the last as
                        // text.
                        arrayList.add(weight);
                        arrayList.add(fat);
                        arrayList.add(water);
                        arrayList.add(muscle);
                        arrayList.add(bone);
                        arrayList.add(calorie);

                        // 保存数据
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, weight + "", weight + "", getString(R.string.config_key_weight));
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, fat + "", fat + "", getString(R.string.config_key_fatcontent));
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, water + "", water + "", getString(R.string.config_key_shuifen));
                        // Muscle and bone are stored through DecimalFormat("#.00"), so 12.3
                        // becomes "12.30" and 0.5 becomes ".50" with no leading zero. The other
                        // values are stored as plain concatenated text.
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, (new DecimalFormat("#.00")).format(muscle) + "", (new DecimalFormat("#.00")).format(muscle) + "", getString(R.string.config_key_jirou));
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, (new DecimalFormat("#.00")).format(bone) + "", (new DecimalFormat("#.00")).format(bone) + "", getString(R.string.config_key_gutou));
                        MyUntilData.setObjValue(myDevice.mac + myDevice.type, calorie + "", calorie + "", getString(R.string.config_key_kaluli));


                        // The message is queued only after every value has been stored.
                        Message message = new Message();
                        message.obj = arrayList;
                        message.what = BTTizhongj;
                        dataHandler.sendMessage(message);
                    }
                };

    /**
     * A new parser per packet reuses the one listener field.
     */
    private void pressLinkBTtizhongj(byte[] data) {
        BTTizhongchengBluetooth btTizhongchengBluetooth = new BTTizhongchengBluetooth(mContext, onListenBTBTTizhongchengBluetooth);
        btTizhongchengBluetooth.parseData(data);
    }

    // //U102
    private void pressLinkU102() {
        // Each of the nine values is stored as it is read from the map. The same map is then
        // posted unchanged for dataHandler to format.
        U102Bluetooth.OnListenU102BluetoothData datalisten = new U102Bluetooth.OnListenU102BluetoothData() {

            @Override
            public void onData(final HashMap<String, Float> dataMaps) {
                // Every key must be present in dataMaps, because get returns null otherwise and
                // floatValue throws before anything is posted.
                float fsg = dataMaps.get("sg").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fsg + "", fsg + "", getString(R.string.config_key_sg));
                float fph = dataMaps.get("ph").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fph + "", fph + "", getString(R.string.config_key_ph));
                float fPro = dataMaps.get("pro").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fPro + "", fPro + "", getString(R.string.config_key_pro));
                float fglu = dataMaps.get("glu").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fglu + "", fglu + "", getString(R.string.config_key_glu));
                float fket = dataMaps.get("ket").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fket + "", fket + "", getString(R.string.config_key_ket));
                float fubg = dataMaps.get("ubg").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fubg + "", fubg + "", getString(R.string.config_key_ubg));
                float fleu = dataMaps.get("leu").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fleu + "", fleu + "", getString(R.string.config_key_leu));
                float fbld = dataMaps.get("bld").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fbld + "", fbld + "", getString(R.string.config_key_bld));
                float fvc = dataMaps.get("vc").floatValue();
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, fvc + "", fvc + "", getString(R.string.config_key_vc));
                // The map object itself is passed, so dataHandler reads the same entries that were
                // just stored.
                Message message = new Message();
                message.obj = dataMaps;
                message.what = U102;
                dataHandler.sendMessage(message);
            }
        };
        // Constructing the parser attaches the listener to myBaseBluetooth.
        new U102Bluetooth(mContext, myBaseBluetooth, datalisten);
    }

    // //region bt-xueyj血压计
    private void pressLink_BTXueyj() {

        // The three readings are added in the order high, low, rate, to match the index layout of
        // dataHandler's FTP202 branch.
        BTXUEYAJIBluetooth.OnListenBTXUEYAJIBluetooth datalisten = new BTXUEYAJIBluetooth.OnListenBTXUEYAJIBluetooth() {

            @Override
            public void onData(int hy, int dy, int xinlv) {
                ArrayList<Integer> arrayList = new ArrayList<>();
                arrayList.add(hy);
                arrayList.add(dy);
                arrayList.add(xinlv);

                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, dy + "", dy + "", getString(R.string.config_key_dbp));
                // Storage order is diastolic, then systolic, then rate, each under its own config
                // key.
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hy + "", hy + "", getString(R.string.config_key_sbp));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, xinlv + "", xinlv + "", getString(R.string.config_key_mailv));
                Message message = new Message();
                message.obj = arrayList;
                // This reuses FTP202's code because the display is identical.
                message.what = FTP202;
                dataHandler.sendMessage(message);
            }
        };
        new BTXUEYAJIBluetooth(mContext, myBaseBluetooth, datalisten);
    }

    // //定义FT-5D-8B血糖仪
    private void pressLinkFT5D8B() {

        // A single blood-sugar reading is stored as text and posted as a boxed double.
        FT5D8BBluetooth.OnListenFT5D8BBluetoothData datalisten = new FT5D8BBluetooth.OnListenFT5D8BBluetoothData() {

            @Override
            public void onData(double bloodSugar) {
                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, bloodSugar + "", bloodSugar + "", getString(R.string.config_key_xuetang));
                // A new Message is built each time, and the value is stored before it is posted.
                Message message = new Message();
                // bloodSugar autoboxes to Double, which the FT5D8B branch casts back.
                message.obj = bloodSugar;
                message.what = FT5D8B;
                dataHandler.sendMessage(message);
            }
        };
        new FT5D8BBluetooth(mContext, myBaseBluetooth, datalisten);
    }

    // //FTP202
    private void pressLinkFTP202() {

        // Each reading is stored under the diastolic, systolic and rate keys, then posted as a
        // three-element list.
        FTP202Bluetooth.OnListenFTP202BluetoothData datalisten = new FTP202Bluetooth.OnListenFTP202BluetoothData() {

            @Override
            public void onData(int gaoya, int diya, int xinlu) {
                ArrayList<Integer> arrayList = new ArrayList<>();
                arrayList.add(gaoya);
                arrayList.add(diya);
                arrayList.add(xinlu);

                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, diya + "", diya + "", getString(R.string.config_key_dbp));
                // Systolic is stored after diastolic, matching the BT-xueyj listener above.
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, gaoya + "", gaoya + "", getString(R.string.config_key_sbp));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, xinlu + "", xinlu + "", getString(R.string.config_key_mailv));
                Message message = new Message();
                message.obj = arrayList;
                message.what = FTP202;
                dataHandler.sendMessage(message);
            }
        };
        new FTP202Bluetooth(mContext, myBaseBluetooth, datalisten);
    }

    // //定义FTC100检测器
    private void pressLinkFTC100() {
        // This reuses the HC-801B buffers and display code, and the upload dialog saves FT-C100
        // data through saveHC801BData too.
        FTC100Bluetooth.OnListenFT100BBluetoothData datalisten = new FTC100Bluetooth.OnListenFT100BBluetoothData() {

            @Override
            public void onData(int blood_oxygen, int pulse) {
                // The buffers are created on the first reading, and saveHC801BData sets them back
                // to null.
                if (LinkDeviceActivity.this.mHC801BMailv == null) {
                    LinkDeviceActivity.this.mHC801BMailv = new ArrayList<String>();
                }
                mHC801BMailv.add(pulse + "");

                if (LinkDeviceActivity.this.mHC801BXueyang == null) {
                    LinkDeviceActivity.this.mHC801BXueyang = new ArrayList<String>();
                }
                mHC801BXueyang.add(blood_oxygen + "");

                // 更新显示
                Message message = new Message();
                message.what = SPO2HC801b;
                dataHandler.sendMessage(message);
            }
        };
        // The constructed object is not kept. The listener stays reachable through whatever the
        // parser registers.
        new FTC100Bluetooth(mContext, myBaseBluetooth, datalisten);
    }

    // //HC-201B
    private void pressLinkHC201B() {
        // onStartReceive resets the chart and clears the text, onData buffers samples and posts
        // them, and onResult posts the final text.
        HC201BBluetooth.OnListenHC201BBluetoothData dataListen = new HC201BBluetooth.OnListenHC201BBluetoothData() {
            @Override
            public void onStartReceive() {
                // The chart is reset directly from the listener. postInvalidate can be called off
                // the UI thread, so the redraw itself runs on the main looper.
                LinkDeviceActivity.this.hc201BEcgView.initParamter();
                LinkDeviceActivity.this.hc201BEcgView.postInvalidate();
                Message message = new Message();
                message.obj = null;
                message.what = HC201B_TV;
                dataHandler.sendMessage(message);

            }

            @Override
            public void onData(float[] values, float flhearrate) {
                // Every array is kept, so the saved HC-201B trace covers the whole session.
                if (LinkDeviceActivity.this.mHC201EcgList == null) {
                    LinkDeviceActivity.this.mHC201EcgList = new ArrayList<float[]>();
                }
                mHC201EcgList.add(values);
                // The rate is stored before posting, so dataHandler's HC201B branch reads the rate
                // that belongs to these samples or a newer one.
                mHC201hearrate = flhearrate;

                Message message = new Message();
                message.obj = values;
                message.what = HC201B;
                dataHandler.sendMessage(message);
            }

            @Override
            public void onResult(String strResult) {
                Message message = new Message();
                message.obj = strResult;
                message.what = HC201B_TV;
                dataHandler.sendMessage(message);
            }
        };
        new HC201BBluetooth(mContext, myBaseBluetooth, dataListen);

    }

    // //HC-601B
    private void pressLinkHC601B() {
        // The raw float is stored. The display text uses two decimals, so 5.6 shows as "5.60".
        HC601BBluetooth.OnListenHC601BBluetoothData listenData = new HC601BBluetooth.OnListenHC601BBluetoothData() {

            @Override
            public void onData(float bloodsugar) {
                Log.e(TAG, "blood sugar " + bloodsugar);
                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, bloodsugar + "", bloodsugar + "", getString(R.string.config_key_xuetang));
                Message message = new Message();
                // String.format uses the default locale, so the separator in the displayed text
                // follows the device locale.
                message.obj = "" + String.format("%.2f", bloodsugar);//血糖值的精度设定方法
                message.what = HC601B;//5
                dataHandler.sendMessage(message);

            }
        };
        new HC601BBluetooth(mContext, myBaseBluetooth, listenData);
    }

    // //HC-301B
    private void pressLinkHC301B() {
        // Builds one multi-line summary for display and stores five of the fields separately.
        HC301BBluetooth.OnListenHC301BBluetoothData listenData = new HC301BBluetooth.OnListenHC301BBluetoothData() {

            @Override
            public void onData(HC301BBluetooth.HC301BObj hc301Bobj) {
                // Each piece of text appends a labelled line. dataHandler shows the whole string
                // in resultTextView.
                String str = "用户编号:" + hc301Bobj.userid;
                str += "\n身高 : " + hc301Bobj.height + " 单位" + " cm";
                str += "\n体重 : " + hc301Bobj.weight + " kg";
                str += "\n年龄 : " + hc301Bobj.age + " 岁";
                str += "\n性别 : " + hc301Bobj.sex;
                str += "\n脂肪含量 : " + hc301Bobj.fat + "%";
                str += "\nBMI : " + hc301Bobj.bmi + "%";
                str += "\n基础代谢 : " + hc301Bobj.metabolism + " Kcal";
                str += "\n体质指数 : " + hc301Bobj.constitution;
                str += "\n体型指数 : " + hc301Bobj.somatotyp;

                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hc301Bobj.metabolism + "", hc301Bobj.metabolism + "", getString(R.string.config_key_basalmetabolism));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hc301Bobj.fat + "", hc301Bobj.fat + "", getString(R.string.config_key_fatcontent));
                // For body type and constitution, a numeric value goes in the second argument and
                // a text label in the third. The other calls pass the same text twice.
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hc301Bobj.somatotypValue + "", hc301Bobj.somatotyp + "", getString(R.string.config_key_bodymass));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hc301Bobj.constiValue + "", hc301Bobj.constitution + "", getString(R.string.config_key_tizhi));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, hc301Bobj.weight + "", hc301Bobj.weight + "", getString(R.string.config_key_weight));

                Message message = new Message();
                message.obj = str;
                message.what = HC301B;
                dataHandler.sendMessage(message);

            }

        };
        new HC301BBluetooth(mContext, myBaseBluetooth, listenData);

    }

    // //HC-801B
    private void pressLinkHC801B() {
        // HC-801B appends pulse and oxygen in step. Averaging happens later in saveHC801BData.
        HC801BBluetooth.OnListenHC801BBluetoothData listenData = new HC801BBluetooth.OnListenHC801BBluetoothData() {
            @Override
            public void onData(int blood_oxygen, int pulse) {
                if (LinkDeviceActivity.this.mHC801BMailv == null) {
                    LinkDeviceActivity.this.mHC801BMailv = new ArrayList<String>();
                }
                mHC801BMailv.add(pulse + "");

                if (LinkDeviceActivity.this.mHC801BXueyang == null) {
                    LinkDeviceActivity.this.mHC801BXueyang = new ArrayList<String>();
                }
                mHC801BXueyang.add(blood_oxygen + "");

                // 更新显示
                Message message = new Message();
                message.what = SPO2HC801b;
                dataHandler.sendMessage(message);
            }
        };
        // The parser attaches to the current myBaseBluetooth. Each CONNECTED message repeats this
        // call.
        new HC801BBluetooth(mContext, myBaseBluetooth, listenData);
    }

    // //E100
    private void pressLinkE100() {
        // onData pushes samples straight to ecgCharView and posts only the heart-rate text.
        // setSimple posts a layout flag that dataHandler uses to resize the chart.
        E100Bluetooth.OnListenE100BluetoothData listenData = new E100Bluetooth.OnListenE100BluetoothData() {
            @Override
            public void onData(float[] flEcgValue, int ecglen, int heartRate) {
                if (LinkDeviceActivity.this.mHCE100EcgList == null) {
                    LinkDeviceActivity.this.mHCE100EcgList = new ArrayList<float[]>();
                }
                // The whole array is kept for saveE100Data, and mE100hearRate keeps only the
                // latest rate.
                mHCE100EcgList.add(flEcgValue);
                mE100hearRate = heartRate;
                // The chart is updated from the listener, not through dataHandler. Only the label
                // text is queued.
                ecgCharView.setValue(flEcgValue, mE100hearRate);
                Message message = new Message();
                message.obj = "心率:" + heartRate;
                message.what = E100_heart;
                dataHandler.sendMessage(message);
            }

            @Override
            public void setSimple(Boolean isSimple) {
                Message message = new Message();
                message.obj = isSimple;
                message.what = E100;
                dataHandler.sendMessage(message);
            }
        };
        new E100Bluetooth(mContext, myBaseBluetooth,
                listenData);

    }

    // //定义HC-503B测量
    private void pressLinkHC502B() {
        // Stores the three pressures and pulse, then posts them colon-joined for dataHandler to
        // split.
        HC503BBluetooth.OnListenHC502BBluetoothData listenData = new HC503BBluetooth.OnListenHC502BBluetoothData() {

            @Override
            public void onData(int systolicPressure, int diastolicPressure, int pulse) {
                String s = "\t收缩压:" + systolicPressure + "\n" + "\t舒张压:" + diastolicPressure + "\n" + "\t脉搏:" + pulse;
                //保存血压数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, diastolicPressure + "", diastolicPressure + "", getString(R.string.config_key_dbp));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, systolicPressure + "", systolicPressure + "", getString(R.string.config_key_sbp));
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, pulse + "", pulse + "", getString(R.string.config_key_mailv));
                Message message = new Message();
                // The order systolic:diastolic:pulse must match the indexes that dataHandler's
                // HC502B branch reads.
                message.obj = systolicPressure + ":" + diastolicPressure + ":" + pulse;
                message.what = HC502B;
                dataHandler.sendMessage(message);
            }
        };
        new HC503BBluetooth(mContext, myBaseBluetooth, listenData);
    }

    // /保存数据
    private void saveHC801BData() {
        // Returns if either buffer is missing or the oxygen buffer is empty. The buffers are
        // filled in step, so the pulse list then has the same non-zero size.
        if (mHC801BMailv == null || mHC801BXueyang == null || mHC801BXueyang.size() == 0) {
            return;
        }
        // 脉率
        long sum = 0;
        // Integer division truncates the mean, so pulses 70, 71 and 73 sum to 214, and 214 / 3
        // gives 71.
        for (int n = 0; n < mHC801BMailv.size(); n++) {
            sum += Integer.parseInt(mHC801BMailv.get(n));
        }
        // sum is a long, so a long session of readings cannot overflow before the division.
        sum = sum / mHC801BMailv.size();
        MyUntilData.setObjValue(myDevice.mac + myDevice.type, sum + "", sum + "", getString(R.string.config_key_mailv));
        // 血氧
        sum = 0;
        for (int n = 0; n < mHC801BXueyang.size(); n++) {
            sum += Integer.parseInt(mHC801BXueyang.get(n));
        }
        sum = sum / mHC801BXueyang.size();
        MyUntilData.setObjValue(myDevice.mac + myDevice.type, sum + "", sum + "", getString(R.string.config_key_xueyang));
        // Clearing and nulling the buffers means a second save stores nothing, and new readings
        // start fresh buffers.
        mHC801BMailv.clear();
        mHC801BMailv = null;
        mHC801BXueyang.clear();
        mHC801BXueyang = null;
    }

    // //保存E100数据
    private void saveE100Data() {
        // Joins every buffered sample as comma-separated two-decimal text, so 0.123 and -1 become
        // "0.12,-1.00". The list is not cleared afterwards.
        if (mHCE100EcgList == null) {
            return;
        }
        String strValue = "";
        // Null or empty arrays are skipped without adding a separator.
        for (int n = 0; n < mHCE100EcgList.size(); n++) {
            float[] ecgList = mHCE100EcgList.get(n);
            if (ecgList == null || ecgList.length == 0) {
                continue;
            }
            for (int j = 0; j < ecgList.length; j++) {
                float flValu = ecgList[j];
                // Only the first value written into a fresh chunk has no leading comma.
                if (strValue.length() <= 0) {
                    strValue += String.format("%.2f", flValu);
                } else {
                    strValue += String.format(",%.2f", flValu);
                }
            }
            // The length is checked after each whole array, so a chunk can pass 50000 characters
            // by up to one array's text. It is then stored under config_key_first and a new chunk
            // starts.
            if (strValue.length() > 50000) {
                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, null, strValue, getString(R.string.config_key_first));
                strValue = "";
            }
        }
        // Stores whatever remains after the last full chunk. An empty remainder stores nothing.
        if (strValue.length() > 0) {
            // 保存数据
            MyUntilData.setObjValue(myDevice.mac + myDevice.type, null, strValue, getString(R.string.config_key_first));
        }
    }

    // //保存HC201B数据
    private void saveHC201bData() {
        // Same chunking as saveE100Data, but each chunk is stored once it passes 30000 characters.
        if (mHC201EcgList == null) {
            return;
        }
        String strValue = "";
        for (int n = 0; n < mHC201EcgList.size(); n++) {
            float[] ecgList = mHC201EcgList.get(n);
            if (ecgList == null || ecgList.length == 0) {
                continue;
            }
            for (int j = 0; j < ecgList.length; j++) {
                float v = ecgList[j];
                if (strValue.length() <= 0) {
                    strValue += String.format("%.2f", v);

                } else {
                    strValue += "," + String.format("%.2f", v);
                }
            }
            // This is also checked per array, so a stored chunk can be somewhat longer than 30000
            // characters.
            if (strValue.length() > 30000) {
                // 保存数据
                MyUntilData.setObjValue(myDevice.mac + myDevice.type, null, strValue, getString(R.string.config_key_first));
                strValue = "";
            }
        }
        // The final partial chunk is stored only if at least one sample was written after the last
        // flush.
        if (strValue.length() > 0) {
            // 保存数据
            MyUntilData.setObjValue(myDevice.mac + myDevice.type, null, strValue, getString(R.string.config_key_first));
        }
    }
}
