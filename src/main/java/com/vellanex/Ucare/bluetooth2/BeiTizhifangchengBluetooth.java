/*
 * Decodes a body-fat scale frame that starts with byte 0xFF into weight, fat, water, muscle, bone,
 * calorie and infat values for a listener. Frames whose byte 12 has all four high bits set are not
 * reported.
 */
package com.vellanex.Ucare.bluetooth2;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * 被体脂肪秤
 */
public class BeiTizhifangchengBluetooth extends BluetoothGattCallback{
	private Context context;
	private OnListenBeiTiZhifangchengBluetooth mlister;
	
	public BeiTizhifangchengBluetooth(Context context, OnListenBeiTiZhifangchengBluetooth listen){
		this.context=context;
		this.mlister=listen;
	}
	public interface OnListenBeiTiZhifangchengBluetooth {
		void onData(double weight, double fat, double water, double muscle,
				double bone, int calorie, double infat);
	}
	
	public void parseData(byte[] Buffer) {
		if ((Buffer[0] & 0xFF)==255) {
			if ((Buffer[12] & 0xF0)==240) {
				System.out.println();
			} else {
				// Weight drops the top two bits of byte 1. Fat takes the upper nibble of byte 12
				// and water the lower nibble, each times 256 plus the next byte, scaled by 0.1.
				// Byte 12 = 0x12 with byte 11 = 0x2C gives fat (1*256+44)*0.1 = 30.0. Bone is byte
				// 16 times 0.1, and infat and calorie are unscaled.
				double weight =(((Buffer[1]&0x3F&0xff)*256+(Buffer[2]&0xff))*0.1);
				double fat = (((((Buffer[12]&0xF0&0xff)>>4)*256)+(Buffer[11]&0xff))*0.1);
				double water = (((((Buffer[12]&0xF & 0xff)*256)+(Buffer[13]&0xff))) *0.1);
				double muscle = (((Buffer[14]&0xff)*256+(Buffer[15]&0xff))*0.1);
				double bone = (((Buffer[16]&0xff)*0.1));
				double infat = (((Buffer[17]&0xff)));
				int calorie = (((((Buffer[18])&0xff)*256+(Buffer[19]&0xff))));
				mlister.onData(weight, fat, water, muscle, bone, calorie, infat);
			}
		}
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
}
