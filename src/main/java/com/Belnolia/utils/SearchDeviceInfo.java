/*
 * Holds one LAN search result: a device id, first IP address, vendor id and user name, each
 * readable through a getter.
 */
package com.Belnolia.utils;

import java.io.Serializable;

/** A camera found by the LAN search. */
public class SearchDeviceInfo implements Serializable {
	public String sDevId;
	public String sIpaddr_1;
	public String sDevUserName;
	public int dwVendorId;

	/**
	 * The vendor id is the third argument, not the last.
	 */
	public SearchDeviceInfo(String sDevId, String sIpaddr_1, int dwVendorId, String sDevUserName) {
		this.sDevId = sDevId;
		this.sIpaddr_1 = sIpaddr_1;
		this.dwVendorId = dwVendorId;
		this.sDevUserName = sDevUserName;
	}

	public String getsDevId() {
		return sDevId;
	}

	public String getsIpaddr_1() {
		return sIpaddr_1;
	}

	public int getDwVendorId() {
		return dwVendorId;
	}

	public String getsDevUserName() {
		return sDevUserName;
	}
}
