/*
 * Shows one tip's page in a WebView and lets the user favorite or unfavorite it with the right
 * title button. id and type come from intent extras that default to 0. type 0 means not favorited
 * and 1 means favorited; it picks both the button label and whether like or unlike is sent. After
 * a successful change the handlers flip type and call init again to relabel the button.
 */
package com.vellanex.Ucare.Hint;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.like;
import com.vellanex.Ucare.protocal.api.core.tip.unlike;

public class InfoActivity extends BaseActivity {

	private Context context = this;
	private WebView web_view;
	private ProgressBar progressBar;
	private int id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		init();
		loding();
	}

	private void loding() {
		web_view = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Example: id 42 with archive id 7 gives server_url followed by
		// /member/tip/apptipshow/42/7.do.
		String base = getString(R.string.server_url) + "/member/tip/apptipshow/";
		String url = base + id + "/" + TokenMaintainer.getArchiveId() + ".do";
		web_view.loadUrl(url);
		// The progress bar shows while a page loads and is hidden again when the page finishes or
		// an error arrives.
		web_view.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	private void init() {
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText(R.string.btn_favorite);

		Button btn_right = (Button) findViewById(R.id.btn_right);
		// type is read at click time, so the listener follows the latest value set by the
		// handlers; any other type sends nothing.
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					like.send(TokenMaintainer.getArchiveId(), id,
							new like.Request(), likeHandler);
				} else {
					if (type == 1) {
						unlike.send(TokenMaintainer.getArchiveId(), id,
								new unlike.Request(), unlikeHandler);
					}
				}
			}
		});
		if (type == 1) {
			btn_right.setText(R.string.btn_hate_hint);
		} else {
			if (type == 0) {
				btn_right.setText(R.string.btn_favorite_hint);
			}
		}
	}

	ProtocalScheduler.Handler<like.Response> likeHandler = new ProtocalScheduler.Handler<like.Response>() {

		@Override
		protected void onSuccess(like.Response response) {
			// type must change before init so that the button shows the unfavorite label and the
			// next click sends unlike.
			type = 1;
			Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			init();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
		}
	};
	ProtocalScheduler.Handler<unlike.Response> unlikeHandler = new ProtocalScheduler.Handler<unlike.Response>() {

		@Override
		protected void onSuccess(unlike.Response response) {
			// Only Result.code 1 counts as success and sets type back to 0; code 0 shows a busy
			// message, and any other code does nothing.
			if (response.Result.code == 1) {
				type = 0;
				init();
				Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				if (response.Result.code == 0) {
					Toast.makeText(context, "网络繁忙请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void leftBtnClicked() {
		this.finish();
	}

	/**
	 * btn_right is handled by the listener set in init, and this hook does nothing.
	 */
	@Override
	protected void rightBtnClicked() {

	}
}
