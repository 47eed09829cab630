/*
 * Checks that the veltera.exception.message property picks where ErrorBox sends a stack: 0 sends
 * it to System.err, 1 to System.out, and 3 to a dump file in the veltera.exception.prefix
 * directory. Both system streams and both properties are process-wide, so they are restored in
 * finally.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorBoxTest {
	@TempDir
	Path tmp;

	@Test
	void exceptionMessageChoosesWhereTheStackGoes() throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		System.setProperty("veltera.exception.prefix", tmp + "/");
		try {
			System.setProperty("veltera.exception.message", "0");
			ErrorBox.showError("PRG", "stack zero");
			System.setProperty("veltera.exception.message", "1");
			ErrorBox.showError("PRG", "stack one");
			System.setProperty("veltera.exception.message", "3");
			RuntimeException ex = new RuntimeException("bad data");
			// The top frame is in the runtime's types package and the next frame is the program's,
			// so the dump file name is expected to come from PAYROLL and not from PicX.
			ex.setStackTrace(new StackTraceElement[] {
					new StackTraceElement("com.veltera.types.PicX", "set", "PicX.java", 1),
					new StackTraceElement("acme.PAYROLL", "perform", "PAYROLL.java", 10) });
			ErrorBox.showDirect(new LayoutExceptionCobol(ex), false);
			// A second dump for the same program gets the next four-digit number, PAYROLL0001,
			// instead of overwriting PAYROLL0000.
			ErrorBox.showDirect(new LayoutExceptionCobol(ex), false);
		} finally {
			System.clearProperty("veltera.exception.message");
			System.clearProperty("veltera.exception.prefix");
			System.setOut(out);
			System.setErr(err);
		}
		assertEquals("stack zero", e.toString().trim());
		assertEquals("stack one", o.toString().trim());
		String dump = Files.readString(tmp.resolve("PAYROLL0000" + ErrorBox.DUMP_EXT));
		assertTrue(dump.startsWith("java.lang.RuntimeException: bad data"), dump);
		assertTrue(dump.contains("acme.PAYROLL.perform(PAYROLL.java:10)"));
		assertTrue(Files.exists(tmp.resolve("PAYROLL0001" + ErrorBox.DUMP_EXT)));
	}
}
