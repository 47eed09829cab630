/*
 * Calls library routines directly with PicX arguments and reads their numeric return code through
 * rc(): ASCII2HEX, C$CREATE_TMP_FILE with its error codes, C$GETRUNENV and C$KEYSTROKE.
 */
package com.veltera.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.VelteraSystem;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

class LibRoutinesTest {
	@TempDir
	Path tmp;

	private static PicX x(int len) {
		return new PicX(new byte[len], 0, len, null, null, "X", false, false);
	}

	/**
	 * Routines return a NumericVar, which this unwraps to int; any other result throws
	 * ClassCastException.
	 */
	private static int rc(Object result) {
		return ((NumericVar) result).toint();
	}

	@Test
	void ascii2hexWritesTheHexOfTheFirstItemsBytes() {
		byte[] rec = {'x', 'A', 0x0f, (byte) 0xff, 'y'};
		PicX hex = x(8);
		// The source views bytes 1 to 3 of rec, so only A, 0x0f and 0xff are converted, two hex
		// digits each, and the rest of hex stays spaces.
		assertEquals(0, rc(new ASCII2HEX().call(new Object[] {new PicX(rec, 1, 3, null, null, "SRC", false, false), hex})));
		assertEquals("410FFF  ", hex.toString());
	}

	@Test
	void createTmpFileReportsItsErrorCodes() throws Exception {
		PicX name = x(300);
		// Arguments are the output name, prefix, suffix and folder; the created name is prefix, _,
		// something, then suffix.
		Object[] args = {name, new PicX("ab"), new PicX(".tmp"), new PicX(tmp.toString())};
		C$CREATE_TMP_FILE routine = new C$CREATE_TMP_FILE();
		assertEquals(0, rc(routine.call(args)));
		java.io.File f = new java.io.File(name.toString().trim());
		assertTrue(f.isFile());
		assertEquals(tmp.toRealPath().toFile(), f.getParentFile());
		assertTrue(f.getName().startsWith("ab_") && f.getName().endsWith(".tmp"));
		// A 5-byte item is too short for the name and gives 2, and the list count shows no second
		// file was left behind.
		args[0] = x(5);
		assertEquals(2, rc(routine.call(args)));
		assertEquals(1, tmp.toFile().list().length);
		args[0] = name;
		args[3] = new PicX(tmp.resolve("missing").toString());
		// A folder that does not exist gives 1, and no arguments at all gives 2.
		assertEquals(1, rc(routine.call(args)));
		assertEquals(2, rc(routine.call(new Object[0])));
	}

	@Test
	void getRunEnvAndKeystroke() {
		// With no environment type set, C$GETRUNENV returns the ordinal of UNKNOWN.
		VelteraSystem.set(RuntimeEnvironmentType.class, null);
		assertEquals(RuntimeEnvironmentType.UNKNOWN.ordinal(), rc(new C$GETRUNENV().call(null)));
		assertNull(new C$KEYSTROKE().call(new Object[] {x(2)}));
		assertEquals("", C$KEYSTROKE.set("F1"));
	}
}
