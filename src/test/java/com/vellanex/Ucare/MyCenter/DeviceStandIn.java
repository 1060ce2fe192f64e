/*
 * Sets up Robolectric's Bluetooth shadows so that the app's device code can find, connect to and
 * talk with simulated devices. device, bond and found feed the adapter. Classic keeps both streams
 * of one RFCOMM socket, so a test reads what the app sent and writes the device's replies. Ble
 * builds a GATT service and hooks the device's connection, so a test can acknowledge writes and
 * push notifications by calling the app's callback itself. Classic and Ble are built before the
 * app connects, because the app's connect step picks up the state they set.
 */
package com.vellanex.Ucare.MyCenter;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The device stand-in: Robolectric's Bluetooth shadows play the measuring devices, no hardware.
 * The adapter holds the bonded devices and announces found ones (ACTION_FOUND). A classic device
 * talks through the RFCOMM socket's input feeder and output sink: it reads what the model's class
 * writes and answers with that model's frames. A BLE scale serves its GATT service under the
 * UUIDs of bluetooth2's Ble* classes, answers the request write through the callback (later, as
 * the Bluetooth stack does) and notifies its reading.
 */
final class DeviceStandIn {

    private DeviceStandIn() {
    }

    static BluetoothDevice device(String mac, String name) {
        // The name is set through the shadow, since BluetoothDevice has no public setter for it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    static void bond(BluetoothDevice... devices) {
        // Each call replaces the whole bonded set. LinkedHashSet keeps the given order and drops
        // duplicate devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    static void found(BluetoothDevice device) {
        // The intent goes out as an ordinary broadcast on the application, so any receiver the app
        // registered for ACTION_FOUND gets the device.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Bytes from ints; with {@code xor} the last one is replaced by the XOR of those before it. */
    static byte[] bytes(boolean xor, int... values) {
        // Each int is cut to its low 8 bits, so 0xFF and -1 give the same byte.
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        // The XOR is folded into the last byte, whose own value takes part too, so that value is
        // passed as 0. Example: bytes(true, 0x10, 0x03, 0) gives {0x10, 0x03, 0x13}. With fewer
        // than two values the loop does not run.
        for (int i = 0; xor && i < values.length - 1; i++) {
            out[values.length - 1] ^= out[i];
        }
        return out;
    }

    /** A classic device switched on: the next RFCOMM socket that the app opens is its own. */
    static final class Classic {
        /**
         * Bytes the app writes to its socket collect here for expect to read.
         */
        private final InputStream sink;
        /**
         * Bytes written here are what the app reads from its socket's input stream.
         */
        private final OutputStream feeder;

        Classic() throws IOException {
            ShadowBluetoothDevice.reset();
            // The socket is created here, before the app opens one, and its shadow's two streams
            // are kept for the test.
            ShadowBluetoothSocket socket = shadowOf(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice("00:00:00:00:00:00")
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
            sink = socket.getOutputStreamSink();
            feeder = socket.getInputStreamFeeder();
        }

        /** Reads what the app wrote and checks it. */
        Classic expect(byte[] command) throws Exception {
            byte[] got = new byte[command.length];
            // The app's bytes may come late and in pieces, so they are collected until
            // command.length bytes have arrived or 10 seconds have passed.
            long end = System.currentTimeMillis() + 10000;
            for (int n = 0; n < got.length; ) {
                int ready = sink.available();
                if (ready > 0) {
                    // The read takes no more than is available and no more than is still missing.
                    // This keeps it from blocking and from eating bytes that belong to the next
                    // expect.
                    n += sink.read(got, n, Math.min(ready, got.length - n));
                } else if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the app wrote " + n + " of " + got.length + " bytes");
                } else {
                    Thread.sleep(5);
                }
            }
            // The bytes are compared only once all have arrived. A wrong byte shows up as a
            // mismatch, and a short write shows up as the timeout message.
            assertArrayEquals(command, got);
            // Returning this lets expect and send calls chain in the order of the exchange.
            return this;
        }

        Classic send(byte[] frame) throws IOException {
            feeder.write(frame);
            // The flush hands the frame on now instead of leaving it in a buffer.
            feeder.flush();
            return this;
        }

        /** Switched off: the app reads the end of the stream, and its writes fail. */
        void off() throws IOException {
            feeder.close();
            sink.close();
        }
    }

    /**
     * A BLE scale serving one service with a notifying and a writable characteristic: BT-Tizhongj
     * under fff0 (notify fff4, write fff1), BeiT-Zhifangcheng under ffe0 (notify ffe4, write ffe9).
     */
    static final class Ble {
        /**
         * The app must write ENABLE_NOTIFICATION_VALUE to this descriptor before notify will send
         * a frame.
         */
        static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        private final BluetoothGattCharacteristic notifying, writable;
        /**
         * gatt is set only when the app connects, through the interceptor. answerWrite, closed and
         * notify all use it, so they must come after that connection.
         */
        private BluetoothGatt gatt;

        Ble(BluetoothDevice device, String type) {
            // Any type other than BT-Tizhongj gets the ffe0 set.
            String[] ids = type.equals("BT-Tizhongj") ? new String[] {"fff0", "fff4", "fff1"}
                    : new String[] {"ffe0", "ffe4", "ffe9"};
            for (int i = 0; i < ids.length; i++) {
                // Each short id becomes a full UUID, so fff0 becomes
                // 0000fff0-0000-1000-8000-00805f9b34fb.
                ids[i] = "0000" + ids[i] + "-0000-1000-8000-00805f9b34fb";
            }
            // The package manager reports the LE feature as present, so a hasSystemFeature check
            // for BLE answers true.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            BluetoothGattService served = new BluetoothGattService(UUID.fromString(ids[0]),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifying = new BluetoothGattCharacteristic(UUID.fromString(ids[1]),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // The descriptor sits on the notifying characteristic so the app can find it and write
            // the enable value to it.
            notifying.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            writable = new BluetoothGattCharacteristic(UUID.fromString(ids[2]),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            served.addCharacteristic(notifying);
            served.addCharacteristic(writable);
            // The interceptor runs when the app connects and hands over the connected gatt. The
            // service becomes discoverable only from then on.
            shadowOf(device).setGattConnectionInterceptor(connected -> {
                gatt = connected;
                ShadowBluetoothGatt shadow = shadowOf(connected);
                shadow.addDiscoverableService(served);
                shadow.allowCharacteristicNotification(notifying);
                // A real stack answers a write later, on its own thread; the shadow would answer
                // inside the app's call, before the app keeps its helper. answerWrite does it.
                shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
            });
        }

        /** Checks the app's request, then reports the write done. */
        void answerWrite(byte[] request) {
            // The writable characteristic's value holds the bytes the app set before its write,
            // since the write itself was answered only with failure.
            assertArrayEquals(request, writable.getValue());
            // The app's own callback is called with success, in place of the stack's later answer.
            shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, writable, BluetoothGatt.GATT_SUCCESS);
        }

        boolean closed() {
            // Lets a test check that the app closed its gatt. It needs a connection to have set
            // gatt first.
            return shadowOf(gatt).isClosed();
        }

        /** Notifies a reading once the app has enabled notifications. */
        void notify(byte[] frame) {
            // Fails the test if the app has not yet enabled notifications through the CCC
            // descriptor.
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notifying.getDescriptor(CCC).getValue());
            // The value is set as well, so code that reads the characteristic instead of the frame
            // argument sees the same bytes.
            notifying.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifying, frame);
        }
    }
}
