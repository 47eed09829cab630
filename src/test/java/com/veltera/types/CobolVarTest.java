package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Alphanumeric MOVE rules of CobolVar/PicX, and the memory manager keeping cached numeric values
 * and the shared bytes in step.
 */
class CobolVarTest {

	@Test
	void alphanumericMoveRules() {
		// Dots make the bytes the items leave alone visible.
		byte[] rec = "..........".getBytes();
		PicX group = new PicX(rec, 0, 10, null, null, "G", false, false);
		PicX x = new PicX(group, 2, 4, null, null, "X", false, false);
		// With the last argument true, J keeps the right end: short values are padded on the left
		// and long ones lose their leftmost characters.
		PicX j = new PicX(group, 6, 4, null, null, "J", false, true);
		x.set("AB");
		j.set("AB");
		assertEquals("..AB    AB", new String(rec));
		x.set("ABCDEF");
		j.set("ABCDEF");
		assertEquals("..ABCDCDEF", group.toString());
		// A byte move writes only the given bytes, with no space padding.
		x.set("xy".getBytes(), 0, 2, false);
		assertEquals("xyCD", x.toString());
		// A number moved here loses its sign and is left-justified.
		x.set(-42);
		assertEquals("42  ", x.toString());
		x.setUsingMaxLen("12".getBytes());
		assertEquals("12  ", x.toString());

		// An item built from a literal ignores set.
		PicX lit = new PicX("LIT");
		lit.set("new");
		assertEquals("LIT", lit.toString());
		assertEquals(0, x.compareTo(new PicX("12")));
		// The shorter operand is padded with spaces, and space weighs less than 'A'.
		assertTrue(x.compareTo(new PicX("12 A")) < 0);
		int[] reversed = new int[256];
		for (int i = 0; i < 256; i++)
			reversed[i] = 255 - i;
		// A reversed table turns the same comparison around.
		assertTrue(x.compareTo(new PicX("12 A"), reversed) > 0);
	}

	@Test
	void cachedNumberAndBytesStayInStep() {
		byte[] rec = new byte[4];
		PicX view = new PicX(rec, 0, 4, null, null, "V", false, false);
		PicShort a = new PicShort(view, 0, 5, null, null, "A", false);
		PicShort b = new PicShort(view, 0, 5, null, null, "B", false);
		PicShort c = new PicShort(view, 2, 5, null, null, "C", false);
		a.set(0x4142L);
		// the value is cached; the bytes are written only when someone reads them
		assertEquals(0, rec[0]);
		assertEquals("AB", view.toString().substring(0, 2));
		view.set("CD");
		// a reloads after another item wrote the bytes
		assertEquals(0x4344, a.num().getUnscaledLong());
		a.addToMe(1);
		assertEquals("CE", view.toString().substring(0, 2));
		// a pending value is written back when another item sets, so the last item set wins
		b.set(7L);
		a.set(9L);
		c.set(3L);
		assertEquals(9, b.num().getUnscaledLong());
		assertArrayEquals(new byte[] { 0, 9, 0, 3 }, view.getBytes());
	}
}
