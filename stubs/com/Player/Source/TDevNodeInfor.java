// Stand-in of the vendor's player SDK: a device node's connection parameters, parsed from its connection string.
package com.Player.Source;

public class TDevNodeInfor {
	public String sNodeName, pDevId, pAddress, pDevUser, pDevPwd;
	public int devport, iChNo, streamtype, dwVendorId, devicetype, iConnMode;

	/** Parses "DevName=..,DevId=..,DevIp=..,DevPort=..,DevUser=..,DevPwd=..,DevChNo=..,DevStream=..,DevVendor=..,DevType=..,DevChNum=..". */
	public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int connMode) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.iConnMode = connMode;
		for (String field : connParams.split(",")) {
			int eq = field.indexOf('=');
			if (eq < 0)
				continue;
			String key = field.substring(0, eq), value = field.substring(eq + 1);
			if (key.equals("DevName"))
				info.sNodeName = value;
			else if (key.equals("DevId"))
				info.pDevId = value;
			else if (key.equals("DevIp"))
				info.pAddress = value;
			else if (key.equals("DevUser"))
				info.pDevUser = value;
			else if (key.equals("DevPwd"))
				info.pDevPwd = value;
			else if (key.equals("DevPort"))
				info.devport = number(value);
			else if (key.equals("DevChNo"))
				info.iChNo = number(value);
			else if (key.equals("DevStream"))
				info.streamtype = number(value);
			else if (key.equals("DevVendor"))
				info.dwVendorId = number(value);
			else if (key.equals("DevType"))
				info.devicetype = number(value);
		}
		return info;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
