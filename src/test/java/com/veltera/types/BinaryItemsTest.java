package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.veltera.rts.Config;

class BinaryItemsTest {

	static String hex(byte[] mem, int from, int to) {
		return HexFormat.of().withUpperCase().formatHex(mem, from, to);
	}

	/** Native byte order, as the machine (or veltera.little_endian) gives it. */
	static String nat(String bigEndianHex) {
		// On a big-endian machine the native order is the given order.
		if (!Config.getProperty(".little_endian", Config.LITTLE_ENDIAN))
			return bigEndianHex;
		StringBuilder sb = new StringBuilder();
		// Reverses the byte pairs: "FFFE" becomes "FEFF".
		for (int i = bigEndianHex.length(); i > 0; i -= 2)
			sb.append(bigEndianHex, i - 2, i);
		return sb.toString();
	}

	static PicX record(byte[] m) {
		return new PicX(m, 0, m.length, null, null, "rec", false, false);
	}

	@Test
	void fixedSizeItemsStoreTheirByteOrderAndReadBack() {
		// 28 bytes = 2 + 2 + 4 + 4 + 8 + 8, one slot per item type.
		byte[] m = new byte[28];
		PicX rec = record(m);
		// The plain types are big-endian and the LE types little-endian: -2 gives FFFE, and 0x0102
		// gives 0201.
		new PicShort(rec, 0, 0, null, null, "s", false).set(-2L, 0, false, false);
		new PicShortLE(rec, 2, 0, null, null, "sle", false).set(0x0102L, 0, false, false);
		new PicInt(rec, 4, 0, null, null, "i", false).set(0x01020304L, 0, false, false);
		new PicIntLE(rec, 8, 0, null, null, "ile", false).set(-2L, 0, false, false);
		new PicLong(rec, 12, 0, null, null, "l", false).set(0x0102030405060708L, 0, false, false);
		new PicLongLE(rec, 20, 0, null, null, "lle", false).set(-3L, 0, false, false);
		// each set wrote back the value cached by the item set before; getMemory the last one
		assertEquals("FFFE" + "0201" + "01020304" + "FEFFFFFF" + "0102030405060708" + "FDFFFFFFFFFFFFFF",
				hex(rec.getMemory(), 0, 28));
		// items over the same bytes read the values back
		assertEquals("-2", new PicShort(m, 0, 0, null, null, "s", false).toString());
		assertEquals(0x0102, new PicShortLE(m, 2, 0, null, null, "s", false).toint());
		assertEquals(0x01020304, new PicInt(m, 4, 0, null, null, "i", false).toint());
		assertEquals(-2, new PicIntLE(m, 8, 0, null, null, "i", false).toint());
		assertEquals(0x0102030405060708L, new PicLong(m, 12, 0, null, null, "l", false).getLong());
		assertEquals(-3L, new PicLongLE(m, 20, 0, null, null, "l", false).getLong());
	}

	@Test
	void inPlaceArithmeticStartsFromTheCurrentBytes() {
		byte[] m = new byte[8];
		PicX rec = record(m);
		PicInt a = new PicInt(rec, 0, 0, null, null, "a", false);
		a.set(10L, 0, false, false);
		// (10 + 5) * 4 - 2 = 58, and 58 / 7 truncates to 8.
		a.addToMe(5);
		a.multiplyByMe(4);
		a.subFromMe(2);
		a.divideIntoMe(false, 7);
		assertEquals("8", a.toString());
		// another item writes the bytes: the next operation reloads them
		PicInt b = new PicInt(rec, 0, 0, null, null, "b", false);
		b.set(100L, 0, false, false);
		a.addToMe(1);
		assertEquals(101, b.toint());
		// 100 + 1 = 101 = 0x65, so a started from b's 100 and not its cached 8.
		assertEquals("00000065", hex(rec.getMemory(), 0, 4));

		// A 4-byte signed item with 5 digits and 2 decimals, at offset 4.
		Pic9Comp_4 c = new Pic9Comp_4(rec, 4, 4, true, 5, 2, null, null, "c", false, false);
		c.set(-12345L, 2, false, false);
		c.addToMe(3);
		c.multiplyByMe(2);
		c.divideIntoMe(false, 3);
		c.subFromMe(1);
		// (-123.45 + 3) * 2 / 3 - 1, decimals beyond the second cut
		assertEquals("-81.30", c.toString());
		// -8130 in two's complement is FFFFE03E.
		assertEquals("FFFFE03E", hex(rec.getMemory(), 4, 8));
	}

	@Test
	void truncationAndCheckedOverflow() {
		byte[] m = new byte[16];
		// digits: S9(4) COMP keeps the low 4 digits; the check refuses and keeps the value
		Pic9Comp_4 c4 = new Pic9Comp_4(m, 0, 2, true, 4, 0, null, null, "c4", false, false);
		c4.set(12L, 0, false, false);
		// With the check on, true reports the size error and the old value stays.
		assertTrue(c4.set(12345L, 0, false, true));
		assertEquals("12", c4.toString());
		assertFalse(c4.set(12345L, 0, false, false));
		assertEquals("2345", c4.toString());
		// 2345 = 0x0929.
		assertEquals("0929", hex(c4.getMemory(), 0, 2));
		// bytes: COMP-1 is two signed bytes
		Pic9Comp_1 c1 = new Pic9Comp_1(m, 2, 2, 4, 0, null, null, true, "c1", false);
		// 40000 does not fit a signed short; unchecked, it wraps to 40000 - 65536 = -25536.
		assertTrue(c1.set(40000L, 0, false, true));
		c1.set(40000L, 0, false, false);
		assertEquals(-25536, c1.toint());
		// COMP-5 unsigned two bytes in native order; rounding
		Pic9Comp_5 c5 = new Pic9Comp_5(m, 4, 2, false, 5, 0, null, null, "c5", false, true);
		// 65536 is past the two-byte unsigned maximum.
		assertTrue(c5.set(65536L, 0, false, true));
		// 65534.5 rounds half away from zero to 65535, which fits, so there is no size error.
		assertFalse(c5.set(655345L, 1, true, true));
		assertEquals(nat("FFFF"), hex(c5.getMemory(), 4, 6));
		assertEquals(65535, new Pic9Comp_5(m, 4, 2, false, 5, 0, null, null, "r", false, true).toint());
		// COMP-X is unsigned: a negative value keeps its magnitude, 300 wraps in one byte
		Pic9Comp_X cx = new Pic9Comp_X(m, 6, 1, 3, 0, null, null, false, "cx", false);
		// -7 keeps only its magnitude, 7.
		cx.set(-7L, 0, false, false);
		assertEquals("7", cx.toString());
		// 7 - 9 = -2 is stored as 2; then 300 - 256 = 44 = 0x2C.
		cx.subFromMe(9);
		assertEquals("2", cx.toString());
		assertEquals("02", hex(cx.getMemory(), 6, 7));
		cx.set(300L, 0, false, false);
		assertEquals("2C", hex(cx.getMemory(), 6, 7));
		// in place, as MOVE, a COMP-X keeps what fits its bytes
		Pic9Comp_X c2 = new Pic9Comp_X(m, 12, 2, 3, 0, null, null, false, "c2", false);
		c2.set(999L, 0, false, false);
		c2.addToMe(1);
		// 1000 has four digits but still fits two bytes.
		assertEquals("1000", c2.toString());
		c2.multiplyByMe(2);
		c2.subFromMe(3000);
		// 1000 * 2 - 3000 = -1000 is stored as its magnitude.
		assertEquals("1000", c2.toString());
		// COMP-N signed, native order
		Pic9Comp_N cn = new Pic9Comp_N(m, 8, 2, 0, 0, null, null, true, "cn", false);
		cn.set(-2L, 0, false, false);
		assertEquals(nat("FFFE"), hex(cn.getMemory(), 8, 10));
		assertEquals(-2, new Pic9Comp_N(m, 8, 2, 0, 0, null, null, true, "r", false).toint());
		// PicShort checks the short's range
		PicShort ps = new PicShort(m, 10, 0, null, null, "ps", false);
		// 32768 is one past the short's maximum.
		assertTrue(ps.set(32768L, 0, false, true));
		// decimals are dropped before the value is cut to the bytes
		assertFalse(ps.set(123456L, 2, false, true));
		// 123456 with 2 decimals is 1234, which fits.
		assertEquals(1234, ps.toint());
		PicInt pi = new PicInt(new byte[4], 0, 0, null, null, "pi", false);
		// 12345678901 with 2 decimals is cut to 123456789.
		pi.set(12345678901L, 2, false, false);
		assertEquals(123456789, pi.toint());
		assertFalse(ps.set(-32768L, 0, false, true));
		// in-place results wrap as the bytes hold them
		ps.subFromMe(1);
		assertEquals(32767, ps.toint());
	}

	@Test
	void unsignedEightBytesGoBeyondALong() {
		byte[] m = new byte[8];
		Pic9Comp_X x = new Pic9Comp_X(m, 0, 8, 20, 0, null, null, false, "x", false);
		// 2^64 - 1 needs all eight bytes and is past a long.
		x.set(new BigDecimal("18446744073709551615"));
		assertEquals("FFFFFFFFFFFFFFFF", hex(x.getMemory(), 0, 8));
		assertEquals("18446744073709551615",
				new Pic9Comp_X(m, 0, 8, 20, 0, null, null, false, "r", false).toString());
		// a negative result is written as its magnitude
		x.set(5L, 0, false, false);
		// 5 - 7 = -2, written as 2.
		x.subFromMe(7);
		assertEquals("0000000000000002", hex(x.getMemory(), 0, 8));
		// in place the value wraps with the bytes
		x.set(new BigDecimal("18446744073709551615"));
		// 2^64 wraps to 0.
		x.addToMe(1);
		assertEquals("0", x.toString());
	}

	@Test
	void divisionByZeroFollowsCheckdiv() {
		PicInt a = new PicInt(new byte[4], 0, 0, null, null, "a", false);
		a.set(9L, 0, false, false);
		// Without a check flag, division by zero leaves the value as it was.
		a.divideIntoMe(false, 0);
		assertEquals(9, a.toint());
		try {
			System.setProperty("veltera.checkdiv", "1");
			// veltera.checkdiv 1 makes a checked division by zero throw.
			assertThrows(com.veltera.rts.DivideByZeroException.class, () -> a.divideIntoMe(true, 0));
			System.setProperty("veltera.checkdiv", "2");
			// veltera.checkdiv 2 sets the result to zero.
			a.divideIntoMe(true, 0);
			assertEquals(0, a.toint());
		} finally {
			// Cleared in finally, so other tests see the default rule.
			System.clearProperty("veltera.checkdiv");
		}
	}
}
