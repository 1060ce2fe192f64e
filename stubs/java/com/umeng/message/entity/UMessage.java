// Stand-in for Umeng push's UMessage: a pushed message with the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
	/** The payload of a custom message (the app's JSON); null for a notification message. */
	public String custom;
	public String title;
	public String text;
	/** Picks the notification style (MyApplication: 1 = its own layout). */
	public int builder_id;
}
