/*
 * Runs a blood-pressure exchange over a BaseBluetooth stream and passes systolic, diastolic and
 * heart-rate values to a listener. The constructor stores the listener, BaseBluetooth and context,
 * then registers the callback through startReceiveData. Receive waits for a 6-byte reply, then
 * reads 7-byte frames. If byte 2 is 0xfc it reports a reading, if it is 0xfd it posts a Toast, and
 * after either it returns. It also returns when a read comes up short.
 */
package com.vellanex.Ucare.bluetooth2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vellanex.Ucare.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 藍牙血壓計
 */
public class BTXUEYAJIBluetooth {

	private OnListenBTXUEYAJIBluetooth mOnListenBluetoothData = null;

	public interface OnListenBTXUEYAJIBluetooth {
		// 高壓，低壓，心率
		void onData(int hy, int dy, int xinlv);
	}

	BaseBluetooth mBaseBluetooth = null;
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		// Hold the values of the last 0xfc frame. They belong to the one shared callback object,
		// so each reading overwrites them.
		private int systolic;
		private int diastolic;
		private int heartRate;

		@Override
		public void receive(InputStream is, OutputStream os) {
			for (int x = 0; x < 5; x++) {
				try {
					os.write(new byte[] {});
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			byte[] receiveBytes = new byte[6];
			// The first 6 bytes are only printed as hex. Readings come from the 7-byte frames that
			// follow.
			if (receiveData(is, receiveBytes, 0, receiveBytes.length)) {
				System.out.println(bytesToHexString(receiveBytes));
				for (;;) {
					byte[] receiveBytes2 = new byte[7];
					if (!receiveData(is, receiveBytes2, 0,
							receiveBytes2.length)) {
						return;
					}
					// Frames with any other byte 2 are skipped and the next 7 bytes are read.
					if (receiveBytes2[2] == (byte) 0xfc) {
						systolic = receiveBytes2[3] & 0xff;
						diastolic = receiveBytes2[4] & 0xff;
						heartRate = receiveBytes2[5] & 0xff;
						parseData(systolic, diastolic, heartRate);
						return;
					} else if (receiveBytes2[2] == (byte) 0xfd) {
						// A Toast must be shown on the main thread, so it is posted through a
						// Handler on the main Looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			}
		}
	};
	private Context context;

	public BTXUEYAJIBluetooth(Context context, BaseBluetooth baseBluetooth,
			OnListenBTXUEYAJIBluetooth onListenBluetoothData) {

		this.mOnListenBluetoothData = onListenBluetoothData;
		this.mBaseBluetooth = baseBluetooth;
		this.context = context;

		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
		// 增加回调函，处理接收到的数据（异步操作，操作UI需要消息更新）
	}

	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	private void parseData(int hy, int dy, int xinlv) {
		mOnListenBluetoothData.onData(hy, dy, xinlv);
	}

	@SuppressWarnings("unused")
	private void setXOR(byte[] data, int length) {
		if (data == null || data.length == 0) {
			data[length] = 0x00;
			return;
		}

		byte xor = 0x00;
		for (int i = 0; i < length; i++) {
			xor = (byte) (data[i] ^ xor);
		}
		data[length] = xor;
	}

	/**
	 * Reads until nLen bytes are stored from nPos, advancing both by each count. It returns true
	 * only when all arrived, and false on early end of stream or an IOException. An nLen above the
	 * buffer length reads nothing and returns false.
	 */
	private boolean receiveData(InputStream is, byte[] readbuff, int nPos,
			int nLen) {

		int nReadlen = 0;
		try {
			while (nLen > 0 && nPos >= 0 && nLen <= readbuff.length) {
				nReadlen = is.read(readbuff, nPos, nLen);
				System.out.println();
				if (nReadlen < 0) {
					break;
				}

				nPos += nReadlen;
				nLen -= nReadlen;
				if (nLen <= 0) {
					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return nLen > 0 ? false : true;
	}
}
