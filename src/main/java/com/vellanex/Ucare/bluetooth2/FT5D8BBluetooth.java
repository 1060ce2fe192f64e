/*
 * Runs a blood-sugar exchange over a BaseBluetooth stream. Receive waits for an 8-byte message,
 * answers with a 9-byte request ending in an XOR checksum, then reads a 27-byte reply and reports
 * byte 10 scaled by 0.1. The constructor registers the callback through startReceiveData. A short
 * read or failed check ends the exchange without a report.
 */
package com.vellanex.Ucare.bluetooth2;

import android.content.Context;

import com.vellanex.Ucare.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FT5D8BBluetooth {
	private OnListenFT5D8BBluetoothData mOnListenBluetoothData = null;
	public interface OnListenFT5D8BBluetoothData{
		void onData(double bloodSugar);
	}
	
	BaseBluetooth mBaseBluetooth = null;
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
		@Override
		
		public void receive(InputStream is, OutputStream os) {
			try {
				os.write(new byte[] {});
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			byte[] receiveByte = new byte[8];
			if(receiveData(is, receiveByte, 0, receiveByte.length))
			{
				// Either test suffices: byte 0 equal to 0x5F or byte 1 equal to 0x06 lets the
				// request go out.
				if((receiveByte[0] == (byte)0x5F)||(receiveByte[1] ==(byte)0x06))
				{
					// Unset bytes stay 0. setXOR stores the XOR of bytes 0 to 7 in byte 8, here
					// 0x4F^0x06^0x03^0xFE = 0xB4.
					byte[] sentData = new byte[9];
					sentData[0] = (byte)0x4F;
					sentData[1] = (byte)0x06;
					sentData[4] = (byte)0x03;
					sentData[7] = (byte)0xFE;
					setXOR(sentData, sentData.length-1);
					try {
						os.write(sentData);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					byte[] receiveData = new byte[27];
					if(receiveData(is, receiveData, 0, receiveData.length))
					{
						// Only a reply with byte 7 equal to 0x06 is parsed.
						if(receiveData[7] ==(byte)0x06)
						{
							parseData(receiveData);
						}
					}
				}
			}
		}
	};
	
	public FT5D8BBluetooth(Context context, BaseBluetooth baseBluetooth,
			OnListenFT5D8BBluetoothData onListenBluetoothData) {
		this.mOnListenBluetoothData = onListenBluetoothData;
		this.mBaseBluetooth = baseBluetooth;

		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
		// 增加回调函，处理接收到的数据（异步操作，操作UI需要消息更新）
	}
	
	private void parseData(byte[] buffer) {
		// One unsigned byte in tenths, so byte 10 = 0x3C gives 60 * 0.1 = 6.0.
		double bloodSugar= buffer[10] &0xFF;
		bloodSugar = bloodSugar*0.1;
		mOnListenBluetoothData.onData(bloodSugar);
	}
	
	private void setXOR(byte[] buffer, int len) {
		if (buffer == null || buffer.length == 0) {
			buffer[len] = 0x00;
			return;
		}

		byte xor = 0x00;
		for (int i = 0; i < len; i++) {
			xor = (byte) (buffer[i] ^ xor);
		}
		buffer[len] = xor;
	}

	/**
	 * Returns true only once nLen bytes are stored from nPos. Early end of stream, an IOException
	 * or an nLen above the buffer length returns false.
	 */
	private boolean receiveData(InputStream is, byte[] readbuff, int nPos, int nLen)
	{
		
		int nReadlen = 0;
		try
		{
			while(nLen > 0 && nPos >= 0 && nLen <= readbuff.length)
			{   nReadlen = is.read(readbuff, nPos, nLen);
				System.out.println(nReadlen+"fffffffffffffffffffffff"+nLen);
			    if(nReadlen < 0)
			    {
			    	break;
			    }

			    nPos += nReadlen;
			    nLen -= nReadlen;
			    if(nLen <= 0)
			    {
			    	break;
			    }
			}

		}
		catch(IOException e)
		{
			
			e.printStackTrace();
		} 
		
		return (nLen > 0) ? false: true;
	}
}
