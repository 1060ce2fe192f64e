/*
 * Reads the order's id, goods name and amount from the starting intent, shows them, and waits for
 * a tap on zhifubao. The boolean returned by PaymentStandIn.pay decides which of two requests is
 * sent. Each request has its own handler. Every outcome of either request, success or failure,
 * shows a toast and closes the screen.
 */
package com.vellanex.Ucare.MyCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.SubmitGoodsinfo;
import com.vellanex.Ucare.protocal.api.core.member.Submitpayinfoselcet;

import billing.PaymentStandIn;

/**
 * Pays an order: shows the goods name and amount; zhifubao pays through the payment service. A
 * paid order is submitted (SubmitGoodsinfo), an unpaid one reported with paymentstatus 0
 * (Submitpayinfoselcet); then the screen closes.
 */
public class SelectPaymentMethodsActivity extends BaseActivity {
	/** paymentstatus sent for an order that was not paid. */
	private static final int PAYMENT_UNPAID = 0;
	private String rmb;
	private String goosname;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment_methods);
		// The three extras are read only once here. The payment call and both requests reuse them
		// unchanged.
		rmb = getIntent().getStringExtra("rmb");
		goosname = getIntent().getStringExtra("goosname");
		orderid = getIntent().getStringExtra("orderid");
		((TextView) findViewById(R.id.tv_goods_name)).setText(goosname);
		((TextView) findViewById(R.id.tv_rmb)).setText(rmb);
		findViewById(R.id.zhifubao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PaymentStandIn.pay(orderid, goosname, rmb)) {
					// The archive id is read from TokenMaintainer at the moment of the tap, not
					// when the screen is created.
					SubmitGoodsinfo.send(TokenMaintainer.getArchiveId(), orderid,
							new SubmitGoodsinfo.Request(), mPaidHandler);
				} else {
					Submitpayinfoselcet.send(TokenMaintainer.getArchiveId(), PAYMENT_UNPAID, orderid,
							new Submitpayinfoselcet.Request(), mUnpaidHandler);
				}
			}
		});
	}

	/**
	 * This field is initialised when the activity is constructed, before onCreate runs, so the
	 * click listener always finds both handlers set.
	 */
	private ProtocalScheduler.Handler<SubmitGoodsinfo.Response> mPaidHandler = new ProtocalScheduler.Handler<SubmitGoodsinfo.Response>() {
		@Override
		protected void onSuccess(SubmitGoodsinfo.Response response) {
			// Result code 1 is accepted; otherwise the server's message is shown.
			Toast.makeText(SelectPaymentMethodsActivity.this,
					response.Result.code == 1 ? "支付成功" : response.Result.msg, Toast.LENGTH_SHORT).show();
			// The screen closes whatever the result code is, so it never stays open after the
			// server has answered.
			finish();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			showToast(response, SelectPaymentMethodsActivity.this);
			finish();
		}
	};

	private ProtocalScheduler.Handler<Submitpayinfoselcet.Response> mUnpaidHandler = new ProtocalScheduler.Handler<Submitpayinfoselcet.Response>() {
		@Override
		protected void onSuccess(Submitpayinfoselcet.Response response) {
			// The same text is shown whatever the response carries, because this path only reports
			// that the order was left unpaid.
			Toast.makeText(SelectPaymentMethodsActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			showToast(response, SelectPaymentMethodsActivity.this);
			finish();
		}
	};

	@Override
	protected void leftBtnClicked() {
		finish();
	}

	/**
	 * This is empty, so the right header button, if the layout has one, does nothing on this
	 * screen.
	 */
	@Override
	protected void rightBtnClicked() {
	}
}
