package com.veltera.debugger;

import com.veltera.rts.ICobolVar;

/**
 * Helpers for showing and checking data in hexadecimal.
 */
public class DebugUtilities {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private DebugUtilities() {
	}

	/**
	 * Returns the bytes of a data item in hexadecimal, two upper-case digits a byte.
	 * @param cv the data item
	 * @return the hexadecimal string
	 */
	public static String toHexString(ICobolVar cv) {
		byte[] b = cv.getBytes();
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The mask undoes sign extension. Byte 0xC3 is -61, -61 >> 4 is -4, and -4 & 0x0F is
			// 12, which gives 'C'.
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Tells whether a string is made of hexadecimal digits only.
	 * @param s the string
	 * @return true when it is not empty and all its characters are hexadecimal digits
	 */
	public static boolean checkHexString(String s) {
		// An empty string does not count as hexadecimal.
		if (s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Lower-case digits pass as well, and so do other Unicode characters that
			// Character.digit reads in radix 16.
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
