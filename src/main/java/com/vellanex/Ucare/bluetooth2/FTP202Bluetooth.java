/*
 * Runs a fixed request-and-reply exchange over the stream pair that BaseBluetooth hands to the
 * registered callback, and turns the final reply into three numbers. The callback writes an 8-byte
 * query frame and reads an 8-byte reply. Only if that reply starts with 0x5f 0x03 does it write a
 * 9-byte connect frame and read up to 29 bytes for parseData. Every outgoing frame ends with an
 * XOR checksum from setXOR. parseData then either calls the listener or posts a toast through the
 * stored context.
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

public class FTP202Bluetooth {
	/**
	 * FTP202 蓝牙回调接口
	 */
	private OnListenFTP202BluetoothData mOnListenBluetoothData = null;
	/**
	 * base蓝牙对象
	 */
	BaseBluetooth mBaseBluetooth = null;
	private Context context;

	/**
	 * @param bluetooth
	 *            base对象
	 * @param data
	 *            FTP202 蓝牙回调数据接口
	 */
	public FTP202Bluetooth(Context context,BaseBluetooth bluetooth,
			OnListenFTP202BluetoothData data) {
		mOnListenBluetoothData = data;
		this.context=context;
		mBaseBluetooth = bluetooth;
		// mBluetoothDataCallBack is a field initializer, so it is already built when passed here.
		// The listener and context are set first so they are in place before the callback is
		// registered.
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream is, OutputStream os) {

			// 查询设备
			byte[] sreachDeviceBuffer = new byte[8];
			sreachDeviceBuffer[0] = 0x4f;
			sreachDeviceBuffer[1] = (byte) 0xff;
			sreachDeviceBuffer[2] = (byte) 0xff;
			sreachDeviceBuffer[3] = (byte) 0xff;
			sreachDeviceBuffer[4] = 0x02;
			sreachDeviceBuffer[5] = (byte) 0xff;
			sreachDeviceBuffer[6] = (byte) 0xff;

			// Byte 7 becomes the XOR of bytes 0 to 6, which for this frame is 0xb2.
			setXOR(sreachDeviceBuffer, sreachDeviceBuffer.length - 1);

			try {
				// A failed write is only logged, and the reply is still read below.
				os.write(sreachDeviceBuffer);
			} catch (IOException e3) {
				e3.printStackTrace();

			}
			// 接收查询设备返回数据
			byte[] buffer = new byte[8];
			int leng;

			leng = receiveData(is, buffer, 0, buffer.length);

			// Both markers are needed to go on to connect, and any positive length counts, even if
			// fewer than 8 bytes arrived.
			if (leng > 0
					&& (0x5f == buffer[0] && 0x03 == buffer[1])) {

				// 连接设备
				byte[] connectReq = new byte[9];
				connectReq[0] = 0x5f;
				connectReq[1] = 0x03;
				connectReq[4] = 0x03;
				connectReq[6] = 0x01;
				connectReq[7] = (byte) 0xfe;

				// Bytes 2, 3 and 5 stay zero, and the checksum stored in byte 8 works out to 0xa0.
				setXOR(connectReq, connectReq.length - 1);

				try {
					os.write(connectReq);
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// 接收数据返回体
					byte[] dataBuffer = new byte[29];
					// A short read still reaches parseData. Bytes that never arrived keep their
					// initial zero, so fewer than 20 bytes leaves byte 19 at zero and leads to the
					// toast.
					leng = receiveData(is, dataBuffer, 0, dataBuffer.length);
					if (leng > 0) {
						parseData(dataBuffer, leng);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 解析血压数据
	 * 
	 * @param buffer
	 * @param length
	 */
	private void parseData(byte[] buffer, int length) {
		// Masking with 0xff reads each byte as 0 to 255, so (byte) 0xc8 gives 200 rather than -56.
		int hy = buffer[16] & 0xff;// 获取SBP高压
		int dy = buffer[17] & 0xff;// 获取DBP低压
		int rate = buffer[19] & 0xff;// 获取心率
		
		//进行零值判断
		if (hy==0||dy==0||rate==0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "设备版本过旧，请更换最新血压计", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
		mOnListenBluetoothData.onData(hy, dy, rate);
		}
	}

	/**
	 * 设置异或检验
	 * 
	 * @param data
	 * @param length
	 */
	private void setXOR(byte[] data, int length) {
		byte xor = 0;
		if (null == data || 0 == data.length) {
			data[length] = 0;
		} else {
			xor = 0;
			// The XOR of data[0] to data[length - 1] is stored in data[length], so length must be
			// below data.length.
			for (int i = 0; i < length; i++) {
				xor = (byte) (data[i] ^ xor);
			}
			data[length] = xor;
		}
	}

	/**
	 * @param buffer
	 *            接收缓冲区
	 * @param offset
	 *            缓冲区偏移
	 * @param len
	 *            需要接收数据长度
	 * @return 接收到的数据长度，失败返回 -1
	 */
	private int receiveData(InputStream is, byte[] buffer, int offset, int len) {
		// Returns -1 for a non-positive len, a negative offset or a len larger than the buffer.
		if (len <= 0 || offset < 0 || len > buffer.length) {
			return -1;
		}
		int readlen = 0;

		// Keeps reading until len bytes have arrived; a read that returns no bytes, or one that
		// throws, reaches the break.
		while (len - readlen > 0) {
			try {
				int leng = is.read(buffer, offset, len - readlen);
				readlen = readlen + leng;
				if (leng > 0 && readlen < len) {
					offset = offset + leng;
					continue;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}

		// For len 8 filled by reads of 3 and then 5 bytes, readlen reaches 8 and 8 is returned.
		return readlen > 0 ? readlen : -1;
	}

	/**
	 * FTP202 蓝牙回调接口
	 * 
	 */
	public interface OnListenFTP202BluetoothData {
		/**
		 * @param hy
		 *            高压
		 * @param dy
		 *            低压
		 * @param rate
		 *            心率
		 */
		void onData(int hy,int dy, int rate);
	}
}
