// Stand-in of the vendor's camera SDK client: asks the stand-in cameras of cameras.txt (see StubCamera).
package com.Player.Core;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {
	/** Connection modes: direct IP and cloud id. */
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 0;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 2060;
	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;

	/** Channel count of the camera at ip:port speaking this vendor's protocol; -101/-102 on a bad login, 0 when none answers. */
	public int CameraGetDevChNum(int vendor, String ip, int port, String user, String pwd) {
		StubCamera c = StubCamera.byAddress(ip, port);
		return c == null || c.vendor != vendor ? 0 : answer(c, user, pwd);
	}

	/** Channel count of the camera with this cloud id; -101/-102 on a bad login, 0 when none answers. */
	public int CameraGetDevChNum(String umid, String user, String pwd) {
		StubCamera c = StubCamera.byUmid(umid);
		return c == null ? 0 : answer(c, user, pwd);
	}

	private static int answer(StubCamera c, String user, String pwd) {
		int ret = c.login(user, pwd);
		return ret != 0 ? ret : c.channels;
	}

	/** The cameras answering on the stand-in LAN. */
	public List<StubCamera> searchLan() {
		return new ArrayList<StubCamera>(StubCamera.all());
	}
}
