package com.veltera.rts;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

/**
 * Helpers that compiled programs and data items share: filling and copying bytes, literals,
 * showing errors and stopping the run.
 */
public class Factory {
	/** two-byte characters of national items are stored high byte first */
	public static final boolean UTF16LE = false;

	public Factory() {
	}

	/**
	 * Fills mem from offset from up to (not including) to with one byte.
	 */
	public static void myFill(byte[] mem, int from, int to, byte b) {
		// Nothing happens when to <= from.
		for (int i = from; i < to; i++)
			mem[i] = b;
	}

	/**
	 * Fills mem from offset from up to (not including) to repeating a pattern, which starts
	 * again at from.
	 */
	public static void myFill(byte[] mem, int from, int to, byte[] pattern) {
		// The pattern restarts at from, not at offset 0; it must not be empty when from < to.
		for (int i = from, j = 0; i < to; i++) {
			mem[i] = pattern[j];
			if (++j == pattern.length)
				j = 0;
		}
	}

	public static void myArraycopy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/**
	 * A numeric literal of intLen integer and decLen decimal digits, whose value is the
	 * unscaled value over ten to decLen.
	 */
	public static NumericVar getNumLiteral(long value, int intLen, int decLen, boolean signed) {
		// Example: value 1234, intLen 3, decLen 2 gives "01234", then "012.34".
		StringBuilder digits = new StringBuilder(Long.toString(Math.abs(value)));
		while (digits.length() < intLen + decLen)
			digits.insert(0, '0');
		if (decLen > 0) {
			// Keeps one digit before the point: value 5, intLen 0, decLen 2 gives "005", then
			// "0.05".
			while (digits.length() <= decLen)
				digits.insert(0, '0');
			digits.insert(digits.length() - decLen, '.');
		}
		// An unsigned literal drops the minus sign and keeps only the magnitude.
		if (value < 0 && signed)
			digits.insert(0, '-');
		return NumericVar.literal(digits.toString(), false);
	}

	public static PicX getStrLiteral(String value) {
		return new PicX(value);
	}

	/**
	 * Shows a runtime error by other means than the console: this library has none besides the
	 * trace log, so the error is logged and false is returned for the caller to print it.
	 */
	public static boolean errorShow(LayoutExceptionCobol e) {
		// No logger means the error goes nowhere here; the false return still makes the caller
		// print it.
		Logger log = LoggerFactory.get(LoggerFactory.TR_ENV);
		if (log != null)
			log.severe(e.getName() + ": " + e.getLocalizedMessage());
		return false;
	}

	/**
	 * Ends the run's work: closes the external files and the log.
	 */
	public static void stopRun(int code) {
		stopRun(code, false);
	}

	/**
	 * Ends the run's work and, when exit is set, the JVM with the code.
	 */
	public static void stopRun(int code, boolean exit) {
		FactoryData fd = (FactoryData) VelteraSystem.get(FactoryData.class);
		// Only files of the current thread's environment are closed, when there is a FactoryData.
		if (fd != null)
			fd.closeExtFiles();
		LoggerFactory.closeLog();
		// The exit comes after files and log are closed, so both paths close them.
		if (exit)
			System.exit(code);
	}
}
