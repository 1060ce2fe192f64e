/*
 * Reads a 12-byte packet from a Bluetooth stream and passes one float value to a listener. The
 * constructor stores the listener and BaseBluetooth and registers the inner callback through
 * startReceiveData. Receive loops until the buffer is full, then decodes bytes 7 and 8.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC601BBluetooth {
	final String TAG = "HC601BBluetooth";

	private OnListenHC601BBluetoothData mOnListenHC601BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;
	public interface OnListenHC601BBluetoothData{
			void onData(float flm);
	}
	
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {		
		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			byte[] readBuffer = new byte[12];			
			int nLen = 0;
			try {
				while(true)
				{
					// Each read fills only the space after nLen, so partial reads add up until all
					// 12 bytes are present.
					int nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
					nLen += nReadlen;
					if(nLen >= readBuffer.length)
					{
						break;
					}
				}
			
				// Bytes 7 and 8 form an unsigned big-endian 16-bit number, masked with 0xff so no
				// byte counts as negative. For example 0x01, 0x68 gives 360, and 360 / 18 = 20.0.
				int rawData = ((readBuffer[7] & 0xff) << 8) + (readBuffer[8] & 0xff);
			
				float flm =  rawData / 18.0f;
				
				mOnListenHC601BBluetoothData.onData(flm);

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	};
	
	public HC601BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenHC601BBluetoothData onListenHC601BBluetoothData){
	
		mOnListenHC601BBluetoothData = onListenHC601BBluetoothData;
		mBaseBluetooth = baseBluetooth;
	    
		
		
	    mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	    //增加回调函，处理接收到的数据（异步操作，操作UI需要消息更新）
	}
}
