/*
 * Tests national items, two bytes per character, and the edited items that lay characters out by a
 * picture string, reading values back from the shared bytes or through a second item.
 */
package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * National and edited items.
 */
class NationalEditedTest {

	@Test
	void picNSetCompareSubstring() {
		byte[] rec = new byte[12];
		// Ten bytes from offset 2 hold five characters, so longer text is cut and shorter text
		// padded.
		PicN n = new PicN(rec, 2, 10, null, null, "N", false, false);
		n.set("h\u00e9llo world");
		assertEquals("h\u00e9llo", n.toString());
		n.set("ab");
		assertEquals("ab   ", n.toString());
		// two bytes per character, padded with two-byte spaces
		assertEquals(0, rec[8]);
		assertEquals(' ', rec[9]);
		assertEquals(0, n.compareTo(new PicN("ab")));
		assertTrue(n.compareTo(new PicN("ac")) < 0);

		n.set("12345");
		// subN counts characters from 1: start 2, length 3 covers the second to fourth.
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
		// Source characters fill the X and 9 positions in order, B becomes a space and / and 0 are
		// inserted; here a position left without source gets a space, and characters past the last
		// position are dropped.
		ae.set("AB1");
		assertEquals("AB 1/0 ", ae.toString());
		ae.set("ABCDEFG");
		assertEquals("AB C/0D", ae.toString());

		byte[] recN = new byte[14];
		PicAlphaEditN aen = new PicAlphaEditN(recN, 0, 14, null, null, "AEN", "XXB99/0", false);
		aen.set("AB1");
		// In the national item the second 9, left without source, shows 0; setSpace blanks the X
		// and 9 positions but keeps the inserted / and 0.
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
		// another item over the same bytes reads the number back from the edited characters
		PicNumEditN back = new PicNumEditN(rec, 2, 18, null, null, "EN2", "-Z,ZZ9.99", false);
		assertEquals(new BigDecimal("-1234.56"), back.num().bigDecimalValue());

		PicNumEditN blank = new PicNumEditN(rec, 2, 12, null, null, "B", "ZZ9.99", false, true, '$');
		blank.set(0);
		assertEquals("      ", blank.toString());
		PicNumEditN star = new PicNumEditN(rec, 2, 12, null, null, "S", "***.**", false);
		star.set(0);
		assertEquals("***.**", star.toString());
		// a '9' position shows the zero
		PicNumEditN starNine = new PicNumEditN(rec, 2, 12, null, null, "S9", "**9.99", false);
		starNine.set(0);
		assertEquals("**0.00", starNine.toString());

		// the value of an edited item moved into the second occurrence of a table of three
		byte[] tab = new byte[18];
		// Each occurrence is six bytes, three national characters, so the second occurrence is
		// bytes 6 to 11 and the others stay zero.
		PicNumEditN elem = new PicNumEditN(tab, 0, 6, new int[] { 6 }, new int[] { 3 }, "T", "ZZ9", false);
		PicNumEditN v = new PicNumEditN(new byte[6], 0, 6, null, null, "V", "ZZ9", false);
		v.set(5);
		v.valueToTable(elem, new int[] { 2 }, new int[] { 3 }, 1);
		assertEquals("\0\0\0  5\0\0\0", new String(tab, java.nio.charset.StandardCharsets.UTF_16BE));
	}
}
