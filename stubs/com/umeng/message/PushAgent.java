package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push client's agent: one per app; enabling push registers the app
 * with UmengRegistrar and hands the registration id to the callback. Settings and starts are
 * logged under the tag "PushAgent".
 */
public class PushAgent {

	private static PushAgent instance;
	private final Context context;
	private boolean enabled;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void setNotificationPlaySound(int mode) {
		Log.i("PushAgent", "notification sound " + mode);
	}

	public void onAppStart() {
		Log.i("PushAgent", "app started");
	}

	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
		String id = UmengRegistrar.register(context);
		if (callback != null) {
			callback.onRegistered(id);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

}
