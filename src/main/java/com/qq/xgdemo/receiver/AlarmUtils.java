package com.qq.xgdemo.receiver;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class AlarmUtils {
	/** Starts the push service, which gives this client its id. */
	public static void openPush(Context context) {
		PushManager.getInstance().initialize(context);
	}
}
