/*
 * Abstract base for device classes that set up a GATT characteristic through getcharacteristic.
 */
package com.vellanex.Ucare.bluetooth2;

import android.bluetooth.BluetoothGatt;

public abstract class BaseBLE {
	public abstract void getcharacteristic(BluetoothGatt gatt);

}
