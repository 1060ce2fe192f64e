/*
 * Binds a list of WsHealthServiceTwo items to rows of the health-service list. addData swaps in
 * the list, and getCount reads its size, giving 0 while none is set. getView inflates or reuses a
 * row through ViewHolder and fills in the text, logo, rating and one line per buy option. It also
 * wires the buy button to open BuyHistoryActivity for that row's item. The adapter holds a
 * MyHealthServiceActivity rather than a plain Context, so it can start activities from it and
 * finish it.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.ArrayList;

public class MyHealthServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MyHealthServiceActivity mContext;
	/**
	 * Holds only the item bound by the latest getView call; the click listener reads its item from
	 * mlist by position instead.
	 */
	private WsObject.WsHealthServiceTwo wsHealthServiceTwo;
	private ArrayList<WsObject.WsHealthServiceTwo> mlist;

	/**
	 * Keeps the caller's list object itself, so the caller must call notifyDataSetChanged
	 * afterwards for the rows to update.
	 */
	public void addData(ArrayList<WsObject.WsHealthServiceTwo> list) {
		mlist = list;
	}

	public MyHealthServiceAdapter(MyHealthServiceActivity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView never touches mlist before the first addData.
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
		ViewHolder holder;
		// A recycled view without a ViewHolder tag is not reused; a fresh row is inflated instead.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.activity_health_service_item2, null);
			holder = new ViewHolder();
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.im_organization_logo = (ImageView) convertView.findViewById(R.id.im_organization_logo);
			holder.tv_organization_name = (TextView) convertView.findViewById(R.id.tv_organization_name);
			holder.score = (RatingBar) convertView.findViewById(R.id.score);
			holder.ly_content = (LinearLayout) convertView.findViewById(R.id.ly_content);
			holder.bt_buy = (Button) convertView.findViewById(R.id.bt_buy);
			holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			convertView.setTag(holder);
		}
		wsHealthServiceTwo = mlist.get(position);
		// The default icon is set first so a recycled row neither keeps the previous item's logo
		// while the new one loads nor keeps it when this item's logourl is empty.
		holder.im_organization_logo.setImageResource(R.drawable.default_icon);
		if (!wsHealthServiceTwo.logourl.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(wsHealthServiceTwo.logourl, holder.im_organization_logo);
		}
		holder.tv_memo.setText(wsHealthServiceTwo.memo);
		holder.tv_goods_name.setText(wsHealthServiceTwo.goodsname);
		holder.tv_organization_name.setText(wsHealthServiceTwo.organizationname);
		
		// Rows are recycled, so the previous item's buy-option lines are cleared first; without
		// this, lines would pile up on every rebind.
		holder.ly_content.removeAllViews();
		if(wsHealthServiceTwo.buyoptionslist!=null&&wsHealthServiceTwo.buyoptionslist.size()>0){
			// Each option becomes one centered horizontal line of two text views; for example, an
			// option named A with priceofmonth 30 shows "A:" then "30元/次".
			for(int i=0;i<wsHealthServiceTwo.buyoptionslist.size();i++){
				WsObject.WsHealthServicethree wsHealthServicethree = wsHealthServiceTwo.buyoptionslist.get(i);
				LinearLayout linearbutton = new LinearLayout(mContext);
				linearbutton.setGravity(Gravity.CENTER);
				TextView name = new TextView(mContext);
				name.setTextSize(14);
				name.setText(wsHealthServicethree.name+":");
				name.setTextColor(mContext.getResources().getColor(R.color.black_two));
				TextView priceofmonth = new TextView(mContext);
				priceofmonth.setText(wsHealthServicethree.priceofmonth+"元/次");
				priceofmonth.setTextColor(mContext.getResources().getColor(R.color.black_two));
				linearbutton.addView(name);
				linearbutton.addView(priceofmonth);
				holder.ly_content.addView(linearbutton);
			}
		}
		 
		// The listener is set again on every bind so it captures this call's position. The item is
		// looked up in mlist at click time and passed with its position as extras. The host
		// activity is finished after starting the new one.
		holder.bt_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,BuyHistoryActivity.class);
				WsObject.WsHealthServiceTwo wsHealthServiceTwo = mlist.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("wsHealthServiceTwo", wsHealthServiceTwo);
				bundle.putSerializable("position", position);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				mContext.finish();
			}
		});
		// orgscore is narrowed to float for the bar, and indicator mode makes the rating
		// display-only.
		holder.score.setRating((float) wsHealthServiceTwo.orgscore);
		holder.score.setIsIndicator(true);
		holder.bt_buy.setText(R.string.continue_to_buy);
		
		return convertView;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so rebinding a recycled row
	 * skips findViewById.
	 */
	private class ViewHolder {
		public TextView tv_goods_name;
		public ImageView im_organization_logo;
		public TextView tv_organization_name;
		public RatingBar score;
		public LinearLayout ly_content;
		public Button bt_buy;
		public TextView tv_memo;
	}
}
