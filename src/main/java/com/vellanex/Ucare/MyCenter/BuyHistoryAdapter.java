/*
 * Renders purchase-history orders as list rows. A caller hands a list to addData, getCount sizes
 * the list from it, and getView inflates or recycles a row whose tag holds a ViewHolder, then
 * fills that row from the order at its position. Orders with servicestatus 1 show an unpaid state
 * and a pay button that opens SelectPaymentMethodsActivity with the order's price, service name
 * and id. Status 2 hides the button and shows the end and payment dates. Dates are formatted by
 * HealthDateUtils.getStringDateShort from each Date's millisecond value, and null dates show as
 * empty text.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class BuyHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WsObject.WsBuyHistoryThree> mlist;
	/**
	 * Holds the order of the row most recently bound by getView; each call overwrites it, so the
	 * click listener reads its order from mlist by position instead.
	 */
	private WsObject.WsBuyHistoryThree three;
	private Context mContext;

	/**
	 * Replaces the backing list with the given one after emptying any previous list; the view only
	 * redraws after the caller calls notifyDataSetChanged.
	 */
	public void addData(List<WsObject.WsBuyHistoryThree> list) {
		if (mlist != null) {
			mlist.clear();
		}
		mlist = list;
	}

	/**
	 * The context is kept both for inflating rows and for starting the payment activity from a
	 * row's button.
	 */
	public BuyHistoryAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		mContext = c;
	}

	// 要更新适配器中的信息就更新这里的list并且掉接口mAdapter.notifyDataSetChanged();
	@Override
	public int getCount() {
		// A null list, before any addData call, yields zero rows, so getView is not asked for any
		// position.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the anonymous click listener can read the position it was
		// bound for.
		final int itemPosition = position;
		ViewHolder holder = null;
		// A row without a tag is treated as fresh and inflated, so every row past this branch
		// carries a ViewHolder, and recycled rows skip the findViewById lookups.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(
					R.layout.activity_buy_history_item, null);
			holder = new ViewHolder();

			holder.ly_service_date = (LinearLayout) convertView
					.findViewById(R.id.ly_service_date);

			holder.tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			holder.tv_creation_date = (TextView) convertView
					.findViewById(R.id.tv_creation_date);
			holder.tv_your_health_service = (TextView) convertView
					.findViewById(R.id.tv_your_health_service);
			holder.tv_serviec_cyc = (TextView) convertView
					.findViewById(R.id.tv_serviec_cyc);
			holder.tv_service_state = (TextView) convertView
					.findViewById(R.id.tv_service_state);
			holder.tv_order_status = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			holder.tv_service_end_date = (TextView) convertView
					.findViewById(R.id.tv_service_end_date);
			holder.to_pay = (Button) convertView.findViewById(R.id.to_pay);
			holder.tv_pay_date = (TextView) convertView
					.findViewById(R.id.tv_pay_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/*
		 * 设置属性
		 */
		three = mlist.get(position);
		holder.tv_order_number.setText("订单号：" + three.orderid);
		// A null creation date prints as an empty string instead of calling getTime.
		String mfounddate = three.founddate == null ? ""
				: HealthDateUtils.getStringDateShort(three.founddate.getTime());
		holder.tv_creation_date.setText("创建日期：" + mfounddate);

		holder.tv_your_health_service.setText("您购买的健康服务：" + three.buyservice);
		holder.tv_serviec_cyc.setText("您购买的服务周期：" + three.servicecyc
				+ "次");
		if (three.servicestatus == 1) {
			holder.tv_service_state.setText("服务状态：未开通");
			holder.tv_order_status.setText("订单状态：未付费");
			holder.to_pay.setVisibility(View.VISIBLE);
			holder.ly_service_date.setVisibility(View.GONE);
			// The listener looks the order up again at click time rather than capturing three,
			// which later getView calls overwrite; the price goes out as a string, e.g. a
			// dealPrice of 30 becomes "30".
			holder.to_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WsObject.WsBuyHistoryThree wsBuyHistoryThree = mlist
							.get(itemPosition);
					Intent i = new Intent(mContext,
							SelectPaymentMethodsActivity.class);
					i.putExtra("rmb",
							wsBuyHistoryThree.dealPrice + "");
					i.putExtra("goosname", wsBuyHistoryThree.buyservice);
					i.putExtra("orderid", wsBuyHistoryThree.orderid);
					mContext.startActivity(i);

				}
			});
		} else if (three.servicestatus == 2) {
			holder.tv_service_state.setText("服务状态：已开通");
			holder.tv_order_status.setText("订单状态：已付费");
			holder.to_pay.setVisibility(View.GONE);
			holder.ly_service_date.setVisibility(View.VISIBLE);
			String menddate = three.enddate == null ? ""
					: HealthDateUtils.getStringDateShort(three.enddate.getTime());
			holder.tv_service_end_date.setText("服务结束日期:" + menddate);
			String mpaymentdate = three.paymentdate == null ? ""
					: HealthDateUtils
							.getStringDateShort(three.paymentdate.getTime());
			holder.tv_pay_date.setText("付款日期：" + mpaymentdate);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag.
	 */
	private class ViewHolder {
		public LinearLayout ly_service_date;
		public TextView tv_order_number;
		public TextView tv_creation_date;
		public TextView tv_your_health_service;
		public TextView tv_serviec_cyc;
		public TextView tv_service_state;
		public TextView tv_order_status;
		public TextView tv_service_end_date;
		public TextView to_pay;
		public TextView tv_pay_date;
	}

}
