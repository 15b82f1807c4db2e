package com.Belnolia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {
	/** Last network state seen by netState; taken as up until it is first checked. */
	public static boolean netOK = true;

	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		netOK = info != null && info.isConnected();
		return netOK;
	}
}
