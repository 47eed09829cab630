/*
 * Converts each byte of the first argument's memory slice into two uppercase hex digits and stores
 * the string in the second argument, always returning a numeric literal zero.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class ASCII2HEX implements VelteraCall {

	public Object call(Object[] args) {
		// Every argument must be a CobolVar, or the cast throws ClassCastException.
		CobolVar[] argv = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++)
			argv[i] = (CobolVar) args[i];

		return call(argv);
	}

	public CobolVar call(CobolVar[] argv) {
		// With fewer than two arguments nothing is written, yet zero is still returned.
		if (argv.length >= 2) {
			CobolVar hexValue = argv[1]; // hex value
			String hexString = null;
			StringBuffer buf = new StringBuffer();
			String zero = "";
			int c;
			int start = argv[0].getOffset();
			int end = start + argv[0].getLength();
			byte[] mem = argv[0].getMemory();
			for (int i = start; i < end; i++) {
				// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255, giving "ff"
				// and then "FF".
				c = mem[i] & 0x000000FF;
				// Pads values below 16 to two digits, e.g. 10 gives "0a".
				if (c < 16)
					zero = "0"; // add a leading zero to the hex value string
				else
					zero = "";
				buf.append(zero + Integer.toHexString(c));

			}
			hexString = buf.toString();
			hexString = hexString.toUpperCase();
			hexValue.set(hexString);
		}

		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	public void perform(int _goFrom, int _goTo) {

	}

	public void finalize() {
	}

}
