/*
 * Talks to a device over the stream pair passed to a callback that the constructor registers with
 * BaseBluetooth. The callback writes an 8-byte query frame and reads an 8-byte reply; if that
 * reply starts with 0x5f 0x07, it writes a 9-byte connect frame and reads exactly 38 bytes. When
 * byte 7 of that reply is 0x0c, parseData decodes nine values from 2-byte fields into a HashMap
 * for the listener, and a 10-byte end frame is then sent. Any failed write or incomplete read up
 * to that point abandons the exchange. Every outgoing frame ends in an XOR checksum from setXOR.
 */
package com.vellanex.Ucare.bluetooth2;

import android.content.Context;

import com.vellanex.Ucare.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class U102Bluetooth {
	final String TAG = "U102Bluetooth";

	/**
	 * U102B 蓝牙回调接口
	 */
	private OnListenU102BluetoothData mOnListenU102BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;

	/**
	 * @param bluetooth
	 *            base对象
	 * @param data
	 *            U102B 蓝牙回调数据接口
	 */
	public U102Bluetooth(Context context,BaseBluetooth bluetooth,
			OnListenU102BluetoothData data) {
		mOnListenU102BBluetoothData = data;
		mBaseBluetooth = bluetooth;
		// The callback field is initialized before the constructor body runs, so it is non-null
		// here.
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		/**
		 * @param is
		 *            输入流
		 * @param os
		 *            输出流
		 */
		@Override
		public void receive(InputStream is, OutputStream os) {

			// 查询设备
			byte[] searchBuffer = new byte[8];
			searchBuffer[0] = 0x4f;
			searchBuffer[1] = (byte) 0xff;
			searchBuffer[2] = (byte) 0xff;
			searchBuffer[3] = (byte) 0xff;
			searchBuffer[4] = 0x02;
			searchBuffer[5] = (byte) 0xff;
			searchBuffer[6] = (byte) 0xff;

			// Byte 7 becomes the XOR of bytes 0 to 6, which is 0xb2 for this frame.
			setXOR(searchBuffer, searchBuffer.length - 1);

			try {
				os.write(searchBuffer);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// 接收查询设备返回数据
			byte[] buffer = new byte[8];
			// receiveData is true only when all 8 bytes arrived, so a short reply ends the
			// exchange here.
			if (!receiveData(is, buffer, 0, buffer.length)) {
				return;
			}
			if (0x5f == buffer[0] && 0x07 == buffer[1]) {

				// 连接设备
				byte[] connectBuffer = new byte[9];
				connectBuffer[0] = 0x5f;
				connectBuffer[1] = (byte) 0xff;
				connectBuffer[2] = (byte) 0xff;
				connectBuffer[3] = (byte) 0xff;
				connectBuffer[4] = 0x03;
				connectBuffer[5] = (byte) 0xff;
				connectBuffer[6] = (byte) 0xff;
				connectBuffer[7] = (byte) 0xfe;

				// The checksum in byte 8 comes to 0x5d for this frame.
				setXOR(connectBuffer, connectBuffer.length - 1);

				try {
					os.write(connectBuffer);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				// 接收数据返回体
				byte[] dataBuffer = new byte[38];
				// All 38 bytes are required, because parseData reads fields up to index 36.
				if (!receiveData(is, dataBuffer, 0, dataBuffer.length)) {
					return;
				}
				String buffString = "";
				for (int i = 0; i < dataBuffer.length; i++) {
					buffString += String.format(",0x%02x", dataBuffer[i]);

				}

				// If byte 7 is anything else, nothing is parsed and no end frame is sent.
				if (0xc == dataBuffer[7]) {
					parseData(dataBuffer, dataBuffer.length);

					// 发送回复包(结束包)
					byte[] endBuffer = new byte[10];
					endBuffer[0] = 0x5f;
					endBuffer[1] = 0x0c;
					endBuffer[4] = 0x04;
					endBuffer[6] = 0x01;
					endBuffer[7] = (byte) 0xff;
					// The checksum in byte 9 is 0x5f ^ 0x0c ^ 0x04 ^ 0x01 ^ 0xff, which is 0xa9.
					setXOR(endBuffer, endBuffer.length - 1);
					try {
						// The end frame goes out only after the listener has run inside parseData;
						// a failed write here is just logged.
						os.write(endBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};


	/**
	 * 解析尿检数据
	 * 
	 * @param buffer
	 * @param length
	 */
	private void parseData(byte[] buffer, int length) {
		// Fields are 2 bytes each: sg at 15, ph at 17, pro at 19, glu at 21 and ket at 23; 25 is
		// skipped; ubg is at 27; 29 is skipped; then leu at 31, bld at 33 and vc at 35.
		int index = 15;// 数据的起始位置

		// Bytes 0x03 0xf5 give 1013, which becomes 1.013.
		float fSg = (float) getInt(buffer, index) / 1000;// 获取SG

		index = index + 2;// 偏移2字节获得下一个数据

		// Bytes 0x06 0x80 give 1664, and 1664 / 256 is 6.5.
		float fPh = (float) getInt(buffer, index) / 256;// 获取PH

		index = index + 2;// 偏移2字节获得下一个数据

		float fPro = getPro(buffer, index);// 获取蛋白质

		index = index + 2;// 偏移2字节获得下一个数据

		float glu = getGlu(buffer, index);// 获取GLU

		index = index + 2;// 偏移2字节获得下一个数据

		float fket = getKet(buffer, index);// 获取酮体

		// Two steps skip the 2-byte field at offset 25.
		index += 2;// 偏移2字节
		index += 2;// 再偏移2字节获得下一个数据

		float ubg = getUbg(buffer, index);// 获取ubg

		// Likewise skips the field at offset 29.
		index += 2;// 偏移2字节
		index += 2;// 再偏移2字节获得下一个数据

		float fLeu = getLeu(buffer, index);// 获取leu

		index = index + 2;// 偏移2字节获得下一个数据

		float fbld = getBld(buffer, index);// 获取血液隐血

		index = index + 2;// 偏移2字节获得下一个数据

		float vc = getVC(buffer, index);// 获取Vc

		// 保存所有数据
		HashMap<String, Float> map = new HashMap<String, Float>();
		map.put("sg", fSg);
		map.put("ph", fPh);
		map.put("pro", fPro);
		map.put("glu", glu);
		map.put("ket", fket);
		map.put("ubg", ubg);
		map.put("leu", fLeu);
		map.put("bld", fbld);
		map.put("vc", vc);
		// A null listener simply drops the decoded values.
		if (null != mOnListenU102BBluetoothData) {
			mOnListenU102BBluetoothData.onData(map);
		}

	}

	/**
	 * 获取字符串
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getString(byte[] buffer, int index) {
		String strData;

		// 获取文字信息加+或-
		if (buffer[index + 1] == 0x2D) {
			strData = buffer[index] + "-";
		} else {
			strData = buffer[index] + "+";
		}

		// 获取文字信息
		if ("1-".equals(strData)) {
			strData = "阴性";
		} else if ("1+".equals(strData)) {
			strData = "阳性";
		} else if ("0+".equals(strData)) {
			strData = "弱阳";
		} else if ("0-".equals(strData)) {
			strData = "若阴";
		}
		return strData;

	}

	/**
	 * 获取GLU
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getGlu(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// A second byte of 0x2D gives 0; otherwise levels 0 to 4 select a value. Any other level,
		// including a negative one from a signed byte such as 0x80, leaves 0.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 5f;
			} else if (count == 1) {
				f = 15f;
			} else if (count == 2) {
				f = 30.0f;
			} else if (count == 3) {
				f = 60.0f;
			} else if (count == 4) {
				f = 110.0f;
			}
		}

		return f;
	}

	/**
	 * 获取蛋白质
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getPro(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// Uses the same scheme as getGlu, mapping levels 0 to 4 onto the values 10 to 2000.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 10.0f;
			} else if (count == 1) {
				f = 30.0f;
			} else if (count == 2) {
				f = 100.0f;
			} else if (count == 3) {
				f = 300.0f;
			} else if (count == 4) {
				f = 2000.0f;
			}
		}

		return f;
	}

	/**
	 * 获取酮体
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getKet(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// Uses the same scheme as getGlu, mapping levels 0 to 4 onto the values 5 to 160.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 5f;
			} else if (count == 1) {
				f = 15.0f;
			} else if (count == 2) {
				f = 40.0f;
			} else if (count == 3) {
				f = 80.0f;
			} else if (count == 4) {
				f = 160.0f;
			}
		}

		return f;
	}

	/**
	 * 获取ubg
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getUbg(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		if (buffer[index + 1] == 0x2D) {
			// Unlike the other getters, a second byte of 0x2D gives 3.2 here, and any level above
			// 3 or below 0 falls through to 160.
			f = 3.2f;
		} else {
			if (count == 0) {
				f = 16f;
			} else if (count == 1) {
				f = 32f;
			} else if (count == 2) {
				f = 64.0f;
			} else if (count == 3) {
				f = 128.0f;
			} else {
				f = 160.0f;
			}
		}

		return f;
	}

	/**
	 * 获取leu
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getLeu(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// Any level that is not 0, 1 or 2 falls through to 500, so out-of-range bytes still
		// produce a value.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 15f;
			} else if (count == 1) {
				f = 70f;
			} else if (count == 2) {
				f = 125.0f;
			} else {
				f = 500.0f;
			}
		}

		return f;
	}

	/**
	 * 获取血液隐血
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getBld(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// Any level that is not 0, 1 or 2 falls through to 200.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 10f;
			} else if (count == 1) {
				f = 25f;
			} else if (count == 2) {
				f = 80.0f;
			} else {
				f = 200.0f;
			}
		}

		return f;
	}

	/**
	 * 获取Vc
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private float getVC(byte[] buffer, int index) {
		float f = 0;
		int count = buffer[index];
		// Any level that is not 0, 1 or 2 falls through to 5.6.
		if (buffer[index + 1] == 0x2D) {
			f = 0;
		} else {
			if (count == 0) {
				f = 0.6f;
			} else if (count == 1) {
				f = 1.4f;
			} else if (count == 2) {
				f = 2.8f;
			} else {
				f = 5.6f;
			}
		}

		return f;
	}

	/**
	 * 获取PH 和获取SG
	 * 
	 * @param buffer
	 * @param index
	 * @return
	 */
	private int getInt(byte[] buffer, int index) {
		int l, h;

		// Reads the pair big-endian, taking byte index as the high byte; 0x01 0x00 gives 256.
		l = buffer[index + 1] & 0x00ff;
		h = buffer[index] & 0x00ff;
		h <<= 8;

		return (l + h);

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
			// The XOR of data[0] to data[length - 1] lands in data[length], so length must be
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
	 * @return true 接收数据成功
	 */
	private boolean receiveData(InputStream is, byte[] buffer, int offset,
			int len) {

		try {
			// Both len and offset move on after each read, so the bounds check is re-applied to
			// what is still owed. A read of 0 bytes loops again, while end of stream or an
			// IOException stops the loop.
			while (len > 0 && offset >= 0 && len <= buffer.length) {
				int readlen = is.read(buffer, offset, len);
				if (readlen < 0) {
					break;
				}
				offset = offset + readlen;
				len = len - readlen;
				if (len > 0) {
					continue;
				}
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// For len 38 filled by reads of 20 and then 18 bytes, len ends at 0 and true is returned.
		return len <= 0 ? true : false;
	}

	/**
	 * U102B蓝牙回调接口
	 * 
	 */
	public interface OnListenU102BluetoothData {
		/**
		 * @param map
		 *            U102数据集合
		 */
		void onData(HashMap<String, Float> map);
	}
}
