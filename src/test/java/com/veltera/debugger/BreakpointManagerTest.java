/*
 * Exercises the static BreakpointManager registry through a Debugger bound to a Prog instance. It
 * covers line and paragraph breakpoints, one-shot temporary breakpoints and jump points,
 * breakpoints with conditions, and variable, property and environment monitors. The registry is
 * static and shared by every test, so clear() empties breakpoints and monitors before each one and
 * counts do not depend on test order. Conditions and monitors read the live fields of prog, so
 * each test sets values before it checks.
 */
package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.*;

import com.veltera.types.PicInt;
import com.veltera.types.PicX;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BreakpointManagerTest {

	/** A compiled program as the debugger sees it: data items in fields named after them. */
	static class Prog {
		/**
		 * Integer item that conditions and monitors reach by its name WS-COUNT, not by the Java
		 * field name.
		 */
		PicInt ws_count = new PicInt(new byte[4], 0, 9, null, null, "WS-COUNT", false);
		PicX ws_name = new PicX(new byte[6], 0, 6, null, null, "WS-NAME", false, false);
		/**
		 * Condition item over WS-COUNT; the tests expect it to be false at 5 and true at 20.
		 */
		Level88 ws_done = new Level88(ws_count, "10", "20");
	}

	/**
	 * A second program class; its WS-TOTAL only resolves once the debugger's current program is
	 * switched to an Other instance.
	 */
	static class Other {
		PicInt ws_total = new PicInt(new byte[4], 0, 9, null, null, "WS-TOTAL", false);
	}

	Prog prog = new Prog();
	/**
	 * The debugger resolves names such as WS-COUNT against prog's fields, and every check passes
	 * it so that conditions can read current values.
	 */
	Debugger dbg = new Debugger(prog);

	@BeforeEach
	void clear() {
		// Without both calls, a breakpoint or monitor left by an earlier test would change the
		// counts and nulls asserted below.
		BreakpointManager.removeAllBreakpoints();
		BreakpointManager.removeAllMonitors();
	}

	@Test
	void lineAndParagraphBreakpoints() {
		BreakpointManager.addBreakpoint(10, "src/Main.CBL", 0, "MAIN", true);
		BreakpointManager.addBreakpoint("Start-Up", "main.cbl", "MAIN", true);
		// File names match on the base name, ignoring case: the breakpoint set for src/Main.CBL
		// fires for other/main.cbl, and the next one, set with a Windows path, matches
		// src/main.cbl.
		assertTrue(BreakpointManager.checkBreakpoint(10, "other/main.cbl", 0, "MAIN", dbg));
		BreakpointManager.addBreakpoint(12, "C:\\src\\Main.cbl", 0, "MAIN", true);
		assertTrue(BreakpointManager.checkBreakpoint(12, "src/main.cbl", 0, "MAIN", dbg));
		assertNotNull(BreakpointManager.removeBreakpoint(12, "main.cbl", 0, "MAIN"));
		assertFalse(BreakpointManager.checkBreakpoint(11, "main.cbl", 0, "MAIN", dbg));
		assertFalse(BreakpointManager.checkBreakpoint(10, "main.cbl", 0, "SUB", dbg));
		// Paragraph names compare ignoring case, as file names do.
		assertTrue(BreakpointManager.checkBreakpoint("START-UP", "Main.cbl", "MAIN", dbg));
		// adding an equal one replaces it: now disabled, it never breaks
		BreakpointManager.addBreakpoint(10, "main.cbl", 0, "MAIN", false);
		assertFalse(BreakpointManager.checkBreakpoint(10, "main.cbl", 0, "MAIN", dbg));
		// Two remain: the replaced line-10 breakpoint and the paragraph breakpoint; the line-12
		// one was removed above.
		assertEquals(2, BreakpointManager.getBreakpoints().length);

		assertNotNull(BreakpointManager.removeBreakpoint("start-up", "main.cbl", "MAIN"));
		// Removing returns the removed breakpoint, or null when none matches.
		assertNull(BreakpointManager.removeBreakpoint("start-up", "main.cbl", "MAIN"));
		assertFalse(BreakpointManager.checkBreakpoint("START-UP", "main.cbl", "MAIN", dbg));
		assertEquals(10, BreakpointManager.removeBreakpoint(10, "main.cbl", 0, "MAIN").getLine());
		assertEquals(0, BreakpointManager.getBreakpoints().length);

		// A null program name is accepted, and removeAllBreakpoints clears it like any other.
		BreakpointManager.addBreakpoint(5, "a.cbl", 0, null, true);
		BreakpointManager.removeAllBreakpoints();
		assertEquals(0, BreakpointManager.getBreakpoints().length);

		// A temporary breakpoint is tied to its index: a different index does not match, and the
		// first match consumes it, so the next check is false.
		BreakpointManager.addTempBreakpoint(7, "a.cbl", 1);
		assertFalse(BreakpointManager.checkTempBreakpoint(7, "a.cbl", 2));
		assertTrue(BreakpointManager.checkTempBreakpoint(7, "A.CBL", 1));
		assertFalse(BreakpointManager.checkTempBreakpoint(7, "a.cbl", 1));
		BreakpointManager.addJumppoint(8, "a.cbl", 1);
		// A jump point added with index 1 still matches a check with -1, and the first match
		// consumes it.
		assertTrue(BreakpointManager.checkJumppoint(8, "a.cbl", -1));
		assertFalse(BreakpointManager.checkJumppoint(8, "a.cbl", -1));
		// Paragraph jump points match ignoring case and are also consumed by the first hit.
		BreakpointManager.addJumppoint("EXIT-PAR", "a.cbl");
		assertTrue(BreakpointManager.checkJumppoint("exit-par", "a.cbl"));
		assertFalse(BreakpointManager.checkJumppoint("exit-par", "a.cbl"));
	}

	private void assertBreaks(boolean expected, String expr) throws DebuggerException {
		BreakpointManager.addBreakpoint(10, "a.cbl", 0, "P", new Expression(expr), true);
		assertEquals(expected, BreakpointManager.checkBreakpoint(10, "a.cbl", 0, "P", dbg), expr);
	}

	@Test
	void conditionalBreakpoints() throws DebuggerException {
		prog.ws_count.set(5);
		prog.ws_name.set("ABC");
		// The -env conditions below read this system property.
		System.setProperty("veltera.dbgtest", "on");
		assertBreaks(true, "WS-COUNT = 5");
		assertBreaks(false, "ws-count != 5");
		assertBreaks(true, "WS-COUNT < 6");
		assertBreaks(false, "WS-COUNT <= 4");
		// A comma is accepted as the decimal separator, so 5 > 4,5 holds.
		assertBreaks(true, "WS-COUNT > 4,5");
		assertBreaks(false, "WS-COUNT >= 6");
		// always holds whatever the value.
		assertBreaks(true, "WS-COUNT always");
		assertBreaks(true, "WS-NAME = ABC");
		// Alphanumeric values compare with or without quotes, and ABC < ABD compares as text.
		assertBreaks(true, "WS-NAME = \"ABC\"");
		assertBreaks(true, "WS-NAME < ABD");
		// With -x the value is given in hexadecimal, here eight hex digits for the 4-byte
		// WS-COUNT.
		assertBreaks(true, "-x WS-COUNT = 00000005");
		assertBreaks(true, "WS-DONE = false");
		assertBreaks(true, "-env veltera.dbgtest = on");
		assertBreaks(false, "-env .dbgtest != on");
		// At 20 WS-DONE becomes true, after being false at 5.
		prog.ws_count.set(20);
		assertBreaks(true, "WS-DONE = true");
		// what cannot be evaluated does not break
		assertBreaks(false, "NO-SUCH = 1");
		assertBreaks(false, "-env veltera.dbgtest.unset = 1");

		// Each text fails in the Expression constructor, not at check time: an unknown operator,
		// no operator or value, a non-hex value under -x, and no variable name.
		for (String bad : new String[] {"WS-COUNT ! 5", "WS-COUNT", "-x WS-COUNT = 0G", "= 5"}) {
			assertThrows(DebuggerException.class, () -> new Expression(bad), bad);
		}
	}

	@Test
	void monitors() throws DebuggerException {
		// Variable monitors are keyed by a program class name, here Prog's.
		String cls = Prog.class.getName();
		System.setProperty("veltera.dbgmon", "1");
		// An environment monitor on the property, with a condition that always holds.
		BreakpointManager.addEnvMonitor("veltera.dbgmon", "1", new Condition(Condition.ALWAYS, false, null), true);
		// WS-COUNT monitor whose condition only lets it break when the value is above 3.
		BreakpointManager.addMonitor(dbg.getField(new VarName("WS-COUNT")), "WS-COUNT",
				new Condition(new DebugTM("> 3"), false), cls, false, true);
		// Monitor named WIN-1 for property title; getMonitors later reads its value as Main.
		BreakpointManager.addMonitor(prog.ws_count, "WIN-1", null, cls, "title", "Main", false, true);
		// Queued for Other's class, this monitor stays pending, and getMonitorToAdd returns it
		// only for that class name.
		BreakpointManager.setMonitorToAdd(Other.class.getName(), new VarName("WS-TOTAL"), null, null, false, true);
		assertEquals(1, BreakpointManager.getMonitorToAdd(Other.class.getName()).length);
		assertEquals(0, BreakpointManager.getMonitorToAdd("NONE").length);
		// checkBreakMonitors returns null when no monitored value has both changed and met its
		// condition; first nothing has changed, then 2 fails > 3.
		assertNull(BreakpointManager.checkBreakMonitors(cls, dbg), "nothing changed");

		prog.ws_count.set(2);
		assertNull(BreakpointManager.checkBreakMonitors(cls, dbg), "condition does not hold");
		prog.ws_count.set(4);
		System.setProperty("veltera.dbgmon", "2");
		// WS-COUNT is now 4, which is above 3, and the property changed, so both fire; the
		// WS-COUNT watch comes second.
		Watch[] w = BreakpointManager.checkBreakMonitors(cls, dbg);
		assertEquals(2, w.length);
		assertEquals(4, Integer.parseInt(w[1].getValue().trim()));
		prog.ws_count.set(7);
		System.setProperty("veltera.dbgmon", "3");
		// Checked under another class name, only the environment monitor fires, carrying its new
		// value 3.
		w = BreakpointManager.checkBreakMonitors("SOME.OTHER", dbg);
		assertEquals(1, w.length, "a monitor of another class is inactive");
		assertEquals("3", w[0].getValue());

		// With Other current, the queued WS-TOTAL monitor resolves, so getMonitors lists four
		// watches: environment, WS-COUNT, WIN-1 and WS-TOTAL.
		dbg.setCurrentProgram(new Other());
		w = BreakpointManager.getMonitors(dbg);
		assertEquals(4, w.length);
		assertEquals(7, Integer.parseInt(w[1].getValue().trim()));
		assertEquals("Main", w[2].getValue());
		assertEquals("WS-TOTAL", w[3].getFullName());
		assertEquals(0, Integer.parseInt(w[3].getValue().trim()));

		// Removal matches names ignoring case and returns whether something was removed; once all
		// four are gone, getMonitors returns null rather than an empty array.
		assertTrue(BreakpointManager.removeEnvMonitor("VELTERA.DBGMON"));
		assertTrue(BreakpointManager.removeMonitor(cls, "ws-count", null));
		assertTrue(BreakpointManager.removeMonitor(cls, "WIN-1", "TITLE"));
		assertTrue(BreakpointManager.removeMonitor(Other.class.getName(), "ws-total", null));
		assertFalse(BreakpointManager.removeMonitor(cls, "ws-count", null));
		assertNull(BreakpointManager.getMonitors(dbg));
	}
}
