/*
 * A runtime exception holding an integer status code, which it renders as a two-character code
 * string or, in toString, as a name plus the number.
 */
package com.veltera.rts;

public class ThreadException extends RuntimeException {
	public static final int SUCCESS = 0;
	public static final int TRUNCATED = 4;
	public static final int MISSING = 10;
	public static final int TIMEOUT = 99;
	public static final int INTERRUPTED = -1;
	private int code;

	public ThreadException(int c) {
		code = c;
	}

	/**
	 * Pads by prefixing "00" and keeping the last two characters: 4 gives "04", 99 gives "99", and
	 * -1 gives "-1".
	 */
	public static String getCode(int code) {
		String Return = "00" + code;
		return Return.substring(Return.length() - 2);
	}

	public String getCode() {
		return getCode(code);
	}

	public int getNum() {
		return code;
	}

	public String toString() {
		String msg;
		switch(code) {
		case SUCCESS : msg = "OK"; break;
		case TRUNCATED : msg = "TRUNCATED"; break;
		case MISSING : msg = "MISSING"; break;
		case TIMEOUT : msg = "TIMEOUT"; break;
		case INTERRUPTED : msg = "INTERRUPTED"; break;
		default : msg = "UNKNOWN";
		}
		msg += " (" + code + ")";
		return super.toString() + ": " + msg;
	}
}
