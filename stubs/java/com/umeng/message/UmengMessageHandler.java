// Stand-in for Umeng push's UmengMessageHandler: receives the messages PushAgent delivers.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** A plain notification with the message's title and text. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setSmallIcon(getSmallIconId(context, msg))
				.setLargeIcon(getLargeIcon(context, msg)).setContentTitle(msg.title)
				.setContentText(msg.text).setTicker(msg.title).setAutoCancel(true).build();
	}

	/** The app's icon as a bitmap; null where it is not a bitmap. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
	}

	/** The app's icon (the manifest's android:icon). */
	public int getSmallIconId(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
	}
}
