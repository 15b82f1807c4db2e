// Stand-in of the vendor's echo-cancellation library: passes the audio through unchanged.
package com.stream;

public class WebRtc {
	private static WebRtc instance;

	public static synchronized WebRtc getInstance() {
		if (instance == null)
			instance = new WebRtc();
		return instance;
	}

	/** Copies in to out (no echo to cancel on the stand-in); returns the bytes copied. */
	public int AecmProcess(byte[] in, byte[] out) {
		int n = Math.min(in.length, out.length);
		System.arraycopy(in, 0, out, 0, n);
		return n;
	}
}
