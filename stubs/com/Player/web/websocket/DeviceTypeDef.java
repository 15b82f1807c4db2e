// Stand-in of the vendor's cloud SDK: device type codes stored with a node.
package com.Player.web.websocket;

public class DeviceTypeDef {
	public static final int DEVICE_DVR = 0;
	public static final int DEVICE_FISHEYE = 1;
}
