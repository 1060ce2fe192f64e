/*
 * Sets up a connected GATT scale. The constructor writes the fixed sreachDeviceBuffer request to
 * the CHARACTER_UUID2 characteristic of service SERVER_UUID. getcharacteristic turns on
 * notifications for CHARACTER_UUID in the same service, so the measurement values arrive through
 * the GATT callback.
 */
package com.vellanex.Ucare.bluetooth2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * 体重計的藍牙特徵
 */
public class BleBTTizhongcheng extends BaseBLE {

	private BluetoothGatt gatt;
	private String SERVER_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";// 体重
	private String CHARACTER_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";// 体重
	private String CHARACTER_UUID2= "0000fff1-0000-1000-8000-00805f9b34fb";//请求数据
	private byte[] sreachDeviceBuffer = new byte[] { (byte) 0xa5, (byte) 0x00,
			(byte) 0x00, (byte) 0x19, (byte) 0xaf, (byte) 0x13 };
	private Context context;

	public BleBTTizhongcheng(Context context, BluetoothGatt gatt) {
		this.context = context;
		this.gatt = gatt;
		// getService finds the service only after discovery has run on this gatt, so the object
		// must be built once services are known. Its characteristic is looked up directly on the
		// result.
		BluetoothGattService sreachDeviceService = gatt.getService(UUID
				.fromString(SERVER_UUID));
		// 用指定的characteristic的UUID
		BluetoothGattCharacteristic sreachDeviceCharacteristic = sreachDeviceService
				.getCharacteristic(UUID.fromString(CHARACTER_UUID2));

		sreachDeviceCharacteristic.setValue(sreachDeviceBuffer);
		// 然后写入到连接的设备里面去
		gatt.writeCharacteristic(sreachDeviceCharacteristic);
	}

	@Override
	public void getcharacteristic(BluetoothGatt gatt) {

		final BluetoothGattCharacteristic gattCharacteristic = gatt
				.getService(UUID.fromString(SERVER_UUID)).getCharacteristic(
						UUID.fromString(CHARACTER_UUID));
		// setCharacteristicNotification enables delivery only on the phone side. Writing
		// ENABLE_NOTIFICATION_VALUE to each descriptor of the characteristic asks the device to
		// start sending notifications.
		gatt.setCharacteristicNotification(gattCharacteristic, true);

		List<BluetoothGattDescriptor> descriptorList = gattCharacteristic
				.getDescriptors();
		for (BluetoothGattDescriptor descriptor : descriptorList) {
			System.out.println(descriptor.getUuid().toString());
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}
}
