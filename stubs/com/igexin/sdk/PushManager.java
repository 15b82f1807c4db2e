// Stand-in of the push service SDK: keeps this install's push client id in SharedPreferences "push".
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFS = "push", KEY = "clientid";
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	/** Creates the client id on the first call and keeps it. */
	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY, null) == null)
			sp.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
	}

	/** The client id, or null before initialize. */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
	}
}
