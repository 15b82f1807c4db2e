/*
 * Holds the state the app's screens share: the flat node list of devices and channels, the
 * logged-in user and one PlayerClient made at start-up. It also returns the ClientCore singleton
 * and builds, without starting, a thread that dumps logcat into a log file.
 */
package com.Belnolia;

import android.app.Application;
import android.util.Log;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.UserInfo;
import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppMain extends Application {

	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private UserInfo userInfo;
	public PlayerClient playerclient;

	@Override
	public void onCreate() {
		super.onCreate();
		playerclient = new PlayerClient();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		// A null list becomes an empty one, so getNodeList never returns null and callers can loop
		// without a check.
		this.nodeList = nodeList != null ? nodeList : new ArrayList<PlayNode>();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public ClientCore getClientCore() {
		return ClientCore.getInstance();
	}

	/**
	 * A thread that appends the app's log (logcat -d) to log.txt in the app's folder.
	 */
	public Thread createWriteLogThread() {
		// getExternalFilesDir returns null when external storage is unavailable; internal app
		// storage is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		final File logFile = new File(dir, "log.txt");
		return new Thread() {
			@Override
			public void run() {
				FileWriter writer = null;
				try {
					// Opened in append mode, so each run adds a time-stamped section after the
					// earlier ones.
					writer = new FileWriter(logFile, true);
					writer.write("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.US).format(new Date()) + "\n");
					try {
						Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								process.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							writer.write(line + "\n");
						}
						reader.close();
					} catch (Exception e) {
						writer.write("logcat unavailable: " + e + "\n");
					}
				} catch (Exception e) {
					Log.e("WriteLog", "write log failed", e);
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (Exception e) {
						}
					}
				}
			}
		};
	}
}
