/*
 * Implements a file-backed queue of measurements. addMeasurement rewrites the file with one more
 * line appended, and getMeasurement parses the complete lines into WsHealthSignData records.
 * uploadMeasurementToServer sends that array with data.send and trims the file by the recorded
 * byte count on success. The callback is a static field, so a second upload started before the
 * first finishes replaces the callback the first will notify.
 */
package com.vellanex.Ucare.Data;

import android.util.Log;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Queues measurements in a local text file, one ';'-separated line each. The whole file is
 * uploaded in one request, and the uploaded lines are removed only on success.
 */
public class UploadMeasurment {
	
	public interface UploadMeasurementCallBack{
		void uploadResult(boolean result);
	}
	private static UploadMeasurementCallBack mCallback = null; 
	
	private final static String APP_MEASUREMENT = "mymeasurement.txt";
	static final String TAG = "UploadMeasurement";
	private static String strP = ";";

	/**
	 * Reads the whole file, then rewrites it with the new line after the old bytes. A null
	 * argument is written as "null", and a ';' or newline inside a value shifts the fields when
	 * the line is read back.
	 */
	public static void addMeasurement(String strDevice, String strSigncode,
			String strValue, String strValues,String mStringName,String strDate) {
		String strFile = MyUntilData.getFilePath(APP_MEASUREMENT);
		if (strFile == null) return;
		File file = new File(strFile);
		byte[] tmp = null;
		try {
			if(file.exists()){
				FileInputStream is = new FileInputStream(file);
				// available() serves as the file length here. When it is 0, nothing is read and
				// only the new line is written.
				if(is.available() > 0){
					tmp = new byte[is.available()];
					is.read(tmp);
				}
				is.close();
			}
			FileOutputStream os = new FileOutputStream(file);
			BufferedOutputStream osBuffer = new BufferedOutputStream(os);
			if(tmp!=null){
				osBuffer.write(tmp);
			}
			String line = "";
			// signcode;device;date;value;values;name\n
			line += strSigncode + strP + strDevice + strP + strDate
					+ strP + strValue + strP + strValues + strP+ mStringName + "\n";
			try {
				osBuffer.write(line.getBytes());
				osBuffer.flush();
				osBuffer.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	}

	private static WsObject.WsHealthSignData[] getMeasurement() {
		WsObject.WsHealthSignData[] signDataList = null;
		String strFile = MyUntilData.getFilePath(APP_MEASUREMENT);
		if (strFile == null) return null;
		File file = new File(strFile);
		if (!file.exists())
			return null;
		try {
			FileInputStream is = new FileInputStream(file);
			try {
				// The ten spare bytes stay zero, so the text ends with NUL characters after the
				// last newline, and split yields one extra piece that the length - 1 below drops.
				// For "a\nb\n" (4 bytes) the buffer is 14 bytes, split gives three pieces, and two
				// records are built.
				byte[] tmp = new byte[is.available() + 10];
				is.read(tmp);
				is.close();
				String strAll = new String(tmp);
				String[] entries = strAll.split("\n");
				if(entries == null || entries.length == 0){
					return null;
				}
				// For an existing empty file this is a zero-length array, not null.
				signDataList = new WsObject.WsHealthSignData[entries.length - 1];

				for (int i = 0; i < (entries.length - 1); i++) {

					// Parsing stops at the first empty line, leaving that slot and all later ones
					// null.
					if (entries[i] == null || entries[i].length() == 0) {
						break;
					}

					// A line with fewer than three fields throws ArrayIndexOutOfBoundsException,
					// and the handlers below catch only I/O exceptions.
					String[] fields = entries[i].split(strP);
					WsObject.WsHealthSignData signData = new WsObject.WsHealthSignData();
					signData.signcode = fields[0];
					signData.deviceidentifier = fields[1];
					if(fields.length > 5){
						signData.signname = fields[5];
					}
					try {
						// An unparsable date is printed and leaves addtime null instead of
						// dropping the record.
						signData.addtime = MyUntilData.getDateFormat().parse(
								fields[2]);
					} catch (ParseException e) {
						e.printStackTrace();
						signData.addtime = null;
					}
					// "first" and "second" carry a series in fields[4] and no numeric value. Every
					// other code needs fields[3] to parse as a double. The interval is set only for
					// device identifiers containing the two listed models.
					if (signData.signcode.equals("first"))
						;
					else if (signData.signcode.equals("second"))
						;
					else {
						signData.value = Double.valueOf(fields[3]);
					}
					if (signData.signcode.equals("first")
							|| signData.signcode.equals("second")) {
						signData.values = fields[4];
						if (signData.deviceidentifier.contains("FT-E100")) {
							signData.interval = 12.5;
						} else if (signData.deviceidentifier.contains("HC-201B")) {
							signData.interval = 4.0;
						}
					}
					signDataList[i] = signData;
				}
				return signDataList;
			} catch (IOException e) {
				e.printStackTrace();
				signDataList = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			signDataList = null;
		}
		return signDataList;
	}
	
	/**
	 * Returns true whenever the file exists and can be read, even when it is empty, because
	 * getMeasurement then returns a zero-length array rather than null.
	 */
	public static boolean hasMeasurement(){
		WsObject.WsHealthSignData[] signData = getMeasurement();
		
		if(signData == null){
			return false;
		}
		
		return true;
	}

	/**
	 * Returns false if nothing could be read, and true once the request is handed to data.send.
	 * The upload outcome arrives only through the callback.
	 */
	public static boolean uploadMeasurementToServer(final UploadMeasurementCallBack callback) {
		WsObject.WsHealthSignData[] signData = getMeasurement();
		
		if(signData == null){
			return false;
		}
		mCallback = callback;
		// lines queued while the request is under way follow these bytes, and stay queued
		final long sent = new File(MyUntilData.getFilePath(APP_MEASUREMENT)).length();
		ProtocalScheduler.Handler<data.Response> handler = new ProtocalScheduler.Handler<data.Response>() {
			@Override
			protected void onSuccess(data.Response response) {
				Log.e(TAG, "on success uploadMeasurementToServer");
				if(mCallback != null){
					mCallback.uploadResult(true);
				}
				// The sent lines are removed only on success. On failure they stay, so the next
				// call resends every queued line.
				String strFile = MyUntilData.getFilePath(APP_MEASUREMENT);
				File file = new File(strFile);
				// If lines were appended after sending, only the bytes past sent are kept. For
				// sent = 120 and a 150-byte file, the last 30 bytes are rewritten as the new file.
				// Otherwise the file is deleted.
				if(file.length() > sent){
					try {
						byte[] tmp = new byte[(int) file.length()];
						FileInputStream is = new FileInputStream(file);
						is.read(tmp);
						is.close();
						FileOutputStream os = new FileOutputStream(file);
						os.write(tmp, (int) sent, tmp.length - (int) sent);
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if(file.exists()){
					file.delete();
				}
			}
			@Override
			protected void onFailed(WsObject.WsResult response) {
				Log.e(TAG, "on failed "+response.msg);
				if(mCallback != null){
					mCallback.uploadResult(false);
				}
			}
		};
		data.Request p = new data.Request();
		// The array may hold null slots when parsing stopped at an empty line.
		p.LIST.HealthSignData = signData;
		data.send(TokenMaintainer.getArchiveId(), p, handler);
		
		return true;
	}
	
	

}
