/*
 * Shows the purchase history for one health-service product passed in as a serializable extra.
 * init fills a header from that object (goods name, logo, rating and one row per buy option) and
 * adds a button that opens the purchase screen with the same object. Each onResume sends a history
 * request keyed by archive id and goods id. mHandler feeds the two lists in the response into two
 * adapters and resizes both list views, or switches to an empty-state layout when the response
 * carries no list.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellanex.Ucare.BaseActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.Utility;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.loadDataBuyHistoryActivity;
import com.vellanex.analyze.datacollection.VellanexAnalyze;

import java.util.List;

public class BuyHistoryActivity extends BaseActivity
{

	private ListView mlistview;
	private ListView mlistviewtwo;
	private LinearLayout ly_all_view;
	private RelativeLayout  rl_no_buy_anything;
	private LinearLayout ly_content;
	private BuyHistoryAdapter madapter;
	private BuyHistoryAdapterone madapterone;
	public TextView tv_organization_name;
	public TextView tv_goods_name;
	public TextView tv_riceofmonth_one;
	public TextView tv_riceofmonth_two;
	public TextView tv_product_one;
	public TextView tv_product_two;
	public ImageView im_organization_logo;
	public RatingBar score;
	public Button bt_bug;
	private WsObject.WsHealthServiceTwo wsHealthServiceTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_history);
		PushAgent.getInstance(this).onAppStart();
		// init reads this object's fields directly, so the caller must supply it under this key.
		wsHealthServiceTwo=(WsObject.WsHealthServiceTwo) getIntent().getSerializableExtra("wsHealthServiceTwo");
		init();
	}

    
	private void lodeDate() {
	 // Results come back through mHandler, which fills the adapters made in init. onCreate runs
	 // init before onResume can call this.
	 loadDataBuyHistoryActivity.send(TokenMaintainer.getArchiveId(),wsHealthServiceTwo.goodsid, new loadDataBuyHistoryActivity.Request(), mHandler );
		
	}

	private void init()
	{
		rl_no_buy_anything=(RelativeLayout)findViewById(R.id.rl_no_buy_anything);
		ly_all_view=(LinearLayout)findViewById(R.id.ly_all_view);
		findViewById(R.id.VIEW).setVisibility(View.VISIBLE);
		ly_content=(LinearLayout) findViewById(R.id.ly_content);
		((TextView) findViewById(R.id.center_text)).setText(R.string.buyhistory);
		tv_goods_name=(TextView)findViewById(R.id.tv_goods_name);
		im_organization_logo=(ImageView)findViewById(R.id.im_organization_logo);
		tv_organization_name=(TextView)findViewById(R.id.tv_organization_name);
		score=(RatingBar)findViewById(R.id.score);
		tv_goods_name.setText(wsHealthServiceTwo.goodsname);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(wsHealthServiceTwo.logourl, im_organization_logo);
		// Each buy option becomes a row of two text views: the name with a colon, then the monthly
		// price with a fixed unit suffix. For example, an option named X with price 30 shows "X:"
		// and "30" plus the suffix.
		for(int i=0;i<wsHealthServiceTwo.buyoptionslist.size();i++){
			WsObject.WsHealthServicethree three=wsHealthServiceTwo.buyoptionslist.get(i);
			LinearLayout mLinearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
			mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			mLinearLayout.setLayoutParams(layoutParams);
			TextView itemtest=new TextView(this);
			itemtest.setTextSize(14);
			itemtest.setText(three.name+":");
			itemtest.setTextColor(getResources().getColor(R.color.black_two));
			TextView itempure=new TextView(this);
			itempure.setTextSize(14);
			itempure.setText(three.priceofmonth+"元/次");
			itempure.setTextColor(getResources().getColor(R.color.black_two));
			mLinearLayout.addView(itemtest);
			mLinearLayout.addView(itempure);
			ly_content.addView(mLinearLayout);
		}
		 // The button is added after all option rows, so it always sits last in ly_content.
		 Button myBtn = new  Button(this);
		 myBtn.setText(R.string.continue_to_buy);
		 LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 layoutParam.setMargins(20, 20, 20, 20);
		 myBtn.setLayoutParams(layoutParam);
		 myBtn.setOnClickListener(new View.OnClickListener()
		 {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BuyHistoryActivity.this,BuyServiceActivity.class);
				Bundle bundle=new Bundle();
				// Passes the same service object on, so the purchase screen shows the product this
				// history belongs to.
				bundle.putSerializable("wsHealthServiceTwo", wsHealthServiceTwo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		 
		 myBtn.setTextColor(getResources().getColor(R.color.blue));//设置按钮文字颜色
		 myBtn.setBackgroundResource(R.drawable.button_selector1);//设置按钮背景图片
	     ly_content.addView(myBtn);
	     score.setRating((float)wsHealthServiceTwo.orgscore); 
	     // Indicator mode makes the rating bar display-only, so touching it cannot change the
	     // organisation score.
	     score.setIsIndicator(true);
		 mlistview=(ListView)findViewById(R.id.listview);
		mlistviewtwo=(ListView)findViewById(R.id.listviewtwo);
		
		// Both adapters start empty here; the request callback fills them later.
		if (madapter==null&&madapterone==null) {
			madapter=new BuyHistoryAdapter(this);
			madapterone=new BuyHistoryAdapterone(this);
		}
		mlistview.setAdapter(madapter);
		mlistviewtwo.setAdapter(madapterone);
	
		
	}
	/**
	 * 获取购买历史记录的请求回调
	 */
	private ProtocalScheduler.Handler<loadDataBuyHistoryActivity.Response> mHandler = new ProtocalScheduler.Handler<loadDataBuyHistoryActivity.Response>() {

		@Override
		protected void onSuccess(loadDataBuyHistoryActivity.Response response) {
			// Only a null LIST is treated as having no purchases. A non-null LIST is handed to the
			// adapters as it is.
			if(response.LIST!=null){
			    List<WsObject.WsBuyHistoryThree> list=response.LIST.Buyhistor;
			    List<WsObject.WsBuyHistoryTwo>li=response.LIST.Servicestatus;
				// Service-status rows go to the second list view, and purchase rows go to the
				// first.
				madapterone.addData(li);
				madapter.addData(list);
				madapterone.notifyDataSetChanged();
				madapter.notifyDataSetChanged();
				// The height utility runs after the notify calls, so it sees the rows the adapters
				// now hold.
				Utility.setListViewHeightBasedOnChildren(mlistviewtwo);	    			    
				// 延迟重新计算第二个列表的高度
			    new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Utility.setListViewHeightBasedOnChildren(mlistview);
					}
				}, 500);
				
			}else{
					// Hides the whole content area and shows the no-purchase layout in its place.
					ly_all_view.setVisibility(View.GONE);
					rl_no_buy_anything.setVisibility(View.VISIBLE);				
			}
			
		}

	
		@Override
		protected void onFailed(WsObject.WsResult response) {
			// Every failure shows the timeout text, whatever the cause.
			Toast.makeText(BuyHistoryActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void leftBtnClicked()
	{
		// Back only closes the screen, without setting a result.
		finish();
	}

	@Override
	protected void rightBtnClicked()
	{

	}
	public void onResume() {
		super.onResume();
		// The request is sent again on every resume, not only on first creation, so returning from
		// the purchase screen asks for the history again.
		lodeDate();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "BuyHistoryActivity");
		VellanexAnalyze.postAction("BuyHistoryActivity");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
