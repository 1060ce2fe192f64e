/*
 * Binds a list of shared-friend records to rows that show each friend's name and avatar, two
 * checkboxes for what the user shares with that friend, links to what the friend shares back, and
 * a delete action. The owning activity hands in the list through addData, and getView then fills
 * or recycles a row and wires its listeners. Toggling either checkbox sends one share request
 * carrying the current state of both boxes, answered by handler. Delete sends a request answered
 * by mhandler, which asks the activity to refresh.
 */
package com.vellanex.Ucare.MyCenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.CircularImageView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject.WsHealthShare;
import com.vellanex.Ucare.protocal.WsObject.WsResult;
import com.vellanex.Ucare.protocal.WsObject.WsShareFriend;
import com.vellanex.Ucare.protocal.api.core.member.deletefriend;
import com.vellanex.Ucare.protocal.api.core.member.sendsharefriendzhibiao;

import java.util.List;

public class SharedFriendActivityAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by addData and null until the first call; the count, item and id methods
	 * treat null as an empty list.
	 */
	private List<WsShareFriend> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Kept as the concrete activity type so that a successful delete can call its refreshAdapter.
	 * It also serves as the Context for toasts, intents and the image loader.
	 */
	private MySharedFriendActivity_new mContext;

	public SharedFriendActivityAdapter(MySharedFriendActivity_new mySharedFriendActivity) {
		mInflater = LayoutInflater.from(mySharedFriendActivity);
		mContext = mySharedFriendActivity;
	}

	/**
	 * Clears the previously held list before taking the new reference. It does not call
	 * notifyDataSetChanged, so the caller has to.
	 */
	public void addData(List<WsShareFriend> dataList) {
		if (mDataList != null)
			mDataList.clear();
		mDataList = dataList;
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
		// The row id is the position itself, e.g. the third row has id 2; with no list it is 0.
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A view without a tag is inflated again as if it were new, so only views built here,
		// which carry a ViewHolder, are reused.
		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.my_shared_friend_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.iv_head = (CircularImageView) view.findViewById(R.id.iv_head);
			holder.cb_sharefriend_zhibiao = (CheckBox) view.findViewById(R.id.cb_sharefriend_zhibiao);
			holder.cb_sharefriend_report = (CheckBox) view.findViewById(R.id.cb_sharefriend_report);
			holder.friend_share_report = (TextView) view.findViewById(R.id.friend_share_report);
			holder.friend_share_zhibiao = (TextView) view.findViewById(R.id.friend_share_zhibiao);
			holder.delete = (TextView) view.findViewById(R.id.delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads mDataList directly, so this relies on the list view asking only for positions
		// below getCount.
		final WsShareFriend wsShareFriend = mDataList.get(position);
		
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Targets the friend of this binding. The row is not removed locally; the list
				// changes only when mhandler's success triggers the activity refresh.
				deletefriend.send(wsShareFriend.friendid, new deletefriend.Request(), mhandler);
				
			}
		});
		
		// The nickname wins whenever it is non-null, even if empty; otherwise the plain name is
		// shown.
		if(wsShareFriend.nickname != null){
			holder.name.setText(wsShareFriend.nickname);
		}else{
			holder.name.setText(wsShareFriend.name);
		}
		// The default head first, so a recycled row never keeps the previous friend's avatar; it
		// stays with a null imgurl.
		holder.iv_head.setImageResource(R.drawable.default_icon);
		if (wsShareFriend.imgurl != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(wsShareFriend.imgurl, holder.iv_head);
		}
		// Final copies for the listeners below; holderRef lets a checkbox listener read both boxes
		// of the same row.
		final ViewHolder holderRef = holder;
		final int friendid = wsShareFriend.friendid;
		// Passes the friend id to IndicatorActivity through its static mHealthShared field, as
		// distarchiveid, rather than through the intent, so that field must be set before
		// startActivity.
		holder.friend_share_zhibiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WsHealthShare wsHealthShare = new WsHealthShare();
				wsHealthShare.distarchiveid = friendid;
				IndicatorActivity.mHealthShared = wsHealthShare;
				Intent intent = new Intent(mContext,IndicatorActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		holder.friend_share_report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The report screen instead receives the id as the "friendid" extra.
				Intent intent = new Intent(mContext,FriendReportActivity.class);
				intent.putExtra("friendid", friendid);
				mContext.startActivity(intent);
			}
		});
		
		// 复用的条目上仍挂着上一行的监听，先解除以免 setChecked 触发分享请求
		holder.cb_sharefriend_zhibiao.setOnCheckedChangeListener(null);
		holder.cb_sharefriend_report.setOnCheckedChangeListener(null);
		
		// Only the value 1 counts as shared; any other value leaves the box unchecked.
		if (wsShareFriend.sharefriendindicators == 1) {
			holder.cb_sharefriend_zhibiao.setChecked(true);
		} else {
			holder.cb_sharefriend_zhibiao.setChecked(false);
		}
		
		if(wsShareFriend.sharefriendindreport == 1){
			holder.cb_sharefriend_report.setChecked(true);
		}else{
			holder.cb_sharefriend_report.setChecked(false);
		}
		
		// The links to the friend's own data are hidden only when the friend's flag is exactly 0;
		// any nonzero value shows them.
		if(wsShareFriend.fieldshareyoudindicators == 0){
			holder.friend_share_zhibiao.setVisibility(View.GONE);
		}else{
			holder.friend_share_zhibiao.setVisibility(View.VISIBLE);
		}
		if(wsShareFriend.fieldshareyoudinreport == 0){
			holder.friend_share_report.setVisibility(View.GONE);
		}else{
			holder.friend_share_report.setVisibility(View.VISIBLE);
		}
		
		// Attached only after the checked states are set, so it fires for user taps rather than
		// for binding. It toasts the new state and then sends both boxes' states through share.
		holder.cb_sharefriend_zhibiao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (holderRef.cb_sharefriend_zhibiao.isChecked()) {
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
				}
				share(holderRef, position);
				
			}
		});
		
		holder.cb_sharefriend_report.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (holderRef.cb_sharefriend_report.isChecked()) {
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
				}
				share(holderRef, position);
				
			}
		});

		return view;
	}

	/**
	 * Builds the full share selection from the row's two checkboxes, 1 for checked and 0 for not,
	 * so a tap on one box also re-sends the other's current value. For example, indicators checked
	 * and report unchecked send 1 and 0. The friend comes from position in the current list, and
	 * the customer from TokenMaintainer's archive id.
	 */
	protected void share(ViewHolder viewHolder, int position) {
		sendsharefriendzhibiao.Request request = new sendsharefriendzhibiao.Request();
		if(viewHolder.cb_sharefriend_zhibiao.isChecked()){
			request.shareselect.sharefriendindicators = 1;
		}else{
			request.shareselect.sharefriendindicators = 0;
		}
		if (viewHolder.cb_sharefriend_report.isChecked()) {
			request.shareselect.sharefriendindreport = 1;
		}else {
			request.shareselect.sharefriendindreport = 0;
		}
		WsShareFriend wsShareFriend = mDataList.get(position);
		request.shareselect.friendid = wsShareFriend.friendid;
		request.shareselect.customerid = TokenMaintainer.getArchiveId();
		sendsharefriendzhibiao.send(request,handler);
		
	}
	
	 /**
	  * Result code 0 shows a failure toast, 2 shows the server's message, and 1 passes silently; a
	  * null response shows nothing. A network failure shows a no-response toast.
	  */
	 ProtocalScheduler.Handler<sendsharefriendzhibiao.Response> handler = new ProtocalScheduler.Handler<sendsharefriendzhibiao.Response>() {

		@Override
		protected void onSuccess(sendsharefriendzhibiao.Response response) {
			if (response != null) {
				if (response.Result.code == 0) {
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				} else if (response.Result.code == 1) {

				} else if (response.Result.code == 2) {
					Toast.makeText(mContext, response.Result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onFailed(WsResult response) {
			Toast.makeText(mContext, "网络无应答", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * On success the activity reloads the list; on failure the message carried by the WsResult is
	 * shown.
	 */
	ProtocalScheduler.Handler<deletefriend.Response> mhandler = new ProtocalScheduler.Handler<deletefriend.Response>() {

		@Override
		protected void onSuccess(deletefriend.Response response) {
			mContext.refreshAdapter();
		}

		@Override
		protected void onFailed(WsResult response) {
			Toast.makeText(mContext, response.msg, Toast.LENGTH_SHORT).show();
		}
	};


	/**
	 * Caches the row's child views in the view tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView name;
		CircularImageView iv_head;
		CheckBox cb_sharefriend_zhibiao;
		CheckBox cb_sharefriend_report;
		TextView friend_share_report;
		TextView friend_share_zhibiao;
		TextView delete;
	}
}
