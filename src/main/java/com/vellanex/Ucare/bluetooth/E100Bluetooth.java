/*
 * Exchanges a framed byte protocol with an E100 device over the streams that BaseBluetooth
 * provides, turning incoming frames into float sample arrays and a clamped heart rate for a
 * listener. The constructor registers the data callback and starts receiving at once, so the
 * BaseBluetooth must already hold a connection thread. The callback probes the measuring mode and
 * reports it through setSimple, then sends a start command. After that it loops through request,
 * read and acknowledge. Outgoing messages end with an XOR checksum byte filled in by setXOR.
 */
package com.vellanex.Ucare.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class E100Bluetooth {
	final static String TAG = "E100Bluetooth";

	/**
	 * These are the mode codes checkFCMode returns on a valid reply; it returns 0 or -1 otherwise.
	 */
	static final int BT_MODE_S = 0x01;// 简单模式
	static final int BT_MODE_C = 0x02;// 连续模式

	public interface OnListenE100BluetoothData {
		public void onData(float[] flecg, int ecglen, int heartRate);

		public void setSimple(Boolean bIsSimple);
	}

	private OnListenE100BluetoothData mOnListenE100BluetoothData = null;
	private Handler mHandler = null;
	private BaseBluetooth mBaseBluetooth = null;

	public E100Bluetooth(Context context, BaseBluetooth bluetooth, OnListenE100BluetoothData data) {
		this.mOnListenE100BluetoothData = data;
		mBaseBluetooth = bluetooth;
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);

	}

	/**
	 * 异或校验
	 */
	private void setXOR(byte[] pRecData, int ncount) {
		// Stores the XOR of the first ncount bytes at index ncount, so the array needs ncount + 1
		// slots; for example {0x01, 0x02, _} gets 0x03 in its last slot.
		if (pRecData == null || pRecData.length == 0) {
			pRecData[ncount] = 0;
			return;
		}

		byte om = 0;
		for (int i = 0; i < ncount; i++) {
			om ^= pRecData[i];
		}
		pRecData[ncount] = om;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked; it returns true only when all
	 * ncount bytes have filled pBuf from nOff, and false at end of stream or on an IOException.
	 */
	private boolean receiveData(InputStream inStream, byte[] pBuf, int nOff, int ncount) {
		try {
			while (ncount > 0 && nOff >= 0 && ncount <= pBuf.length) {
				int rc = inStream.read(pBuf, nOff, ncount);
				if (rc < 0) {
					break;
				}
				nOff += rc;
				ncount -= rc;

				if (ncount <= 0) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (ncount <= 0);
	}

	/**
	 * Each frame is a 5-byte header followed by a body, and every complete frame is acknowledged
	 * before its body is examined.
	 */
	private void receiveData(InputStream inStream, OutputStream outStream) throws IOException {
		byte[] header = new byte[5];
		byte[] ack = { 0x50, 0x02, 0x00, 0x00, 0x03, 0x00, 0x01, (byte) 0xfe, 0x00 };
		while (receiveData(inStream, header, 0, header.length)) {
			// The fifth header byte plus one gives the body length; for example, header[4] = 0x06
			// gives a 7-byte body.
			int lenRecv = (header[4] & 0xff) + 1;
			byte[] tempRecData = new byte[lenRecv];
			if (receiveData(inStream, tempRecData, 0, tempRecData.length)) {

				// The header's low nibble is added to 0x50, so header[0] = 0x4f gives ack[0] =
				// 0x5f; the checksum is recomputed because ack is reused for every frame.
				ack[0] = (byte) ((byte) (header[0] & 0x0f) + (byte) 0x50);
				setXOR(ack, ack.length - 1);
				outStream.write(ack);

				// A body of four bytes or fewer ends this read loop, and control returns to the
				// caller's request loop.
				if (lenRecv <= 4) {
					break;
				}

				// Frames whose first header byte is 0x5f, or whose body holds no sample slot, are
				// acknowledged but not delivered.
				if (header[0] != (byte) 0x5f && lenRecv > 5) {
					// The samples are body bytes 5 to lenRecv - 2, each taken unsigned and divided
					// by 123; for example, lenRecv 8 gives two samples from bytes 5 and 6, and a
					// byte of 246 gives 2.0.
					int na = lenRecv - 6;
					float nu[] = new float[na];
					for (int i = 0; i < na; i++) {
						nu[i] = (tempRecData[5 + i] & 0xff) / 123f;
					}
					// Byte 5, taken unsigned, is clamped into 30..150, so a 20 is reported as 30
					// and a 200 as 150.
					int M = 0xff & tempRecData[5];

					if (M > 150) {
						M = 150;
					} else if (M < 30) {
						M = 30;
					}
					if (mOnListenE100BluetoothData != null) {
						mOnListenE100BluetoothData.onData(nu, na, M);
					}
				}

			} else {
				break;
			}

		}

	}

	/**
	 * Accepts only an 11-byte reply and reads bytes 9 and 10 as a big-endian count, so 0x01 and
	 * 0x2c give 300; any other reply length gives -1.
	 */
	@SuppressWarnings("unused")
	private int getDataCount(InputStream inStream, OutputStream outStream) {

		/*
		 * get datacount
		 */

		byte[] initmessage = { 0x4f, 0x02, 0x00, 0x00, 0x04, 0x00, 0x01, 0x00, 0x05, 0x00 };
		setXOR(initmessage, initmessage.length - 1);
		final byte[] readBuffer = new byte[500];
		int readlen = send(inStream, outStream, initmessage, readBuffer);
		if (readlen != 11) {
			return -1;
		}
		int count = 0xff & readBuffer[9];
		count = count << 8;
		count += (0xff & readBuffer[10]);
		setTraceToUI("From E100:查询数据个数 " + count);
		return count;
	}

	/**
	 * Sets bytes 9 and 10 to 0xfa and puts the checksum in byte 11; a write error goes back to the
	 * caller and ends its polling loop.
	 */
	private void req_message(InputStream inStream, OutputStream outStream) throws IOException {
		// send req_message
		byte[] initmessage = { 0x5f, 0x02, 0x00, 0x00, 0x06, 0x00, 0x01, 0x00, 0x05, 0x00, 0x00, 0x00 };
		byte m_xnCounter = (byte) 0xfa;
		initmessage[9] = m_xnCounter;
		initmessage[10] = m_xnCounter;

		// set xor checksum value
		setXOR(initmessage, initmessage.length - 1);

		// send the message
		outStream.write(initmessage);

	}

	/**
	 * 测量模式
	 */
	private int checkFCMode(InputStream inStream, OutputStream outStream) {
		// init the initmessage content
		final byte[] initmessage = { 0x4f, 0x02, 0x00, 0x00, 0x03, 0x00, 0x01, (byte) 0xfc, 0x00 };
		setXOR(initmessage, initmessage.length - 1);
		final byte[] readBuffer = new byte[500];
		setTraceToUI("To E100:探查测量模式");
		int readlen = send(inStream, outStream, initmessage, readBuffer);
		// Only a 10-byte reply is accepted, and anything else gives -1. Byte 7 must echo 0xfc, or
		// the result is 0. A value of 1 in byte 8 means simple mode, and any other value means
		// continuous.
		if (10 != readlen) {
			return -1;
		}
		int nhead = 0xff & readBuffer[7];
		int M = 0xff & readBuffer[8];
		if (nhead == 0xfc) {
			if (BT_MODE_S == M) {
				setTraceToUI("From E100:测量模式 " + String.format("0x%02x", M) + "(简易模式)");
				return BT_MODE_S;
			} else {
				setTraceToUI("From E100:测量模式 " + String.format("0x%02x", M) + "(连续模式)");
				return BT_MODE_C;
			}
		}
		return 0;
	}

	/**
	 * 查询E100版本信息并打印
	 */
	@SuppressWarnings("unused")
	private void getVersion(InputStream inStream, OutputStream outStream) {

		byte[] initmessage = { 0x4f, 0x02, 0x00, 0x00, 0x03, 0x00, 0x01, (byte) 0xfb, 0x00 };
		setXOR(initmessage, initmessage.length - 1);
		final byte[] readBuffer = new byte[500];

		int readlen = send(inStream, outStream, initmessage, readBuffer);
		if (readlen >= 1) {
			puttrace(readBuffer, readlen);
		}
		return;

	}

	/**
	 * 发送
	 */
	private int send(InputStream is, OutputStream os, byte[] sendData, byte[] readBuffer) {
		// Writes the request, waits 500 ms, then does a single read. It returns that read's byte
		// count, 0 when there is no buffer, and -1 for an empty request or an IOException, so a
		// reply split across reads comes back short.
		int ndata = -1;
		if (sendData == null || sendData.length == 0) {
			return ndata;
		}
		try {
			os.write(sendData);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ndata = null == readBuffer ? 0 : is.read(readBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ndata;
	}

	private void puttrace(byte[] readBuffer, int readlen) {

		Log.i("E100", "readlen " + readlen);
		String str = "";
		// Each byte prints as two hex digits, including negative ones, because Formatter treats a
		// Byte as unsigned for %x.
		for (int ni = 0; ni < readlen; ni++) {
			str += String.format("0x%02x ", readBuffer[ni]);

		}
		Log.i("E100", str);

	}

	private void setTraceToUI(String str) {

		Log.e("E100", str);
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
		@Override
		public void receive(InputStream is, OutputStream os) {
			Log.e(TAG, "process");
			// Any result other than simple mode, including the 0 and -1 failure codes, is reported
			// as continuous.
			if (BT_MODE_S == checkFCMode(is, os)) {
				if (mOnListenE100BluetoothData != null) {
					mOnListenE100BluetoothData.setSimple(true);
				}
			} else {
				if (mOnListenE100BluetoothData != null) {
					mOnListenE100BluetoothData.setSimple(false);
				}
			}
			// Sent once before polling, with the same command byte that each frame acknowledgement
			// carries.
			final byte[] initmessage = { 0x4f, 0x02, 0x00, 0x00, 0x03, 0x00, 0x01, (byte) 0xfe, 0x00 };
			setXOR(initmessage, initmessage.length - 1);
			try {
				os.write(initmessage);
			} catch (IOException e2) {
				e2.printStackTrace();
				return;
			}

			// Only a write failure ends this loop; a failed read just makes receiveData return,
			// and the next request is sent.
			while (true) {
				try {
					req_message(is, os);
				} catch (IOException e1) {
					e1.printStackTrace();
					break;
				}
				try {
					receiveData(is, os);
				} catch (IOException e1) {
					e1.printStackTrace();
					break;
				}

			}
		}
	};
}
