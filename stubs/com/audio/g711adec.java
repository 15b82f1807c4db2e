// Stand-in of the vendor's audio codec library: G.711 A-law encoding of 16-bit little-endian PCM.
package com.audio;

import java.nio.ByteBuffer;

public class g711adec {
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	/** Encodes the PCM from in's position to its limit into out from index 0; returns the bytes written. */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int n = 0;
		for (int p = in.position(); p + 1 < in.limit(); p += 2)
			out.put(n++, alaw((short) ((in.get(p) & 0xFF) | (in.get(p + 1) << 8))));
		return n;
	}

	static byte alaw(int pcm) {
		int mask;
		pcm >>= 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		while (seg < 8 && pcm > SEG_END[seg])
			seg++;
		if (seg >= 8)
			return (byte) (0x7F ^ mask);
		int aval = seg << 4;
		aval |= seg < 2 ? (pcm >> 1) & 0xF : (pcm >> seg) & 0xF;
		return (byte) (aval ^ mask);
	}
}
