/*
 * Runs the oximeter session on the streams that BaseBluetooth passes to receive. The constructor
 * registers the callback at once, so the listener given to it must be ready. receive sends one
 * start frame and then reads frames until the stream ends or an IOException occurs, which is only
 * printed. Each accepted reading reaches the listener on the thread that calls receive.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FT-C100 pulse oximeter, framed like the E100: a 5-byte header whose byte 4 plus one is the body
 * length, a body of 00 01 command data..., and as last byte the XOR of all bytes before it.
 * <pre>
 * app -> device  4f 02 00 00 03 | 00 01 fe XOR              start measuring
 * device -> app  5f 02 00 00 05 | 00 01 fd SpO2 pulse XOR   one reading (%, beats/min), repeated
 * </pre>
 * Readings stream until the connection ends; a frame with a wrong XOR or a zero value is dropped.
 */
public class FTC100Bluetooth {
	final static String TAG = "FTC100Bluetooth";
	private OnListenFT100BBluetoothData mOnListenFT100BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;

	public interface OnListenFT100BBluetoothData {
		void onData(int bloodOxygen, int pulse);
	}

	public FTC100Bluetooth(Context context, BaseBluetooth bluetooth, OnListenFT100BBluetoothData data) {
		mOnListenFT100BBluetoothData = data;
		mBaseBluetooth = bluetooth;
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}

	/**
	 * 异或校验: the XOR of bytes 0 to ncount-1.
	 */
	private byte getXOR(byte[] data, int ncount) {
		byte om = 0;
		for (int i = 0; i < ncount; i++) {
			om ^= data[i];
		}
		return om;
	}

	/**
	 * Reads in a loop because read may return fewer bytes than asked for. It returns false if the
	 * stream ends before ncount bytes have arrived.
	 */
	private boolean receiveData(InputStream inStream, byte[] pBuf, int nOff, int ncount) throws IOException {
		while (ncount > 0) {
			int rc = inStream.read(pBuf, nOff, ncount);
			if (rc < 0) {
				return false;
			}
			nOff += rc;
			ncount -= rc;
		}
		return true;
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			byte[] start = { 0x4f, 0x02, 0x00, 0x00, 0x03, 0x00, 0x01, (byte) 0xfe, 0x00 };
			// The checksum slot is filled last, with the XOR of the eight bytes before it.
			start[start.length - 1] = getXOR(start, start.length - 1);
			try {
				os.write(start);
				// The buffer holds any frame, because the one-byte length field allows a body of
				// at most 255 + 1 = 256 bytes.
				byte[] frame = new byte[5 + 256];
				while (receiveData(is, frame, 0, 5)) {
					// For example, length byte 05 gives a 6-byte body: 00 01 fd SpO2 pulse XOR,
					// with the checksum at index 10.
					int lenBody = (frame[4] & 0xff) + 1;
					if (!receiveData(is, frame, 5, lenBody)) {
						break;
					}
					int last = 5 + lenBody - 1;
					// lenBody >= 6 makes sure that bytes 8 and 9 were read in this frame and are
					// not left over from an earlier one. Frames with other command bytes are still
					// read in full and then skipped, which keeps the stream aligned.
					if (lenBody >= 6 && (frame[7] & 0xff) == 0xfd && getXOR(frame, last) == frame[last]) {
						int bloodOxygen = frame[8] & 0xff;
						int pulse = frame[9] & 0xff;
						if (bloodOxygen > 0 && pulse > 0) {
							mOnListenFT100BBluetoothData.onData(bloodOxygen, pulse);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
