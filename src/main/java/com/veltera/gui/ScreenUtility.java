package com.veltera.gui;

/**
 * Text helpers for screen handling.
 */
public class ScreenUtility {

	private ScreenUtility() {
	}

	/**
	 * Removes the trailing blanks and control characters of a string.
	 * @param s the string
	 * @return the string without trailing blanks
	 */
	public static String rightTrim(String s) {
		int len = s.length();
		// <= ' ' also drops tab, CR, LF and NUL: "AB \t\0" gives "AB". DEL (0x7F) is kept.
		while (len > 0 && s.charAt(len - 1) <= ' ') {
			len--;
		}
		return s.substring(0, len);
	}
}
