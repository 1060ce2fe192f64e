// Stand-in for Umeng push's PushAgent: no push service; it keeps the app's handlers, and
// deliver() hands a message in as the service would (tests and the push stand-in call it).
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private int notificationId;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new PushAgent(app != null ? app : context);
		}
		return instance;
	}

	/**
	 * Empty here, while Umeng's enable turns on its push service for the device, so messages
	 * arrive only through deliver.
	 */
	public void enable() {
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debug) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** The notifications shown here carry no custom action, so the handler is not kept. */
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	/** A custom message goes to the message handler; any other is shown as its notification. */
	public void deliver(UMessage msg) {
		if (msg.custom != null) {
			messageHandler.dealWithCustomMessage(context, msg);
		} else {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify("push", ++notificationId, messageHandler.getNotification(context, msg));
		}
	}
}
