package com.Player.Core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: one camera of the stand-in network that replaces the vendor's cameras. The cameras are
 * read once from the data file cameras.txt in stubs/ (on the class path); every stand-in camera
 * answer (channel count, login check, LAN search, playback recordings) is computed from it.
 */
public class StubCamera {
	public String umid, ip, user, password;
	public int port, vendor, channels, talkType;
	public boolean fisheye, utc;
	/** Daily recordings, minutes of the day: {start, end} each. */
	public List<int[]> recordings = new ArrayList<int[]>();

	private static List<StubCamera> cameras;

	public static synchronized List<StubCamera> all() {
		if (cameras == null) {
			List<StubCamera> list = new ArrayList<StubCamera>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					StubCamera.class.getClassLoader().getResourceAsStream("cameras.txt"), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String[] f = line.split("\\s+");
					StubCamera c = new StubCamera();
					c.umid = f[0];
					c.ip = f[1];
					c.port = Integer.parseInt(f[2]);
					c.vendor = Integer.parseInt(f[3]);
					c.user = f[4];
					c.password = f[5];
					c.channels = Integer.parseInt(f[6]);
					c.fisheye = "1".equals(f[7]);
					c.utc = "1".equals(f[8]);
					c.talkType = Integer.parseInt(f[9]);
					for (String span : f[10].split(",")) {
						String[] se = span.split("-");
						c.recordings.add(new int[] { minutes(se[0]), minutes(se[1]) });
					}
					list.add(c);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in cameras.txt unreadable", e);
			}
			cameras = Collections.unmodifiableList(list);
		}
		return cameras;
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The camera with this cloud id, or null when none answers. */
	public static StubCamera byUmid(String umid) {
		for (StubCamera c : all())
			if (c.umid.equals(umid))
				return c;
		return null;
	}

	/** The camera at this address and port, or null when none answers. */
	public static StubCamera byAddress(String ip, int port) {
		for (StubCamera c : all())
			if (c.ip.equals(ip) && c.port == port)
				return c;
		return null;
	}

	/** Login check as a camera answers it: 0 ok, -101 unknown user, -102 wrong password. */
	public int login(String user, String pwd) {
		if (!this.user.equals(user))
			return -101;
		return this.password.equals(pwd) ? 0 : -102;
	}
}
