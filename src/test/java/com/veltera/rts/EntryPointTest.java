/*
 * Checks that EntryPoint forwards call to the program's numbered entry and exposes the program and
 * its name, and that EntryPointResident, marked IsResident, passes finalize on to the program.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EntryPointTest {
	static class Prog implements WithEntryPoints, WithName {
		int finalized;
		public Object call(Object[] a) { return call(0, a); }
		/**
		 * Echoes the entry number and the first argument, so each assertion shows which entry
		 * received the call.
		 */
		public Object call(int entry, Object[] a) { return "entry" + entry + ":" + a[0]; }
		public void perform(int f, int t) { }
		public void finalize() { finalized++; }
		public String getName() { return "PROG"; }
	}

	@Test
	void callsTheNumberedEntryAndNamesIt() throws Throwable {
		Prog p = new Prog();
		EntryPoint e = new EntryPoint(p, 2);
		assertEquals("entry2:x", e.call(new Object[] {"x"}));
		assertEquals("PROG", e.getName());
		assertSame(p, e.getCall());
		EntryPoint r = new EntryPointResident(p, 1);
		assertTrue(r instanceof IsResident);
		assertEquals("entry1:y", r.call(new Object[] {"y"}));
		r.finalize();
		assertEquals(1, p.finalized);
	}
}
