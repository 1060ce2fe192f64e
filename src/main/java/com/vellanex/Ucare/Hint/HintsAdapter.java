/*
 * Binds a list of WsHealthTip objects to hint_item rows that show a date, a title, an unread dot
 * and a favorite label. Tapping a row opens InfoActivity with the tip's id and type. addData keeps
 * the given list by reference, so that list becomes the adapter's data. Each row's tag holds a
 * ViewHolder, so recycled rows skip the findViewById lookups. A like handler shows a toast and
 * calls HintListActivity.Refresh on success.
 */
package com.vellanex.Ucare.Hint;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.tip.like;

import java.util.List;

public class HintsAdapter extends BaseAdapter {

	private List<WsObject.WsHealthTip> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Typed as HintListActivity rather than Context so the like handler can call Refresh; it also
	 * starts InfoActivity and reads colors.
	 */
	private HintListActivity mcontext;

	public HintsAdapter(HintListActivity context) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
	}

	public void reset() {
		mDataList.clear();
	}

	/**
	 * Replaces rather than appends: any previous list is cleared first, then the given list is
	 * kept. A null argument makes getCount return 0.
	 */
	public void addData(List<WsObject.WsHealthTip> list) {
		if (mDataList != null)
			mDataList.clear();
		mDataList = list;
	}

	public List<WsObject.WsHealthTip> getDataList() {
		return mDataList;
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
		// The tip's server id serves as the row id; 0 is returned only when no data was set.
		return mDataList == null ? 0 : mDataList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only if it carries a holder; otherwise a new row is inflated
		// and its child views are stored in the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.hint_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_collection = (TextView) convertView
					.findViewById(R.id.tv_collection);
			holder.red_dian = (ImageView) convertView
					.findViewById(R.id.red_dian);
			convertView.setTag(holder);
		}
		final WsObject.WsHealthTip tip = mDataList.get(position);
		// A missing addtime gives an empty date instead of calling getTime on null.
		String date = tip.addtime == null ? "" : HealthDateUtils
				.getStringDateShort(tip.addtime.getTime());
		holder.date.setText(date);
		holder.title.setText(tip.title);
		// isread 1 hides the dot and 0 shows it; null or any other value leaves the recycled row's
		// earlier visibility in place.
		if (tip.isread != null && tip.isread == 1) {
			holder.red_dian.setVisibility(View.GONE);
		} else {
			if (tip.isread != null && tip.isread == 0) {
				holder.red_dian.setVisibility(View.VISIBLE);
			}
		}
		// type 1 shows the favorited label in blue and type 0 the other label in gray; other
		// values keep what the recycled row showed.
		if (tip.type == 1) {
			holder.tv_collection.setText(R.string.btn_is_hint);
			holder.tv_collection.setTextColor(mcontext.getResources().getColor(
					R.color.blue));
		} else {
			if (tip.type == 0) {
				holder.tv_collection.setText(R.string.btn_favorite_hint2);
				holder.tv_collection.setTextColor(mcontext.getResources()
						.getColor(R.color.color_gray));
			}
		}
		// tip is final, so each listener keeps its own row's tip; InfoActivity reads these id and
		// type extras with 0 as the default.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, InfoActivity.class);
				intent.putExtra("id", tip.id);
				intent.putExtra("type", tip.type);
				mcontext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * On success it shows a toast and reloads the hosting list through Refresh; on failure it
	 * shows the server's msg.
	 */
	ProtocalScheduler.Handler<like.Response> handler = new ProtocalScheduler.Handler<like.Response>() {

		@Override
		protected void onSuccess(like.Response response) {
			Toast.makeText(mcontext, "收藏成功", Toast.LENGTH_SHORT).show();
			mcontext.Refresh();
		}

		@Override
		protected void onFailed(WsObject.WsResult response) {
			Toast.makeText(mcontext, response.msg, Toast.LENGTH_SHORT).show();

		}
	};

	private class ViewHolder {
		TextView date;
		TextView title;
		TextView tv_collection;
		Button bt_collection;
		ImageView red_dian;
	}
}
