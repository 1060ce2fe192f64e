/*
 * Parses the recorder's byte stream on the thread that calls receive. It resynchronises on each
 * 0xA5 marker and passes each frame type to the listener. The constructor registers the callback
 * with BaseBluetooth at once, so the listener must be ready before this object is built. An
 * IOException ends the loop and is only printed.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HC-201B ECG recorder. The device only sends; every frame starts with 0xA5 and a type byte:
 * <pre>
 * A5 01                          a measurement starts                 -> onStartReceive()
 * A5 02 HR n S1 S2 S3 S4         live chunk: n (1..4) valid samples    -> onData(n samples, HR)
 * A5 03 HR CH CL S1 .. S(C)      whole recording of C = CH*256+CL samples -> onData(C samples, HR)
 * A5 04 HR                       the measurement ends                 -> onResult("心率:" + HR)
 * </pre>
 * HR is the heart rate (beats/min, one byte); each sample S is two bytes, big-endian signed, in
 * microvolts, delivered in mV; 250 samples a second. A measurement comes either as live chunks or
 * as one whole recording. Reading stops at the end of the stream.
 */
public class HC201BBluetooth {
	final static String TAG = "HC201BBluetooth";
	private OnListenHC201BBluetoothData mOnListenHC201BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;

	public interface OnListenHC201BBluetoothData {
		void onStartReceive();

		void onData(float[] values, float heartRate);

		void onResult(String strResult);
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			byte[] head = new byte[3];
			try {
				// The stream is read one byte at a time until a marker appears. head then holds
				// the marker, the type and, for types other than 01, the heart rate.
				while (read(is, head, 0, 1)) {
					// Bytes up to the next 0xA5 are skipped.
					if ((head[0] & 0xff) != 0xA5) {
						continue;
					}
					if (!read(is, head, 1, 1)) {
						break;
					}
					// Type 01 carries no heart-rate byte, so it is handled before the third byte
					// is read.
					if (head[1] == 0x01) {
						mOnListenHC201BBluetoothData.onStartReceive();
						continue;
					}
					if (!read(is, head, 2, 1)) {
						break;
					}
					int heartRate = head[2] & 0xff;
					// Any type other than 01 to 04 uses up only its heart-rate byte, and scanning
					// resumes at the next 0xA5.
					if (head[1] == 0x02) {
						// A live chunk always holds nine bytes, a count and four sample slots,
						// even when fewer samples are valid. Reading all nine keeps the next frame
						// aligned.
						byte[] chunk = new byte[9];
						if (!read(is, chunk, 0, chunk.length)) {
							break;
						}
						// The count is capped at 4 so that toMv never reads past the nine-byte
						// chunk.
						mOnListenHC201BBluetoothData.onData(toMv(chunk, 1, Math.min(chunk[0] & 0xff, 4)), heartRate);
					} else if (head[1] == 0x03) {
						byte[] count = new byte[2];
						if (!read(is, count, 0, count.length)) {
							break;
						}
						// Each sample takes two bytes. For example, count bytes 01 F4 mean 500
						// samples, which is 1000 bytes or two seconds at 250 samples a second.
						byte[] samples = new byte[(((count[0] & 0xff) << 8) + (count[1] & 0xff)) * 2];
						if (!read(is, samples, 0, samples.length)) {
							break;
						}
						mOnListenHC201BBluetoothData.onData(toMv(samples, 0, samples.length / 2), heartRate);
					} else if (head[1] == 0x04) {
						mOnListenHC201BBluetoothData.onResult("心率:" + heartRate);
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Fills buffer[off..off+len) from the stream; false at the end of the stream.
	 */
	private boolean read(InputStream is, byte[] buffer, int off, int len) throws IOException {
		// Reads in a loop because read may return fewer bytes than requested.
		while (len > 0) {
			int nReadlen = is.read(buffer, off, len);
			if (nReadlen < 0) {
				return false;
			}
			off += nReadlen;
			len -= nReadlen;
		}
		return true;
	}

	/**
	 * n two-byte samples from buffer[off], microvolts to mV.
	 */
	private static float[] toMv(byte[] buffer, int off, int n) {
		float[] values = new float[n];
		for (int i = 0; i < n; i++) {
			// Casting to short restores the sign. For example, bytes FF 38 make 65336, which as a
			// short is -200 µV and is delivered as -0.2 mV.
			values[i] = (short) (((buffer[off + 2 * i] & 0xff) << 8) + (buffer[off + 2 * i + 1] & 0xff)) / 1000f;
		}
		return values;
	}

	public HC201BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenHC201BBluetoothData onListenHC201BBluetoothData) {
		mOnListenHC201BBluetoothData = onListenHC201BBluetoothData;
		mBaseBluetooth = baseBluetooth;
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}
}
