package com.Belnolia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.Belnolia.entity.Config;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.UUID;

public class Utils {
	/**
	 * Reads the settings file, lines "key=value" (only "ptzLength" is used). Absent keys, or an
	 * absent file, give the defaults.
	 */
	public static Config.OptionInfos readOption(String path) {
		Config.OptionInfos options = new Config.OptionInfos();
		options.ptzLength = 5;
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			options.ptzLength = Integer.parseInt(p.getProperty("ptzLength", "5").trim());
		} catch (Exception e) {
		}
		return options;
	}

	/** The device's ANDROID_ID; where it has none, an id made once and kept in the preferences. */
	public static String getImsi(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = SharedPrefsUtil.getValue(context, "device_id", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				SharedPrefsUtil.putValue(context, "device_id", id);
			}
		}
		return id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
