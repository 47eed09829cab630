/*
 * Exercises Version: main prints the runtime version and reports whether each named class is a
 * Veltera object, and checkVersion accepts or refuses a program by its velteraVersion and
 * velteraRequired numbers. Prog is a VelteraClass whose two numbers the tests set freely.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
	public static class Prog implements VelteraClass {
		int version = 270, required = 1;
		public int velteraVersion() { return version; }
		public int velteraRequired() { return required; }
	}

	@Test
	void mainPrintsTheVersionsAndReportsEachClass() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// NoExit is expected to turn main's exit into a SecurityException, so the test outlives
		// it; finally restores the manager and System.out for later tests.
		System.setSecurityManager(new CallRunTest.NoExit());
		SecurityException exit;
		try {
			Version.main(new String[0]);
			exit = assertThrows(SecurityException.class,
					() -> Version.main(new String[] {"com.veltera.rts.VersionTest$Prog.class", "java.lang.Object"}));
		} finally {
			System.setSecurityManager(null);
			System.setOut(out);
		}
		String[] lines = buf.toString().split("\\R");
		assertTrue(lines[0].matches("\\d+\\.\\d+\\.\\d+\\.\\d+.*"), lines[0]);
		assertEquals(lines[0], Version.getVersion());
		assertTrue(lines[0].startsWith(Version.major + "." + Version.minor + "." + Version.spack + "." + Version.build));
		assertEquals("C/S Version 0057", lines[2]);
		// The .class suffix given on the command line is gone from the reported name.
		assertEquals("com.veltera.rts.VersionTest$Prog version#270 require#1", lines[6]);
		assertEquals("java.lang.Object not Veltera object", lines[7]);
		assertEquals("exit 0", exit.getMessage());
	}

	@Test
	void checkVersionRejectsOldProgramsAndNewerRequirements() {
		Prog p = new Prog();
		p.version = 261;
		p.required = Version.build;
		// 261 is accepted and 260 refused, so the oldest accepted program version lies between
		// them.
		Version.checkVersion(p);
		p.version = 260;
		VelteraRuntimeException e = assertThrows(VelteraRuntimeException.class, () -> Version.checkVersion(p));
		assertEquals(13, e.getErrorNumber());
		assertTrue(e.getMessage().contains("obj=260"));
		p.version = 300;
		p.required = Version.build + 1;
		assertThrows(VelteraRuntimeException.class, () -> Version.checkVersion(p));
	}
}
