/*
 * Decodes a scale frame of at least 20 bytes into weight, fat, water, muscle, bone, calorie and
 * BMI and passes them to a listener. Frames whose first byte is not 0x5a are ignored. No callback
 * method is overridden, so parseData must be called with each received value.
 */
package com.vellanex.Ucare.bluetooth2;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * 体重计
 */
public class BTTizhongchengBluetooth extends BluetoothGattCallback {

	private OnListenBTBTTizhongchengBluetooth mlister;
	private Context context;
	public interface OnListenBTBTTizhongchengBluetooth {
		void onData(double weight, double fat, double water, double muscle,
				double bone, int calorie, double bmi);
	}

	public BTTizhongchengBluetooth(Context context,
			OnListenBTBTTizhongchengBluetooth listen) {
		this.context=context;
		this.mlister = listen;

	}
	public void parseData(byte[] Buffer) {
		if (Buffer[0]==(byte)0x5a) {
			// Fields are unsigned big-endian byte pairs scaled by 0.1, and calorie is unscaled.
			// Bytes 0x05, 0xDC give 1500, a weight of 150.0. A nonzero unit byte 7 turns this into
			// about 68.04 through the factor 0.45359.
			int high = (Buffer[5]&0xff)*256;
			int low = Buffer[6]&0xff;
			int raw = high+low;
			double weight=raw*0.1;
			int WeightUnit = Buffer[7];
			if(WeightUnit!=0){
				weight = weight * 0.45359;
			}
			double fat=((Buffer[8]&0xff)*256+(Buffer[9]&0xff))*0.1;
			double water=((Buffer[10]&0xff)*256+(Buffer[11]&0xff))*0.1;
			double muscle=((Buffer[12]&0xff)*256+(Buffer[13]&0xff))*0.1;
			double bone=((Buffer[14]&0xff)*256+(Buffer[15]&0xff))*0.1;
			int calorie=((Buffer[16]&0xff)*256+(Buffer[17]&0xff));
			double bmi=((Buffer[18]&0xff)*256+(Buffer[19]&0xff))* 0.1;
			mlister.onData(weight, fat, water, muscle, bone,calorie, bmi);
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits, zero-padded, so {0x0A, 0xFF} gives "0AFF".
	 */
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
}
