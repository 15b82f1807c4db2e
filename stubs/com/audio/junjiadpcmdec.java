// Stand-in of the vendor's audio codec library: IMA ADPCM encoding (4 bits a sample) of 16-bit little-endian PCM.
package com.audio;

import java.nio.ByteBuffer;

public class junjiadpcmdec {
	private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
			60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
			544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
			3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289,
			16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	/** Encoder state, kept from frame to frame. */
	private int predicted, index;

	/** Encodes the PCM from in's position to its limit into out from index 0, low nibble first; returns the bytes written. */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int n = 0, samples = 0, packed = 0;
		for (int p = in.position(); p + 1 < in.limit(); p += 2) {
			int code = encode((short) ((in.get(p) & 0xFF) | (in.get(p + 1) << 8)));
			if (samples++ % 2 == 0) {
				packed = code;
			} else {
				out.put(n++, (byte) (packed | code << 4));
			}
		}
		if (samples % 2 == 1)
			out.put(n++, (byte) packed);
		return n;
	}

	private int encode(int sample) {
		int step = STEP[index], diff = sample - predicted, code = 0, delta = step >> 3;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
			if (diff >= step) {
				code |= bit;
				diff -= step;
				delta += step;
			}
		}
		predicted = Math.max(-32768, Math.min(32767, predicted + ((code & 8) != 0 ? -delta : delta)));
		index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
		return code;
	}
}
