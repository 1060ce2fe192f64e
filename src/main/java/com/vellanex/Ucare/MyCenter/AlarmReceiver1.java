/*
 * Posts a reminder notification with the default sound each time the broadcast arrives. Tapping it
 * opens the portal activity with a "morning" extra. The Notification object built first only
 * carries the icon, ticker and defaults into the builder, which then replaces it.
 */
package com.vellanex.Ucare.MyCenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;

public class AlarmReceiver1 extends BroadcastReceiver
{
	/**
	 * All three receivers post under this same id, 1, so a new reminder replaces one still showing
	 * instead of adding another.
	 */
	public static final int ID = 1;
	private Notification notification;
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both fields are reassigned on every call, so nothing from an earlier broadcast is
		// reused.
		notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "检测时间到";
		notification.defaults = Notification.DEFAULT_SOUND;// 一使用系统默认的声音
		Intent notificationIntent = new Intent(context, PortalActivity.class);

		notificationIntent.putExtra("morning", "morning");// 用于分类闹铃
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setDefaults(notification.defaults)
				.setContentTitle("健康闹钟").setContentText("该做检测了！").setContentIntent(contentItent).build();
		notificationManager.notify(ID, notification);
	}
}
