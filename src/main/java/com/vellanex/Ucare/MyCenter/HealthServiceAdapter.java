/*
 * Binds the health service items from a server reply into list rows. The activity passes the whole
 * list through addData and then notifies the adapter. getView reuses row views through a
 * ViewHolder; it fills in the name, memo, organisation, logo and rating, builds one line per buy
 * option, and wires the buy button to open BuyHistoryActivity with the item. A null list shows no
 * rows.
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

/**
 * 专属健康服务列表适配器
 */
public class HealthServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private HealthServiceActivity mContext;
	/**
	 * Replaced wholesale by addData; null until the first successful load, which makes getCount
	 * return 0.
	 */
	private ArrayList<WsObject.WsHealthServiceTwo> mlist;
	/**
	 * Scratch field that every getView call reuses; it holds the item bound last, not the item of
	 * any particular row.
	 */
	private WsObject.WsHealthServiceTwo wsHealthServiceTwo ;
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged before the list redraws.
	 */
	public void addData(ArrayList<WsObject.WsHealthServiceTwo> list){
		mlist = list;
	}
	
	public HealthServiceAdapter(HealthServiceActivity context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mlist == null? 0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist==null?null:mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mlist==null?0:mlist.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row carries the ViewHolder set as its tag below, so its child views are
			// not looked up again.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.activity_health_service_item2, null);
			holder = new ViewHolder();
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);//商品名称
			holder.im_organization_logo = (ImageView) convertView.findViewById(R.id.im_organization_logo);  //商标logo
			holder.tv_organization_name = (TextView) convertView.findViewById(R.id.tv_organization_name);  //服务机构
			holder.score = (RatingBar) convertView.findViewById(R.id.score);  //评分
			holder.bt = (Button) convertView.findViewById(R.id.bt_buy);  //购买
			holder.ly_content = (LinearLayout) convertView.findViewById(R.id.ly_content);
			holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			
			convertView.setTag(holder);
		}
		
		wsHealthServiceTwo = mlist.get(position);
		// Reset to the default icon first, so a recycled row does not keep showing the previous
		// item's logo while the new one loads or when this item has no logo.
		holder.im_organization_logo.setImageResource(R.drawable.default_icon);
		if(!wsHealthServiceTwo.logourl.equals("")){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(wsHealthServiceTwo.logourl, holder.im_organization_logo);
		}
		
		holder.tv_goods_name.setText(wsHealthServiceTwo.goodsname);//商品名称
		holder.tv_memo.setText(wsHealthServiceTwo.memo);
		holder.tv_organization_name.setText(wsHealthServiceTwo.organizationname);  //服务机构
		// A recycled row still holds the option lines of its earlier item, so these are cleared
		// before this item's lines are added.
		holder.ly_content.removeAllViews();
		
		if(wsHealthServiceTwo.buyoptionslist!=null&&wsHealthServiceTwo.buyoptionslist.size()>0){
			for (int i = 0; i < wsHealthServiceTwo.buyoptionslist.size(); i++) {
				WsObject.WsHealthServicethree wsHealthServicethree = wsHealthServiceTwo.buyoptionslist.get(i);  //购买选项
				LinearLayout linearbutton = new LinearLayout(mContext);
				linearbutton.setGravity(Gravity.CENTER);
				
				TextView name = new TextView(mContext);
				name.setTextSize(14F);
				// Each option becomes one centred line; for example, name "Basic" with
				// priceofmonth 30 shows as "Basic:" followed by "30元/次".
				name.setText(wsHealthServicethree.name+":");
				name.setTextColor(mContext.getResources().getColor(R.color.black_two));
				
				TextView priceofmonth = new TextView(mContext);
				priceofmonth.setText(wsHealthServicethree.priceofmonth + "元/次");
				priceofmonth.setTextColor(mContext.getResources().getColor(R.color.black_two));
				
				linearbutton.addView(name);
				linearbutton.addView(priceofmonth);
				
				holder.ly_content.addView(linearbutton);
			}
		}
		
		// A new listener is set on each bind and captures this row's position, so a recycled view
		// always buys the item it currently shows.
		holder.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BuyHistoryActivity.class);
				// Read again by position at click time, shadowing the shared field, which may hold
				// another row's item by then.
				WsObject.WsHealthServiceTwo wsHealthServiceTwo = mlist.get(position);
				//购买服务
				Bundle bundle = new Bundle();
				// Both extras go through putSerializable, so the item type must be Serializable;
				// position is boxed as an Integer.
				bundle.putSerializable("wsHealthServiceTwo", wsHealthServiceTwo);
				bundle.putSerializable("position", position);   
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.score.setRating((float)wsHealthServiceTwo.orgscore);
		// Indicator mode makes the rating display-only, so the user cannot change it.
		holder.score.setIsIndicator(true);
		return convertView;
	}

	private class ViewHolder {

		public LinearLayout ly_content;
		public TextView tv_goods_name;  //专属服务名称
		public ImageView im_organization_logo;  //商标logo
		public TextView tv_organization_name;  //服务机构
		public RatingBar score;  //评分
		public Button bt;
		public TextView tv_memo;
	}
	
}
