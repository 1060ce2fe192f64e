/*
 * Builds the personal-center menu: each row starts its own activity, and the back button finishes
 * the host activity. Profile values (name, membership, integral, avatar) and the friend red dot
 * are reloaded in every onResume from TokenMaintainer and ProtocalScheduler. The red-dot ImageView
 * is kept in a static field. This lets the static nested RedDotReceiver toggle it from the
 * broadcast extra "goodfriendinfo" and relay that value while the shared-friend screen is open.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellanex.Ucare.MyApplication;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.CircularImageView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;

public class MyCenterFragment extends Fragment {
	private CircularImageView imageView1;
	/**
	 * The inflated root is kept so that onResume can refill its text and image views after
	 * creation.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.my_fra_mycenter,
				container, false);
		
		view.findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the whole host activity rather than switching fragments.
				getActivity().finish();
			}
		});
		view.findViewById(R.id.mycenter_record_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), MyRecordActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.mycenter_shared_friend_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), MySharedFriendActivity_new.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.mycenter_device_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), HealthArchives.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.mycenter_statement_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), my_Morepages_PreferenceActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.mycenter_health_service_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), HealthServiceActivity.class);
						startActivity(intent);
					}
				});
		view.findViewById(R.id.mycenter_my_health_service_TV).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyCenterFragment.this.getActivity(), MyHealthServiceActivity.class);
						startActivity(intent);
					}
				});
		return view;
	}

	/**
	 * Name and member text change only for non-null values, so a null keeps whatever the view
	 * already shows. The integral is always written, turned into text by concatenating with "".
	 * The red dot is only ever made visible here; hiding it is left to RedDotReceiver.
	 */
	private void init(View view) {
		TextView textView2= (TextView) view.findViewById(R.id.textView2);
		TextView member = (TextView) view.findViewById(R.id.member);
		if (TokenMaintainer.getName()!= null) {
			textView2.setText(TokenMaintainer.getName());
		}
		if (TokenMaintainer.getMember()!=null) {
			member.setText(TokenMaintainer.getMember());
		}
		TextView integer=(TextView) view.findViewById(R.id.integer);
       	integer.setText(TokenMaintainer.getIntegral()+"");
       	// Assigning the static field here means the receiver acts on the view of whichever
       	// fragment instance ran init most recently.
       	red_dian= (ImageView) view.findViewById(R.id.red_dian);
       	if (ProtocalScheduler.goodfriendinfo==1) {
       		red_dian.setVisibility(View.VISIBLE);
		}
       	imageView1 = (CircularImageView) view.findViewById(R.id.imageView1);
		if (TokenMaintainer.getHeadUrl() != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(TokenMaintainer.getHeadUrl(), imageView1);
		}
	}
	/**
	 * Reloading on each resume, rather than once in onCreateView, shows values that changed while
	 * one of the started activities was in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		init(view);
	}
	/**
	 * Static so that RedDotReceiver, which has no fragment instance, can reach it. It stays null
	 * until some fragment has run init.
	 */
	private static ImageView red_dian;
	/**
	 * A value of 1 shows the dot; any other value hides it. That includes a missing extra, which
	 * reads as 0.
	 */
	public static class RedDotReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	int  goodfriendinfo=intent.getIntExtra("goodfriendinfo", 0);
	    	if (goodfriendinfo==1) {
	    		red_dian.setVisibility(View.VISIBLE);
	    	}else{
	    		red_dian.setVisibility(View.GONE);
	    	}
	        // While sharedFriendOpen is set, the same value is passed on as a broadcast with action
	        // com.vellanex.Ucare.MySharedFriend.
	        if (ProtocalScheduler.sharedFriendOpen) {
				isSwitchMyShareFriendPage(context,goodfriendinfo);
			}
	    }
	  //判读是否切换进入我的亲友页面
        private void  	isSwitchMyShareFriendPage(Context context, int goodfriendinfo){
        	Intent intent1 = new Intent();
			intent1.putExtra("goodfriendinfo", goodfriendinfo);
			intent1.setAction("com.vellanex.Ucare.MySharedFriend");
			MyApplication.getMyApplication().sendBroadcast(intent1); 
        }
       
	}
}
