/*
 * Reads one blood-pressure packet from a Bluetooth stream and passes systolic, diastolic and pulse
 * values to a listener. The constructor stores the listener and BaseBluetooth, then registers the
 * inner callback through startReceiveData. Each receive call buffers at least 32 bytes, decodes
 * three values from fixed offsets and returns.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC503BBluetooth {
	final static String TAG = "HC502BBluetooth";
	private OnListenHC502BBluetoothData mOnListenHC502BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;
	public interface OnListenHC502BBluetoothData{
		void onData(int systolic ,int diastolic ,int pulse);
	}
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream is, OutputStream os) {
			
			Log.e(TAG, "process");
			int PACKAGE_LEN = 32;
			byte[] readBuffer = new byte[100];
			int nLen = 0;
			try {
				while(true)
				{
					// Reads append at nLen, so a packet split over several reads is joined. A
					// negative count ends the call without a reading.
					int nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
					if(nReadlen < 0)
					{
						return;
					}
					nLen += nReadlen;
					if(nLen >= PACKAGE_LEN)
					{
						break;
					}
				}
				
				
				
				// Each value is two digit bytes, high byte first. A byte above 64 loses 55 and any
				// other loses 48, then the value is high*16+low, so bytes 55 and 56 give
				// 7*16+8=120.
				int systolicpressure = readBuffer[7]-48+(readBuffer[6]-(readBuffer[6]>64?55:48))*16;//收缩压
				// Recomputes with 55 when the low byte is above 64, because the line above always
				// subtracts 48 from it.
				if(readBuffer[7]>64)
				{
					systolicpressure = readBuffer[7]-55+(readBuffer[6]-(readBuffer[6]>64?55:48))*16;//收缩压
				}
				
				int diastolicpressure = readBuffer[9] -48+(readBuffer[8]-(readBuffer[8]>64?55:48))*16;//舒张压
				if(readBuffer[9]>64)
				{
					diastolicpressure = readBuffer[9] -55+(readBuffer[8]-(readBuffer[8]>64?55:48))*16;//舒张压
				}
				
				int pulse = readBuffer[11]-48+(readBuffer[10]-(readBuffer[10]>64?55:48))*16;//脉搏次数
				if(readBuffer[11] >64)
				{
					pulse = readBuffer[11]-55+(readBuffer[10]-(readBuffer[10]>64?55:48))*16;//脉搏次数
				}
				

				mOnListenHC502BBluetoothData.onData(systolicpressure,diastolicpressure,pulse);
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	};
	
	public HC503BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenHC502BBluetoothData onListenHC502BBluetoothData){
		mOnListenHC502BBluetoothData = onListenHC502BBluetoothData;
		mBaseBluetooth = baseBluetooth;
	    
		
		
	    mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	    //增加回调函，处理接收到的数据（异步操作，操作UI需要消息更新）
	}
	private void sleep(int nTime2SleepSec){
	}

}
