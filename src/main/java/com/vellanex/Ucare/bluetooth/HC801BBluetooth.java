/*
 * Reads 5-byte frames from a Bluetooth stream in a loop and reports blood-oxygen and pulse values
 * to a listener. A frame must start with byte 0x80. The loop moves a later header to the front and
 * drops a buffer that has none. The constructor registers the callback through startReceiveData,
 * and receive runs until end of stream or an IOException.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC801BBluetooth {
	final static String TAG = "HC801BBluetooth";
	private OnListenHC801BBluetoothData mOnListenHC801BBluetoothData = null;
	BaseBluetooth mBaseBluetooth = null;
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {		
		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			byte[] readBuffer = new byte[5];
			int nPos = 0;
			int nLen = 0;
			try {
				while(true)
				{
					int nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
					if(nReadlen < 0)
					{
						break;
					}
					
					nLen += nReadlen;
					// No header search runs until all 5 bytes are present.
					if(nLen < readBuffer.length)
					{  
						continue;
					}
					
					
					nPos = 0;
					// find the 0x80 frame header
					for(nPos = 0; (nPos < readBuffer.length) && (0x80 != (readBuffer[nPos] & 0xFF)); nPos++)
					{
						;
					}

					if(nPos == readBuffer.length)
					{   
						nLen = 0;
						continue;
					}
					if(nPos == 0)
					{
							// With the header at index 0, byte 3 is the pulse and byte 4 the blood
							// oxygen, both unsigned. A reading where either is 0 is not reported,
							// but the frame is still consumed.
							int bloodOxygen = (readBuffer[4] & 0xFF);
							int pulse = (readBuffer[3] & 0xFF);

							if( bloodOxygen > 0
									&& pulse > 0){
							mOnListenHC801BBluetoothData.onData(bloodOxygen,pulse);

							}
							nLen = 0;
							continue;
					}
					else
					{   Log.e(TAG, "arraycopy");
						// Keeps the bytes from the header onward. With the header at index 2, 3
						// bytes remain and the next read fills only the last 2 slots.
						System.arraycopy(readBuffer, nPos, readBuffer, 0, readBuffer.length - nPos);
						nLen = readBuffer.length - nPos;
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}				
		}
	};
	
	public interface OnListenHC801BBluetoothData{
		void onData(int bloodOxygen,int pulse);
	}
	
	public HC801BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenHC801BBluetoothData onListenHC801BBluetoothData){
		
		  mOnListenHC801BBluetoothData = onListenHC801BBluetoothData;
		  mBaseBluetooth = baseBluetooth;
		 
		    
		    mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}
}
