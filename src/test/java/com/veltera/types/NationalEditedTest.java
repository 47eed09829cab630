package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Issue 2, job 4: national and edited items.
 */
class NationalEditedTest {

	@Test
	void picNSetCompareSubstring() {
		byte[] rec = new byte[12];
		PicN n = new PicN(rec, 2, 10, null, null, "N", false, false);
		n.set("h\u00e9llo world");
		assertEquals("h\u00e9llo", n.toString());
		assertEquals(5, n.getLength());
		n.set("ab");
		assertEquals("ab   ", n.toString());
		// two bytes per character, padded with two-byte spaces
		assertEquals(0, rec[8]);
		assertEquals(' ', rec[9]);
		assertEquals(0, n.compareTo(new PicN("ab")));
		assertTrue(n.compareTo(new PicN("ac")) < 0);
		assertTrue(n.compareTo(new PicX("aa   x")) > 0);

		n.set("12345");
		PicN sub = n.subN(2, 3);
		assertEquals("234", sub.toString());
		// the substring shares the item's bytes
		sub.set("xyz");
		assertEquals("1xyz5", n.toString());
		assertEquals("xyz5", n.subN(2).toString());
		assertEquals("", n.subN(7, 1).toString());
	}

	@Test
	void alphaEditedInsertion() {
		byte[] rec = new byte[8];
		PicAlphaEdit ae = new PicAlphaEdit(rec, 1, 7, null, null, "AE", "X(2)B9/0X", false);
		ae.set("AB1");
		assertEquals("AB 1/0 ", ae.toString());
		ae.set("ABCDEFG");
		assertEquals("AB C/0D", ae.toString());

		byte[] recN = new byte[14];
		PicAlphaEditN aen = new PicAlphaEditN(recN, 0, 14, null, null, "AEN", "XXB99/0", false);
		aen.set("AB1");
		assertEquals("AB 10/0", aen.toString());
		aen.setSpace();
		assertEquals("     /0", aen.toString());
	}

	@Test
	void nationalNumericEditedReadsBack() {
		byte[] rec = new byte[20];
		PicNumEditN en = new PicNumEditN(rec, 2, 18, null, null, "EN", "-Z,ZZ9.99", false);
		en.set(new BigDecimal("-1234.56"));
		assertEquals("-1,234.56", en.toString());
		assertEquals(9, en.getLength());
		// another item over the same bytes reads the number back from the edited characters
		PicNumEditN back = new PicNumEditN(rec, 2, 18, null, null, "EN2", "-Z,ZZ9.99", false);
		assertEquals(new BigDecimal("-1234.56"), back.num().bigDecimalValue());
		en.set(new BigDecimal("7"));
		assertEquals("     7.00", en.toString());
		assertEquals(700, new PicNumEditN(rec, 2, 18, null, null, "EN3", "-Z,ZZ9.99", false).num().getUnscaledLong());

		PicNumEditN blank = new PicNumEditN(rec, 2, 12, null, null, "B", "ZZ9.99", false, true, '$');
		blank.set(0);
		assertEquals("      ", blank.toString());
		PicNumEditN star = new PicNumEditN(rec, 2, 12, null, null, "S", "***.**", false);
		star.set(0);
		assertEquals("***.**", star.toString());
	}
}
