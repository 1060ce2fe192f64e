/*
 * Screen for a single report from the history list. It reads the WsNewHealthReport passed as the
 * "report" extra and shows its overview as the report name. A tap on the button row starts or
 * cancels a PDF download through ReportDownloadUtils. A finished download is opened in an external
 * PDF viewer.
 */
package com.vellanex.Ucare.Report;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.ReportDownloadUtils;
import com.vellanex.Ucare.protocal.WsObject;

import java.io.File;

public class ReportDownloadActivity extends BaseActivity {
	ReportDownloadUtils reportDownload = new ReportDownloadUtils();
	private ProgressBar pb;
	private TextView tx_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_download);
		initView();
	}

	private void initView() {
		// The extra key matches the one ReportHistoryActivity uses when it starts this screen.
		final WsObject.WsNewHealthReport report = (WsObject.WsNewHealthReport) getIntent()
				.getSerializableExtra("report");
		
		((TextView) findViewById(R.id.center_text))
		.setText(R.string.health_title_detail);
		TextView tx_report_name = (TextView) findViewById(R.id.tx_report_name);
		tx_report_name.setText(report.overview);

		pb = (ProgressBar) findViewById(R.id.pb);
		tx_status = (TextView) findViewById(R.id.tx_status);
		RelativeLayout rl_button = (RelativeLayout) findViewById(R.id.rl_button);

		rl_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strStatus = tx_status.getText().toString();
				String download_review = getResources().getString(
						R.string.download_review);
				// the status text doubles as the start/cancel toggle
				if (strStatus.equals(download_review)) {
					pb.setVisibility(View.VISIBLE);
					tx_status.setText(R.string.downloading_report);
					// The file is named after the report overview plus ".pdf"; contentmd5 and
					// content are passed to the downloader unchanged.
					reportDownload.putDownload(report.overview + ".pdf",
							report.contentmd5, report.content,
							new ReportDownloadUtils.ReportDownloadUtilsListner() {

								@Override
								public void OnSuccess(String strFile) {
									pb.setVisibility(View.GONE);
									// Setting the status back to the download_review text makes
									// the next tap start a new download.
									tx_status.setText(R.string.download_review);
								Toast.makeText(ReportDownloadActivity.this, "文件下载成功",
										Toast.LENGTH_SHORT).show();

									// ACTION_VIEW with the application/pdf MIME type lets any
									// installed viewer open the saved file.
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.fromFile(new File(strFile)),
											"application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// If no app can show a PDF, startActivity throws
									// ActivityNotFoundException; it is caught and reported with a
									// toast.
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(ReportDownloadActivity.this, "没有可打开PDF的应用",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void OnFaile(String strFile) {
									pb.setVisibility(View.GONE);
									tx_status.setText(R.string.download_review);
									Toast.makeText(ReportDownloadActivity.this, "文件下载失败",
											Toast.LENGTH_SHORT).show();
								}
							});

				} else {
					// Any other status text means a download is running, so the UI is reset first
					// and then the running download is cancelled.
					pb.setVisibility(View.GONE);
					tx_status.setText(R.string.download_review);
					reportDownload.cancel();

				}
			}
		});

	}

	@Override
	protected void leftBtnClicked() {
		finish();
	}

	@Override
	protected void rightBtnClicked() {

	}

}
