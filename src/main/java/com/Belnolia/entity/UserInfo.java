package com.Belnolia.entity;

/**
 * The login that AcLogin saves as JSON (fastjson) and reads back. The flags have getters and
 * setters as well, so the JSON written through the getters reads back into the fields.
 */
public class UserInfo {
	public String server;
	public String userName;
	public String password;
	public String imsi;
	public int port;
	public boolean isRemenber;
	public boolean isAuto;
	public boolean isLocalMode;

	public UserInfo() {
	}

	public UserInfo(String server, String userName, String password, String imsi, int port, boolean isLocalMode) {
		this.server = server;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public boolean isRemenber() {
		return isRemenber;
	}

	public void setRemenber(boolean isRemenber) {
		this.isRemenber = isRemenber;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}

	public void setLocalMode(boolean isLocalMode) {
		this.isLocalMode = isLocalMode;
	}
}
