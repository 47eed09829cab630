/*
 * Checks that an object variable keeps a small integer handle in record bytes and resolves it to a
 * Java object. It also checks that freeing the variable, or freeing by the object itself, clears
 * the mapping, and that main prints the expected line.
 */
package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ObjectVarTest {

	@Test
	void handlesOfJavaObjects() {
		byte[] m = new byte[8];
		PicX rec = new PicX(m, 0, 8, null, null, "rec", false, false);
		ObjectVar a = new ObjectVar(rec, 0, null, null, "a");
		ObjectVar b = new ObjectVar(rec, 4, null, null, "b");
		Object x = new Object();
		a.setId(x);
		b.setId("y");
		assertSame(x, a.getId());
		assertEquals("y", b.getId());
		int h = (int) a.getLong();
		assertTrue(h >= 1 && h != b.getLong());
		// the bytes hold the handle, in the item's byte order
		byte[] mem = rec.getMemory();
		// A handle this small fits in one byte, so its low byte is at index 3 for big-endian order
		// and at index 0 otherwise.
		int stored = a.isBigEndian() ? mem[3] : mem[0];
		assertEquals(h, stored);
		// A new item over the same array reads the same handle, so it resolves to the same object.
		assertSame(x, new ObjectVar(m, 0, null, null, "c").getId());
		a.free();
		assertEquals(0, a.getLong());
		assertNull(a.getId());
		// After free, the old handle no longer resolves through the static lookup either.
		assertNull(ObjectVar.getId(h));
		ObjectVar.free("y");
		assertNull(b.getId());
	}

	@Test
	void mainRuns() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Capture standard output so main's print can be compared; finally restores it even if
		// main throws.
		System.setOut(new PrintStream(buf));
		try {
			ObjectVar.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("[Jane Doe Example Street 42]", buf.toString().trim());
	}
}
