/*
 * Implements the call interface with empty bodies: set returns an empty string and call returns
 * null.
 */
package com.veltera.lib;

import com.veltera.rts.VelteraCall;

public class C$KEYSTROKE implements VelteraCall{

	public static String set(String keyStrokeString) {
		return "";
	}

	public void finalize() {
	}

	public void perform(int _goFrom, int _goTo) {
	}

	public Object call(Object[] args) {
		return null;
	}
}
