package com.Belnolia.entity;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage and the settings read from its settings file.
 */
public class Config {
	/** Folders of the logged-in user; each ends with "/". */
	public static String ThumbDir = appDir() + "thumb/";
	public static String UserImageDir = appDir() + "image/";
	public static String UserVideoDir = appDir() + "video/";
	/** Read once from the settings file (Utils.readOption). */
	public static OptionInfos optionInfos;

	public static class OptionInfos {
		/** Step of the PTZ direction commands. */
		public int ptzLength;
	}

	static String appDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Belnolia/";
	}

	/** Sets and creates the user's folders: <app folder>/<server>/<user>/[<sub>/]{thumb,image,video}/. */
	public static void InitUserDir(String server, String user, String sub) {
		String dir = appDir() + server + "/" + user + "/" + (sub == null || sub.length() == 0 ? "" : sub + "/");
		ThumbDir = dir + "thumb/";
		UserImageDir = dir + "image/";
		UserVideoDir = dir + "video/";
		new File(ThumbDir).mkdirs();
		new File(UserImageDir).mkdirs();
		new File(UserVideoDir).mkdirs();
	}
}
