package com.vellanex.Ucare;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.vellanex.Ucare.protocal.JsonUtil;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

import org.json.JSONException;

/**
 * app is null until onCreate runs, so getMyApplication must not be called before that.
 */
public class MyApplication extends Application {
	private static MyApplication app;

	private PushAgent mPushAgent;

	@Override
	public void onCreate() {
		// Configures the global ImageLoader. This must happen before any image is displayed
		// through it.
		init();

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(BuildConfig.DEBUG);

		app = this;

		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			/**
			 * Handles a custom push message on the main thread: parses its JSON payload and either
			 * shows a notification or broadcasts the red-dot state to the running activity.
			 */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posted to the main looper so the broadcast and notification work runs on the UI
				// thread.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						System.out.println(msg.custom);
						try {
							// A payload that fails to parse is logged and dropped. A null Result
							// is ignored.
							WsObject.WsMsgobj wsmsgobj =
									JsonUtil.fromJson(msg.custom, WsObject.WsMsgobj.class);
							if (wsmsgobj.Result != null) {
								// goodfriendinfo == 2 always produces a notification. Otherwise an
								// app in the foreground only gets the red-dot broadcast, and one
								// in the background gets a notification, which broadcasts as well.
								if (wsmsgobj.Result.goodfriendinfo == 2) {
									sendNotification(context, wsmsgobj);
								} else {
									if (isRunningForeground()) {
										sendBroadcast(context, wsmsgobj.Result);
									} else {
										sendNotification(context, wsmsgobj);
									}
								}
							}
						} catch (JSONException e) {
							System.out.println(e);
						}
					}
				});

			}

			/**
			 * Builds the status bar notification; builder id 1 uses the custom notification layout.
			 */
			@Override
			public Notification getNotification(Context context,
					UMessage msg) {
				Notification mNotification;
				// builder_id 1 uses the custom notification_view layout. Every other id uses the
				// push SDK's default style.
				switch (msg.builder_id) {
				case 1:// 更改通知中的文字显示
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
							R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
							getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(R.id.notification_small_icon,
							getSmallIconId(context, msg));
					builder.setContent(myNotificationView);
					mNotification = builder.getNotification();
					mNotification.contentView = myNotificationView;
					break;
				default:// 使用SDK默认样式
					mNotification = super.getNotification(context, msg);
					break;
				}

				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler =
				new UmengNotificationClickHandler() {
					@Override
					public void dealWithCustomAction(Context context, UMessage uMessage) {
						Toast.makeText(context, "我被发送了", Toast.LENGTH_LONG).show();
					}
				};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	private void init() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config =
				new ImageLoaderConfiguration.Builder(getApplicationContext())
						.defaultDisplayImageOptions(options).discCacheSize(50 * 1024 * 1024)
						.discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Incremented after each notification so every notification gets its own id and earlier ones
	 * are not replaced. The first id is 1.
	 */
	public int ID = 1;

	public static Context getMyApplication() {
		return app.getApplicationContext();
	}

	/**
	 * Counts as foreground when the top activity's class name starts with the package name. For
	 * example, "com.vellanex.Ucare.MainActivity" starts with "com.vellanex.Ucare". A null name counts
	 * as background.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(this);
		String topActivityClassName = getTopActivityName(this);
		boolean isRunningForeground;
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			System.out.println("---> 前台运行");
			isRunningForeground = true;
		} else {
			System.out.println("---> 后台运行");
			isRunningForeground = false;
		}
		return isRunningForeground;
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager =
				(ActivityManager) (context
						.getSystemService(Context.ACTIVITY_SERVICE));
		// Requests at most one task, the one on top.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The action and extra keys must match MainActivity's RedDotReceiver filter and getIntExtra
	 * keys.
	 */
	public void sendBroadcast(Context context, WsObject.WsMsg wsmsg) {
		Intent intent = new Intent();
		intent.setAction("com.vellanex.Ucare.Main");
		intent.putExtra("reportinfo", wsmsg.reportinfo);
		intent.putExtra("indicatorsinfo", wsmsg.indicatorsinfo);
		intent.putExtra("goodfriendinfo", wsmsg.goodfriendinfo);
		intent.putExtra("Consultationinfo", wsmsg.consultationinfo);
		intent.putExtra("tipsinfo", wsmsg.tipsinfo);
		sendBroadcast(intent);
	}

	/**
	 * Result.content is used as both the ticker and the body. Request code 0 and flags 0 give
	 * every notification the same PendingIntent to PortalActivity.
	 */
	public void sendNotification(Context context, WsObject.WsMsgobj wsmsgobj) {
		NotificationManager nm =
				(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		// 创建一个Notification
		Notification notification = new Notification();
		// 为Notification设置图标
		notification.icon = R.drawable.ic_launcher;
		// 为Notification设置文字内容
		notification.tickerText = wsmsgobj.Result.content;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 为Notification设置自动消除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 将下面信息封装到一个PendingIntent中
		// 点击状态栏的图标出现的提示信息设置
		Intent intent = new Intent(context, PortalActivity.class);
		PendingIntent pi =
				PendingIntent.getActivity(context, 0, intent, 0);
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setDefaults(notification.defaults)
				.setAutoCancel(true).setContentTitle("新消息提醒").setContentText(wsmsgobj.Result.content)
				.setContentIntent(pi).build();
		// 发送该通知
		nm.notify(ID, notification);
		ID++;
		// Also broadcasts the flags, so a running MainActivity updates its dots.
		sendBroadcast(context, wsmsgobj.Result);
	}
}
