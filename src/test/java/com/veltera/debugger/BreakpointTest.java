/*
 * Checks the debugger command text and the toString form that Breakpoint builds for line,
 * paragraph, program and conditional breakpoints, and that the condition part of each command
 * parses back into an equal Expression.
 */
package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BreakpointTest {

	@Test
	void debugCommandAndText() throws DebuggerException {
		Breakpoint line = new Breakpoint(new CobolRef(120, "src/main.cbl", (short) 2, (short) 0, "MAIN"));
		assertEquals("break 120 \"src/main.cbl\" -fi 2 MAIN", line.getDebugCommand());
		assertEquals("[line: 120, file: src/main.cbl, index: 2]", line.toString());

		Breakpoint par = new Breakpoint("INIT-PAR", "main.cbl", null, false);
		assertEquals("break -d  INIT-PAR \"main.cbl\"", par.getDebugCommand());
		assertEquals("[paragraph: INIT-PAR, file: main.cbl]", par.toString());

		// A program breakpoint's command names only the program; equality takes the file into
		// account, so a null file differs from main.cbl.
		Breakpoint prog = new Breakpoint(0, "main.cbl", -1, "MAIN", true);
		prog.setProgramBreakpoint(true);
		assertEquals("b0 MAIN", prog.getDebugCommand());
		Breakpoint noFile = new Breakpoint(0, null, -1, "MAIN", true);
		assertFalse(noFile.equals(prog));
		assertTrue(noFile.equals(new Breakpoint(0, null, -1, "MAIN", true)));

		// Each case gives the input text, its normalised form and the flag the command shows; the
		// comma decimal becomes a point, spaces trailing inside quotes are dropped, and the
		// operator gets spaces around it.
		String[][] cases = {
			{"WS-A OF GRP(2) >= 3,5", "WS-A OF GRP(2) >= 3.5", ""},
			{"WS-NAME = \"  AB C  \"", "WS-NAME = \"  AB C\"", ""},
			{"WS-NAME<=abc", "WS-NAME <= abc", ""},
			{"-x WS-A != 0a1F", "WS-A != 0a1F", " -x"},
			{"-env veltera.x always", "veltera.x always", " -env"},
		};
		for (String[] c : cases) {
			Breakpoint bp = new Breakpoint(9, "a.cbl", -1, "P", new Expression(c[0]), true);
			String cmd = bp.getDebugCommand();
			assertEquals("break 9 \"a.cbl\" P when" + c[2] + " " + c[1], cmd);
			assertEquals("[line: 9, file: a.cbl. when" + c[2] + " " + c[1] + "]", bp.toString());
			// Skipping the 6 characters of " when " leaves the condition text, flag included,
			// which must parse to the same text and flags.
			Expression back = new Expression(cmd.substring(cmd.indexOf(" when ") + 6));
			assertEquals(c[1], back.toString());
			assertEquals(bp.getCondition().isHex(), back.isHex());
			assertEquals(bp.getCondition().isEnvProperty(), back.isEnvProperty());
		}
	}
}
