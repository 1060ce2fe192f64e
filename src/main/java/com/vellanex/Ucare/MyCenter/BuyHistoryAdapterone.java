/*
 * Renders purchased health-advisory services as list rows, one per item in the list handed to
 * addData. getView recycles rows through a ViewHolder stored in the row's tag and then binds the
 * item. Status 1 shows a green opened label with start and end dates, and any other status shows a
 * red not-opened label and hides both date lines. Date fields are formatted by HealthDateUtils
 * from their millisecond values, and null dates appear as empty text.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class BuyHistoryAdapterone extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WsObject.WsBuyHistoryTwo> mlist;
	private Context mContext;
	

	/**
	 * Swaps in the new list after emptying the previous one; callers must call
	 * notifyDataSetChanged for the list view to redraw.
	 */
	public void addData(List<WsObject.WsBuyHistoryTwo> list) {
		if (mlist != null) {
			mlist.clear();
		}
		mlist = list;
	}

	/**
	 * The context is kept to read the green and red colour resources while binding.
	 */
	public BuyHistoryAdapterone(Context c) {
		mInflater = LayoutInflater.from(c);
		mContext=c;
	}

	// 要更新适配器中的信息就更新这里的list并且掉接口mAdapter.notifyDataSetChanged();
	@Override
	public int getCount() {
		// Zero rows until addData supplies a list.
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
		ViewHolder holder = null;
		// Inflates a new row when none is recycled or the recycled one lacks a holder tag, and
		// caches its four text views in that tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.activity_buy_history_item_one, null);
			holder=new ViewHolder();
			holder.tv_health_advisory_service=(TextView) convertView.findViewById(R.id.tv_health_advisory_service);
			holder.tv_health_advisory_service_select=(TextView) convertView.findViewById(R.id.tv_health_advisory_service_select);
			holder.tv_health_advisory_start_date=(TextView) convertView.findViewById(R.id.tv_health_advisory_start_date);
			holder.tv_health_advisory_end_date=(TextView) convertView.findViewById(R.id.tv_health_advisory_end_date);
			convertView.setTag(holder);

		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		WsObject.WsBuyHistoryTwo two=mlist.get(position);
		//判断是否开通
		if (two.servicestatus==1) {
			holder.tv_health_advisory_service.setText(two.servicename + ":");
			holder.tv_health_advisory_service_select.setText("已开通");
			holder.tv_health_advisory_service_select.setTextColor(mContext.getResources().getColor(R.color.color_green));
			holder.tv_health_advisory_start_date.setVisibility(View.VISIBLE);
			holder.tv_health_advisory_end_date.setVisibility(View.VISIBLE);
			// Each date line is the service name, its label and the short date; a null date leaves
			// just the name and label.
			String mstartdate=two.startdate==null?"":HealthDateUtils.getStringDateShort(two.startdate.getTime());
			holder.tv_health_advisory_start_date.setText(two.servicename+"开始日期："+mstartdate);
			String menddate=two.enddate==null?"":HealthDateUtils.getStringDateShort(two.enddate.getTime());
			holder.tv_health_advisory_end_date.setText(two.servicename+"到期日期："+menddate);
		}else {
			//未开通
			holder.tv_health_advisory_service.setText(two.servicename + ":");
			holder.tv_health_advisory_service_select.setText("未开通");
			holder.tv_health_advisory_service_select.setTextColor(mContext.getResources().getColor(R.color.color_red));
			// Hiding the date lines is enough here, because the opened branch rewrites both texts
			// whenever it makes them visible again.
			holder.tv_health_advisory_start_date.setVisibility(View.GONE);
			holder.tv_health_advisory_end_date.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_health_advisory_service;
		public TextView tv_health_advisory_service_select;
		public TextView tv_health_advisory_start_date;
		public TextView tv_health_advisory_end_date;
	}

}
