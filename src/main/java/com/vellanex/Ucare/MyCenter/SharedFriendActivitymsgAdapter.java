/*
 * Binds incoming friend requests to rows that show an avatar, a name and two buttons answering the
 * request. Each button opens a MyRemarksDialog whose callbacks build a sendsharefriendmsg request
 * for that friend and pass it to send. The shared handler then shows the server's message or asks
 * the owning activity to Refresh. Declining sets refuse to 1; accepting sets it to 0, adding the
 * dialog text as remarks when the user confirms.
 */
package com.vellanex.Ucare.MyCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyRemarksDialog;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject.WsFriendMsg;
import com.vellanex.Ucare.protocal.WsObject.WsResult;
import com.vellanex.Ucare.protocal.api.core.member.sendsharefriendmsg;

import java.util.List;

public class SharedFriendActivitymsgAdapter extends BaseAdapter {

	/**
	 * Replaced by addData and null until the first call; the count, item and id methods treat null
	 * as empty.
	 */
	private List<WsFriendMsg> mDataList;
	private LayoutInflater mInflater;
	private MySharedFriendActivity_new_msg mContext;

	public SharedFriendActivitymsgAdapter(MySharedFriendActivity_new_msg mySharedFriendActivity_msg) {
		mInflater = LayoutInflater.from(mySharedFriendActivity_msg);
		mContext = mySharedFriendActivity_msg;
	}

	/**
	 * Clears the earlier list before swapping in the new reference; the caller is left to notify
	 * the list view.
	 */
	public void addData(List<WsFriendMsg> msgreminder) {
		if (mDataList != null) {
			mDataList.clear();
		}
		mDataList = msgreminder;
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
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Only tagged views are reused; any other view is inflated afresh with a new holder.
		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.my_shared_friend_msg_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.bt_remove = (Button) view.findViewById(R.id.bt_remove);
			holder.bt_add = (Button) view.findViewById(R.id.bt_add);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final WsFriendMsg wsFriendMsg = mDataList.get(position);
		// A null or empty photo skips loading and shows the default head, not the recycled row's.
		holder.iv_head.setImageResource(R.drawable.default_icon);
		if (wsFriendMsg.photo != null && !wsFriendMsg.photo.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(wsFriendMsg.photo, holder.iv_head);
		}
		
		holder.tv_name.setText(wsFriendMsg.friendname);
		
		holder.bt_remove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining asks for confirmation and sends refuse 1, without remarks, only on
				// confirm; cancelling sends nothing.
				MyRemarksDialog myRemarksDialog = new MyRemarksDialog(mContext, R.style.MyDialog, false, "确定取消好友？", new MyRemarksDialog.OnListener() {
					@Override
					public void onOk(String strContent) {
						sendsharefriendmsg.Request request = new sendsharefriendmsg.Request();
						request.send.friendname = wsFriendMsg.friendname;
						request.send.customerid = TokenMaintainer.getArchiveId();
						request.send.friendid = wsFriendMsg.friendid;
						request.send.refuse = 1;
						send(request);
					}
					@Override
					public void onCancel() {}
				});
				myRemarksDialog.show();
			}
		});
		
		holder.bt_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting sends refuse 0 either way. Confirming carries the entered text as
				// remarks, while cancelling sends the same acceptance without remarks.
				MyRemarksDialog myRemarksDialog = new MyRemarksDialog(mContext, R.style.MyDialog, true, "", new MyRemarksDialog.OnListener() {
					@Override
					public void onOk(String strContent) {
						sendsharefriendmsg.Request request = new sendsharefriendmsg.Request();
						request.send.friendname = wsFriendMsg.friendname;
						request.send.remarks = strContent;
						request.send.customerid = TokenMaintainer.getArchiveId();
						request.send.friendid = wsFriendMsg.friendid;
						request.send.refuse = 0;
						send(request);
					}
					@Override
					public void onCancel() {
						sendsharefriendmsg.Request request = new sendsharefriendmsg.Request();
						request.send.friendname = wsFriendMsg.friendname;
						request.send.customerid = TokenMaintainer.getArchiveId();
						request.send.friendid = wsFriendMsg.friendid;
						request.send.refuse = 0;
						send(request);
					}
				});
				myRemarksDialog.show();
			}
		});
		return view;
	}

	/**
	 * Routes every answer, accept or decline, through the one shared handler.
	 */
	protected void send(sendsharefriendmsg.Request request) {
		sendsharefriendmsg.send(request, handler);
	}

	/**
	 * Codes 0 and 2 show the server message, and code 1 makes the activity reload the list. A
	 * network failure shows a timeout toast.
	 */
	ProtocalScheduler.Handler<sendsharefriendmsg.Response> handler = new ProtocalScheduler.Handler<sendsharefriendmsg.Response>() {
		@Override
		protected void onSuccess(sendsharefriendmsg.Response response) {
			if (response.Result.code == 0) {
				Toast.makeText(mContext, response.Result.msg, Toast.LENGTH_SHORT).show();
			} else if (response.Result.code == 1) {
				mContext.Refresh();
			} else if (response.Result.code == 2) {
				Toast.makeText(mContext, response.Result.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onFailed(WsResult response) {
			Toast.makeText(mContext, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
		}
	};

	private class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private Button bt_remove;
		private Button bt_add;
	}  
}
