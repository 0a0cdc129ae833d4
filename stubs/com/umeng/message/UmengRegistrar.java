package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Umeng push client's registrar: keeps the app's registration id in its
 * preferences; "" until push is enabled.
 */
public class UmengRegistrar {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("registration_id", "");
	}

	static String register(Context context) {
		String id = getRegistrationId(context);
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences(context).edit().putString("registration_id", id).apply();
		}
		return id;
	}

}
