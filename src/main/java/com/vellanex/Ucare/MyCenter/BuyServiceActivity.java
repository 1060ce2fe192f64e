/*
 * Builds a purchase order for one health-service offering passed in the intent as
 * wsHealthServiceTwo. init adds a checkbox and per-use price row for each entry in its
 * buyoptionslist and records checked entries by index in selectlist. It keeps the total in tv_rmb
 * as the count times the summed per-use prices of the checked options, updated both when the count
 * text changes and when a box is toggled. Submitting validates the selection, count and total,
 * fills a SubmitBuyServiceInfoActivity request and sends it with mHandler; result code 1 opens
 * SelectPaymentMethodsActivity with the order id, goods name and shown total.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.SubmitBuyServiceInfoActivity;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.ArrayList;
import java.util.List;

/* 购买服务 */
public class BuyServiceActivity extends BaseActivity {
	/**
	 * Refers to this activity; the toasts and the payment intent in the listeners and in mHandler
	 * use it.
	 */
	private Context mcontext=this;
	private TextView tv_goods_name;
	private ImageView im_organization_logo;
	private TextView tv_organization_name;
	private RatingBar score;
	private EditText et_date;
	private EditText et_invoice_info;
	private EditText ed_mailing_address;
	private EditText et_details;
	private TextView tv_rmb;
	private LinearLayout ly_content;
	/**
	 * The offering being bought, read from the intent extra; init and mHandler both dereference
	 * it.
	 */
	private WsObject.WsHealthServiceTwo wsHealthServiceTwo;
	/**
	 * Reused on every submit: cleared and refilled with one entry per checked option, then
	 * attached to the request.
	 */
	public List<WsObject.WsBuyServiceone> list = new ArrayList<WsObject.WsBuyServiceone>();
	/**
	 * Indices into wsHealthServiceTwo.buyoptionslist of the currently checked options, in the
	 * order they were checked.
	 */
	public List<Integer> selectlist = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_service);
		// Must be read before init, which builds the option rows and the header from this object.
		wsHealthServiceTwo = (WsObject.WsHealthServiceTwo) getIntent()
				.getSerializableExtra("wsHealthServiceTwo");
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.center_text)).setText(R.string.buyservice);
		findViewById(R.id.VIEW).setVisibility(View.VISIBLE);
		ly_content = (LinearLayout) findViewById(R.id.ly_content);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		im_organization_logo = (ImageView) findViewById(R.id.im_organization_logo);
		tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
		score = (RatingBar) findViewById(R.id.score);

		et_date = (EditText) findViewById(R.id.et_date);
		et_invoice_info = (EditText) findViewById(R.id.et_invoice_info);
		ed_mailing_address = (EditText) findViewById(R.id.ed_mailing_address);
		et_details = (EditText) findViewById(R.id.et_details);
		tv_rmb = (TextView) findViewById(R.id.tv_rmb);
		et_date.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the total from scratch: for a count of 3 and checked options priced
				// 20 and 30, the sum is 50 and the total shown is 150; an empty field shows 0.
				String countText = s.toString().trim();
				int AllUnitPrice = 0;
				if (!countText.equals("")) {
					int count = Integer.parseInt(countText);
					for (int x = 0; x < selectlist.size(); x++) {
						Integer position = selectlist.get(x);
						WsObject.WsHealthServicethree wsHealthServicethree = wsHealthServiceTwo.buyoptionslist
								.get(position);
						Integer priceofmonth = wsHealthServicethree.priceofmonth;
						AllUnitPrice += priceofmonth.intValue();

					}
					int Money = count * AllUnitPrice;
					tv_rmb.setText(Money + "");
				} else {
					tv_rmb.setText("" + 0);
				}
			}
		});

		// 根据服务列表，动态添加控件
		for (int i = 0; i < wsHealthServiceTwo.buyoptionslist.size(); i++) {
			// Final copy of the loop index, so each checkbox listener knows which option it
			// belongs to.
			final Integer select=i;
			final WsObject.WsHealthServicethree wsHealthServicethree = wsHealthServiceTwo.buyoptionslist
					.get(i);
			LinearLayout linearbutton = new LinearLayout(this);
			// 垂直居中
			linearbutton.setGravity(Gravity.CENTER_VERTICAL);
			// A top padding of 15 pixels separates consecutive option rows.
			linearbutton.setPadding(0, 15, 0, 0);

			CheckBox cb = new CheckBox(this);
			cb.setTextColor(getResources().getColor(R.color.black_two));
			cb.setText(wsHealthServicethree.name + ":");
			cb.setTextSize(14);
			// Adjusts the shown total step by step instead of recomputing it: with a count of 3,
			// checking an option priced 20 adds 60 and unchecking it subtracts 60. With an empty
			// count only selectlist changes, and a later count entry recomputes the total from
			// selectlist.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (buttonView instanceof CheckBox) {
						if (isChecked) {
							String present_num=et_date.getText().toString().trim();
							String present_Price=tv_rmb.getText().toString().trim();
							if (!present_num.equals("")) {
								int date_num=Integer.parseInt(present_num);
								int  Price=Integer.parseInt(present_Price);
								int Money=Price+wsHealthServicethree.priceofmonth*date_num;
								tv_rmb.setText(Money+"");
							}
							//add添加的是索引值
							selectlist.add(select);
						} else {
							String present_num=et_date.getText().toString().trim();
							String present_Price=tv_rmb.getText().toString().trim();
							if (!present_num.equals("")) {	
								int date_num=Integer.parseInt(present_num);
								int  Price=Integer.parseInt(present_Price);
								int Money=Price-wsHealthServicethree.priceofmonth*date_num;
								tv_rmb.setText(Money+"");
							}
							//select 是 Integer，remove 按值删除该索引
							selectlist.remove(select);
						}
					}
				}
			});
			/* 设置 button 和 padding */
			cb.setButtonDrawable(R.drawable.checkbox_selector);
			// Left and right padding come from dimension resources, already converted to pixels.
			cb.setPadding(getResources().getDimensionPixelSize(
					R.dimen.checkbox_padding_left), 0,
					getResources().getDimensionPixelSize(
							R.dimen.checkbox_padding_right), 0);

			TextView priceofmonth = new TextView(this);
			priceofmonth.setTextSize(14);
			priceofmonth.setText(wsHealthServicethree.priceofmonth + "元/次");
			priceofmonth.setTextColor(getResources().getColor(R.color.black_two));

			linearbutton.addView(cb);
			linearbutton.addView(priceofmonth);

			// Each option row holds its checkbox followed by its per-use price.
			ly_content.addView(linearbutton);
		}
		tv_goods_name.setText(wsHealthServiceTwo.goodsname);
		// 加载服务商图标
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns a shared instance, which is initialised with default
		// settings before it loads the provider logo from logourl.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(wsHealthServiceTwo.logourl,
				im_organization_logo);

		tv_organization_name.setText(wsHealthServiceTwo.organizationname);
		score.setRating((float) wsHealthServiceTwo.orgscore);
		score.setIsIndicator(true);// 不可操作

		// 提交订单
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitBuyServiceInfoActivity.Request request = new SubmitBuyServiceInfoActivity.Request();
				String invoice_info = et_invoice_info.getText().toString()
						.trim();
				String mailing_address = ed_mailing_address.getText()
						.toString().trim();
				String details = et_details.getText().toString().trim();
				String date = et_date.getText().toString().trim();
				// Checks run in order: at least one option, a non-empty count, a count of at least
				// 1, then later a total of at least 1; each failure shows a toast and sends
				// nothing.
				if (selectlist.size()<1) {
					Toast.makeText(mcontext, "请选择要购买的服务", Toast.LENGTH_SHORT).show();
					return;
				}
				if (date.equals("")||date==null) {
					Toast.makeText(mcontext, "购买次数不能小于1次", Toast.LENGTH_SHORT).show();
					return;
				}
				int cycle = Integer.parseInt(date);
				if (cycle < 1) {
					Toast.makeText(mcontext, "购买次数不能小于1次", Toast.LENGTH_SHORT).show();
					return;
				}
				request.Buyservice.cycle = cycle;
				// Cleared so a repeated submit does not carry the previous selection; buylist
				// refers to this same list object.
				list.clear();
				for (int x = 0; x < selectlist.size(); x++) {
					Integer position = selectlist.get(x);
					WsObject.WsHealthServicethree wsHealthServicethree = wsHealthServiceTwo.buyoptionslist
							.get(position);
					WsObject.WsBuyServiceone BuyServiceone = new WsObject.WsBuyServiceone();
					BuyServiceone.productid = wsHealthServicethree.productid;
					list.add(BuyServiceone);
					request.Buyservice.buylist = list;
				}

				request.Buyservice.invoicetitle = invoice_info;
				request.Buyservice.address = mailing_address;
				request.Buyservice.billingdetails = details;
				request.Buyservice.goodsid = wsHealthServiceTwo.goodsid;
				request.Buyservice.orgid = wsHealthServiceTwo.orgid;
				// The total is taken from tv_rmb as displayed, so it reflects both the checkbox
				// updates and the recomputations on count changes; a total below 1, e.g. from
				// options priced 0, stops submission.
				String rmb = tv_rmb.getText().toString().trim();
				int total = Integer.parseInt(rmb);
				if (total<1) {
					Toast.makeText(mcontext, "请选择服务和次数", Toast.LENGTH_SHORT).show();
					return;	
				}
				request.Buyservice.total = total;
				// Sends the request under the current archive id; the result arrives in mHandler.
				SubmitBuyServiceInfoActivity.send(TokenMaintainer.getArchiveId(),
						request, mHandler);
			}
		});
	}
	
	/**
	 * Codes 0 and 2 show the server's message, and code 1 confirms and opens payment with the
	 * returned order id and the total still shown in tv_rmb; other codes do nothing, and onFailed
	 * shows a network timeout toast.
	 */
	private ProtocalScheduler.Handler<SubmitBuyServiceInfoActivity.Response> mHandler = new ProtocalScheduler.Handler<SubmitBuyServiceInfoActivity.Response>() {
		@Override
		protected void onSuccess(SubmitBuyServiceInfoActivity.Response response) {
			if (response.Result.code == 0) {
				Toast.makeText(mcontext, response.Result.msg, Toast.LENGTH_SHORT).show();
			} else if (response.Result.code == 1) {
				Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
				String orderid=response.Result.orderid;
				String goosname=wsHealthServiceTwo.goodsname;
				String rmb=tv_rmb.getText().toString().trim();
				Intent i =new Intent(mcontext,SelectPaymentMethodsActivity.class);
				i.putExtra("rmb", rmb);
				i.putExtra("goosname", goosname);
				i.putExtra("orderid", orderid);
				startActivity(i);			
			} else if (response.Result.code == 2) {
				Toast.makeText(mcontext, response.Result.msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(mcontext, "提交失败，网络连接超时", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The title bar's left button closes this screen; the right button does nothing.
	 */
	@Override
	protected void leftBtnClicked() {
		finish();
	}

	@Override
	protected void rightBtnClicked() {
	}

	@Override
	public void onResume() {
		// Each resume logs the page with MobclickAgent and posts a page action; onPause closes the
		// MobclickAgent session.
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "BuyServiceActivity");
		VellanexAnalyze.postAction("BuyServiceActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
