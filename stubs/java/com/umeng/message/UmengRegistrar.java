// Stand-in for Umeng push's UmengRegistrar: the device token is a stable id of this install.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	/** A random id made on the first call and kept in the app's SharedPreferences. */
	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_registrar", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		// Made at once on the first call here, while Umeng's token exists only after the device
		// has registered with its push service.
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
