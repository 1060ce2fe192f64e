/*
 * Manages a single RFCOMM client connection to a Bluetooth device on background threads. connect
 * cancels any earlier RunThread, then starts a new one that opens the socket and reports each
 * stage through BluetoothCallBack. startReceiveData runs a second thread that passes the socket's
 * streams to the BluetoothDataCallBack and reports STATE_CONNECT_CLOSE once that callback returns.
 * Both steps use the same RunThread, so startReceiveData does nothing until connect has run.
 */
package com.vellanex.Ucare.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BaseBluetooth {
	// 连接状态
	public interface BluetoothCallBack {
		/**
		 * The state codes are distinct bit values (1, 2, 4, 8, 0x10); STATE_NULL is -1.
		 */
		public static final int STATE_IDEL = 1;// 空闲
		public static final int STATE_CONNECTING = 2;// 正在连接
		public static final int STATE_CONNECTED = 4;// 连接成功
		public static final int STATE_CONNECT_FAILURE = 8;// 连接失败
		public static final int STATE_CONNECT_CLOSE = 0x10;// 连接关闭
		public static final int STATE_NULL = -1;

		public void connectState(int state);
	}

	// socket
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String NAME = "mylog";// name

	private RunThread mRunThread = null;
	private BluetoothCallBack bluetoothcallback = null;
	// 蓝牙设备
	private BluetoothDevice myDevice = null;
	private BluetoothDataCallBack mBluetoothDataCallBack = null;

	public BaseBluetooth(Context context) {
	}

	/**
	 * Starts a new thread for the device last passed to connect and leaves the current RunThread's
	 * socket open; myDevice is null until connect has run.
	 */
	public void reconnect() {
		mRunThread = new RunThread(myDevice);
		mRunThread.start();
	}

	public void connect(BluetoothDevice device, BluetoothCallBack callback) {
		if (null != mRunThread) {
			mRunThread.cancel();
			mRunThread = null;
		}
		myDevice = device;
		bluetoothcallback = callback;

		mRunThread = new RunThread(device);
		mRunThread.start();
	}

	public boolean isConnected() {
		return null == mRunThread ? false : mRunThread.isConnect();
	}

	/**
	 * The data callback is stored before the thread starts so receive can use it; the thread stays
	 * inside that callback for as long as it keeps reading.
	 */
	public void startReceiveData(BluetoothDataCallBack data) {
		if (null != mRunThread) {
			mBluetoothDataCallBack = data;
			Thread mThread = new Thread() {
				@Override
				public void run() {
					mRunThread.receiveData();
				}
			};
			mThread.start();
		}
	}

	public void close() {
		if (null != mRunThread) {
			mRunThread.cancel();
			mRunThread = null;
		}
	}

	// 连接线程
	private class RunThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		/**
		 * If socket creation fails, mmSocket stays null, and run then reports
		 * STATE_CONNECT_FAILURE.
		 */
		public RunThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.e("mylog", "create rfcomm " + e);
			}
			mmSocket = tmp;
		}

		public void run() {
			connectState(BluetoothCallBack.STATE_CONNECTING);

			try {
				if (null == mmSocket) {
					Log.e("mylog", "null == mmSocket " + mmDevice.getAddress());
					connectState(BluetoothCallBack.STATE_CONNECT_FAILURE);
					return;
				}
				// This blocks until the link is up or fails; closing the socket through cancel
				// from another thread makes it throw, which is reported as a failure.
				mmSocket.connect();
				Log.e("mylog", mmDevice.getAddress() + "");

				connectState(BluetoothCallBack.STATE_CONNECTED);
			} catch (IOException connectException) {
				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				Log.e("mylog", "catch " + connectException + " " + mmDevice.getAddress());
				connectState(BluetoothCallBack.STATE_CONNECT_FAILURE);
			}
		}

		// 关闭socket connect
		public void cancel() {
			if (null != mmSocket) {
				try {
					mmSocket.close();
				} catch (IOException e) {
				}
				Log.e("mylog", "thread cancel");
			}
		}

		public boolean isConnect() {
			return null == mmSocket ? false : mmSocket.isConnected();
		}

		public void receiveData() {
			if (null != mmSocket) {
				try {
					receive(mmSocket.getInputStream(), mmSocket.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached when the data callback returns or when the streams can't be obtained;
				// both cases are reported as closed.
				connectState(BluetoothCallBack.STATE_CONNECT_CLOSE);
			}
		}
	};

	protected void process(InputStream is, OutputStream os) {

	}

	/**
	 * Synchronized on this instance and holds the lock for the whole callback, so only one receive
	 * runs at a time.
	 */
	protected synchronized void receive(InputStream is, OutputStream os) {
		Log.e("mylog", "process");
		if (null != mBluetoothDataCallBack) {
			mBluetoothDataCallBack.receive(is, os);
		}

	}

	/**
	 * Shares the instance lock with receive, so state reports from other threads wait while a
	 * receive is running.
	 */
	public synchronized void connectState(int state) {
		if (null != bluetoothcallback) {
			bluetoothcallback.connectState(state);
		}
	}

	public interface BluetoothDataCallBack {
		public void receive(InputStream is, OutputStream os);
	}
}
