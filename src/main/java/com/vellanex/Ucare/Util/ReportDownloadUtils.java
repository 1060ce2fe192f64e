/*
 * Fetches a report file into the report folder named through MyUntilData and skips the network
 * when a local copy already matches the expected MD5. Otherwise putDownload sends an asynchronous
 * GET, with the stored token and user name added as query parameters, and passes the local path to
 * the listener on success or on failure. An instance keeps only its latest request and its latest
 * listener.
 */
package com.vellanex.Ucare.Util;

import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.TokenMaintainer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

public class ReportDownloadUtils {
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private FileAsyncHttpResponseHandler mHandler = null;
	private String mStrUrl = null;
	private RequestHandle mRequest = null;
	private static String REPORT_PATH = "report";
	public ReportDownloadUtilsListner mDownloadListner;

	public interface ReportDownloadUtilsListner {
		void OnFaile(String strPath);

		void OnSuccess(String strPath);
	}

	/**
	 * Creates the report directory with a single mkdir when it is missing, and returns null if it
	 * can't be made.
	 */
	private String getFilePath(String fileName) {
		String p = MyUntilData.getFilePath(REPORT_PATH);
		File f = new File(p);
		if (!f.exists()) {
			if (!f.mkdir()) {
				return null;
			}
		}
		return p + File.separator + fileName;

	}

	/**
	 * The MD5 match ignores case; a file whose hash differs is deleted so that the download writes
	 * a fresh copy.
	 */
	private boolean isExists(String fileName, String strMd5) {

		boolean b = false;
		File f = new File(getFilePath(fileName));
		if (f.exists()) {
			String FileMd5 = MdSecurityUtil.md5sum(getFilePath(fileName));
			FileMd5 = FileMd5.toLowerCase();
			if (FileMd5.equals(strMd5.toLowerCase())) {
				b = true;
			} else {
				f.delete();
			}
		}
		return b;
	}

	public void putDownload(final String fileName, String strMd5, String strUrl,
			ReportDownloadUtilsListner ls) {
		// The handlers below read this field when they fire, so callbacks from an earlier download
		// that is still running go to the newest listener.
		mDownloadListner = ls;

		if (!isExists(fileName, strMd5)) {
			// The parameters are added after a literal "?", so strUrl is expected to carry no
			// query string of its own.
			mStrUrl = strUrl + "?token=" + TokenMaintainer.getToken()
					+ "&username=" + TokenMaintainer.getUserName();
			mHandler = new FileAsyncHttpResponseHandler(new File(
					getFilePath(fileName))) {
				@Override
				public void onSuccess(File response) {
					super.onSuccess(response);
					if (mDownloadListner != null) {
						mDownloadListner.OnSuccess(getFilePath(fileName));
					}
				}

				@Override
				public void onFailure(Throwable e, File response) {
					super.onFailure(e, response);
					if (mDownloadListner != null) {
						mDownloadListner.OnFaile(getFilePath(fileName));
					}
				}
			};

			mRequest = mClient.get(mStrUrl, mHandler);
		} else {
			if (mDownloadListner != null) {
				// On a cache hit, success is reported synchronously, before putDownload returns.
				mDownloadListner.OnSuccess(getFilePath(fileName));
			}
		}

	}

	/**
	 * Cancels the most recent download only.
	 */
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel(true);
		}
	}
}
