/*
 * Renders the organisations in StartConsultingActivity's list, one row each with logo, name and
 * rating. addData swaps in the caller's list by reference, and getView rebinds a recycled row
 * through its ViewHolder tag.
 */
package com.vellanex.Ucare.Service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class StarConsultingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private StartConsultingActivity mContext;
	private List<WsObject.WsSelectionMechanism> mDataList;

	/**
	 * The context must be a StartConsultingActivity because it is cast to one; any other context
	 * throws ClassCastException.
	 */
	public StarConsultingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = (StartConsultingActivity) context;
	}

	public void addData(List<WsObject.WsSelectionMechanism> dataList) {
		// Only the reference is stored, so the caller must call notifyDataSetChanged before the
		// list redraws.
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder 持有者模式
		ViewHolder holder = null;
		// A row without a holder tag is inflated fresh; otherwise its existing child views are
		// reused.
		if (null == convertView || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_start_consulting_item, null);
			holder.iv_org_logo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
			holder.tv_org_name = (TextView) convertView.findViewById(R.id.tv_org_name);
			holder.score = (RatingBar) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WsObject.WsSelectionMechanism data = mDataList.get(position);
		// With no logo URL, the row shows the placeholder, not a recycled row's logo.
		if (data.logourl != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(data.logourl, holder.iv_org_logo);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_org_logo);
			holder.iv_org_logo.setImageResource(R.drawable.default_icon);
		}

		holder.tv_org_name.setText(data.organizationname);
		// RatingBar takes a float rating, so the organisation's score is cast to float.
		holder.score.setRating((float)data.score);

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_org_logo;
		private TextView tv_org_name;
		private RatingBar score;
	}

}
