/*
 * Reads one fixed-length packet from the scale's input stream, checks its header byte and XOR
 * checksum, and turns the fields into an HC301BObj for the listener. The constructor registers
 * mBluetoothDataCallBack with the BaseBluetooth it is given. Each receive call blocks until 16
 * bytes arrive or the stream ends. Two-byte values go through word, and the two code bytes go
 * through name against the CONSTITUTIONS and SOMATOTYPES tables. Nothing is written to the output
 * stream.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HC-301B body composition scale. After a measurement the device sends one 16-byte packet (the
 * app sends nothing):
 * <pre>
 * 0      0xAA
 * 1      user number
 * 2      sex: 1 male, 0 female
 * 3      age, years
 * 4      height, cm
 * 5-6    weight, 0.1 kg        (each two-byte value is big-endian)
 * 7-8    fat content, 0.1 %
 * 9-10   BMI, 0.1
 * 11-12  basal metabolism, kcal
 * 13     constitution code 1..4
 * 14     body type code 1..5
 * 15     XOR of bytes 0..14
 * </pre>
 */
public class HC301BBluetooth {
	final static String TAG = "HC301BBluetooth";
	/**
	 * Indexed by code minus one, so code 1 is the first entry; a table's length (4 here, 5 for
	 * SOMATOTYPES) is the highest code that maps to text.
	 */
	private static final String[] CONSTITUTIONS = { "偏瘦", "标准", "偏胖", "肥胖" };
	private static final String[] SOMATOTYPES = { "消瘦", "标准", "隐性肥胖", "肌肉型", "肥胖" };
	private OnListenHC301BBluetoothData mOnListenHC301BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;

	public interface OnListenHC301BBluetoothData {
		void onData(HC301BObj hc301Bobj);
	}

	/**
	 * Filled once per valid packet; weight, fat and bmi are already divided by ten, and
	 * constiValue and somatotypValue keep the raw codes beside their text.
	 */
	public static class HC301BObj {
		public int userid;
		public int height;
		public float weight;
		public int age;
		public String sex;
		public float fat;
		public float bmi;
		public int metabolism;
		public String constitution;
		public int constiValue;
		public String somatotyp;
		public int somatotypValue;
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			// InputStream.read may return fewer bytes than asked, so the loop keeps reading at
			// offset nLen until all 16 are in; a return of -1 before then drops the partial packet
			// without calling the listener.
			byte[] readBuffer = new byte[16];
			int nLen = 0;
			try {
				while (nLen < readBuffer.length) {
					int nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
					if (nReadlen < 0) {
						return;
					}
					nLen += nReadlen;
				}
				byte xor = 0;
				for (int i = 0; i < 15; i++) {
					xor ^= readBuffer[i];
				}
				// Byte 0 is masked with 0xff because 0xAA as a Java byte is negative; the XOR is a
				// byte and byte 15 is a byte, so that comparison needs no mask.
				if ((readBuffer[0] & 0xff) != 0xAA || xor != readBuffer[15]) {
					Log.e(TAG, "bad packet");
					return;
				}
				HC301BObj obj = new HC301BObj();
				obj.userid = readBuffer[1] & 0xff;
				// Only the value 1 gives 男; 0 and any other byte give 女.
				obj.sex = readBuffer[2] == 1 ? "男" : "女";
				obj.age = readBuffer[3] & 0xff;
				obj.height = readBuffer[4] & 0xff;
				obj.weight = word(readBuffer, 5) / 10f;
				obj.fat = word(readBuffer, 7) / 10f;
				obj.bmi = word(readBuffer, 9) / 10f;
				obj.metabolism = word(readBuffer, 11);
				obj.constiValue = readBuffer[13] & 0xff;
				obj.constitution = name(CONSTITUTIONS, obj.constiValue);
				obj.somatotypValue = readBuffer[14] & 0xff;
				obj.somatotyp = name(SOMATOTYPES, obj.somatotypValue);
				mOnListenHC301BBluetoothData.onData(obj);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Joins two bytes high first, each masked to 0..255 so that a byte such as 0x9E does not
	 * sign-extend: bytes 0x02, 0x9E give 512 + 158 = 670, which the weight field turns into 67.0
	 * kg.
	 */
	private static int word(byte[] buffer, int off) {
		return ((buffer[off] & 0xff) << 8) + (buffer[off + 1] & 0xff);
	}

	/** The text for a code counted from 1; the code itself when it is out of range. */
	private static String name(String[] names, int code) {
		return code >= 1 && code <= names.length ? names[code - 1] : "" + code;
	}

	public HC301BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenHC301BBluetoothData onListenHC301BBluetoothData) {
		// The listener is stored before the callback is registered, because the callback calls it
		// as soon as a packet parses.
		mOnListenHC301BBluetoothData = onListenHC301BBluetoothData;
		mBaseBluetooth = baseBluetooth;
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}
}
