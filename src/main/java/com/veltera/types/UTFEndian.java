package com.veltera.types;

import com.veltera.rts.Factory;

/**
 * Converts between chars and two-byte characters in one byte order.
 */
public class UTFEndian implements java.io.Serializable {
	private static final long serialVersionUID = 123L;
	private final boolean littleEndian;

	private UTFEndian(boolean littleEndian) {
		this.littleEndian = littleEndian;
	}

	/**
	 * A handler in the order Factory.UTF16LE sets: low byte first when true, high byte first
	 * otherwise.
	 */
	public static UTFEndian noo() {
		return new UTFEndian(Factory.UTF16LE);
	}

	/**
	 * Writes at most len chars of c into b from offset, two bytes each. Returns b.
	 */
	public byte[] charToByte(char[] c, byte[] b, int offset, int len) {
		int n = Math.min(c.length, len);
		// b must hold offset + 2 * n bytes.
		for (int i = 0, j = offset; i < n; i++, j += 2) {
			// 'A' (0x0041) is written 41 00 when little-endian and 00 41 otherwise.
			byte hi = (byte) (c[i] >>> 8), lo = (byte) c[i];
			b[j] = littleEndian ? lo : hi;
			b[j + 1] = littleEndian ? hi : lo;
		}
		return b;
	}

	/**
	 * Reads len bytes of b from offset as len / 2 chars.
	 */
	public char[] byteToChar(byte[] b, int offset, int len) {
		// An odd len leaves its last byte unread.
		char[] c = new char[len / 2];
		for (int i = 0, j = offset; i < c.length; i++, j += 2) {
			int first = b[j] & 0xFF, second = b[j + 1] & 0xFF;
			c[i] = (char) (littleEndian ? (second << 8) | first : (first << 8) | second);
		}
		return c;
	}

	/**
	 * Turns high-byte-first pairs into this handler's order, in place: the bytes of each pair are
	 * exchanged when little-endian.
	 */
	public void swapByteArray(byte[] b) {
		if (!littleEndian)
			return;
		// A trailing odd byte is left in place.
		for (int i = 0; i + 1 < b.length; i += 2) {
			byte t = b[i];
			b[i] = b[i + 1];
			b[i + 1] = t;
		}
	}
}
