/*
 * Checks the decimal storage formats: packed, one digit per byte, unsigned packed, and a packed
 * form whose negative values are the bitwise complement of the positive ones. Each test writes
 * through one item and reads back either the hex bytes or a second item over the same array, which
 * must decode the bytes without the writer's cached value.
 */
package com.veltera.types;

import static com.veltera.types.BinaryItemsTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DecimalItemsTest {

	@Test
	void packedDecimalSignOptions() {
		// options 0..4 give the positive nibbles F, C, C, B, C; negative is D; unsigned F
		String[] pos = { "123F", "123C", "123C", "123B", "123C" };
		for (int opt = 0; opt < pos.length; opt++) {
			byte[] m = new byte[2];
			// Three integer digits and no decimals fit two bytes: digits 1, 2, 3 then the sign
			// nibble the option picks.
			Pic9Comp_3 p = new Pic9Comp_3(m, 0, 3, 0, true, null, null, "p", opt, false);
			p.set(123L, 0, false, false);
			assertEquals(pos[opt], hex(p.getMemory(), 0, 2), "option " + opt);
			// Scale 0 drops the .9, so -12.9 is stored as the digits 012 with sign D under every
			// option.
			p.set("-12.9");
			assertEquals("012D", hex(p.getMemory(), 0, 2));
			assertEquals("-12", new Pic9Comp_3(m, 0, 3, 0, true, null, null, "r", opt, false).toString());
		}
		// Two integer digits and one decimal, unsigned: -4.56 keeps its magnitude, becomes 04.5
		// and gets the F nibble.
		Pic9Comp_3 u = new Pic9Comp_3(new byte[2], 0, 2, 1, false, null, null, "u", 1, false);
		u.set("-4.56");
		assertEquals("045F", hex(u.getMemory(), 0, 2));
		assertEquals("4.5", u.toString());
	}

	@Test
	void packedDecimalChecksItsBytes() {
		byte[] m = { 0x12, 0x3D };
		Pic9Comp_3 p = new Pic9Comp_3(m, 0, 3, 0, true, null, null, "p", 0, false);
		assertTrue(p.isNumeric());
		assertTrue(p.isNegative());
		// A nibble of A is no digit, and an item whose bytes fail the check is not reported
		// negative either.
		m[0] = 0x1A;
		assertFalse(p.isNumeric());
		assertFalse(p.isNegative());
		m[0] = 0x12;
		m[1] = 0x3E;
		assertFalse(p.isNumeric());
		// an even digit count leaves the first nibble as padding
		byte[] e = { (byte) 0x91, 0x23, 0x4C };
		assertEquals("1234", new Pic9Comp_3(e, 0, 4, 0, true, null, null, "e", 0, false).toString());
		e[2] = (byte) 0xAF; // and its last digit is checked
		assertFalse(new Pic9Comp_3(e, 0, 4, 0, true, null, null, "e", 0, false).isNumeric());
	}

	@Test
	void unpackedDecimal() {
		byte[] m = new byte[6];
		// Three integer digits plus two decimals use five digit bytes and a sixth byte for the
		// sign: -123.45 is 01 02 03 04 05 then 0D.
		Pic9Comp_2 p = new Pic9Comp_2(m, 0, 3, 2, true, null, null, "p", 0, false);
		p.set(-12345L, 2, false, false);
		assertEquals("0102030405" + "0D", hex(p.getMemory(), 0, 6));
		assertTrue(p.isNegative());
		// 7.891 loses its third decimal and is stored positive with 0B under option 0.
		p.set("7.891");
		assertEquals("0000070809" + "0B", hex(p.getMemory(), 0, 6));
		Pic9Comp_2 c = new Pic9Comp_2(m, 0, 3, 2, true, null, null, "c", 1, false);
		assertEquals("7.89", c.toString());
		// a digit byte above 9, and the option 1 item reads 0B as no valid sign
		assertFalse(c.isNumeric());
		m[5] = 0x0C;
		assertTrue(c.isNumeric());
		m[0] = 10;
		assertFalse(c.isNumeric());
		assertFalse(c.isNegative());
		// the last digit byte is checked too
		assertFalse(new Pic9Comp_2(new byte[] { 1, 2, 10, 0x0D }, 0, 3, 0, true, null, null, "s", 0, false).isNumeric());
		assertFalse(new Pic9Comp_2(new byte[] { 1, 2, 10 }, 0, 3, 0, false, null, null, "u", 0, false).isNumeric());
	}

	@Test
	void unsignedPackedAndInvertedPacked() {
		byte[] m = new byte[2];
		Pic9Comp_6 u = new Pic9Comp_6(m, 0, 4, 0, null, null, "u", false);
		// Four digits fill two bytes with no sign nibble, so the sign of -1234 is dropped.
		u.set(-1234L, 0, false, false);
		assertEquals("1234", hex(u.getMemory(), 0, 2));
		assertFalse(u.isNegative());
		m[1] = 0x3F;
		assertFalse(u.isNumeric());

		byte[] n = new byte[2];
		Pic9Comp_9 s = new Pic9Comp_9(n, 0, 3, 0, true, null, null, "s", false);
		s.set(123L, 0, false, false);
		assertEquals("F123", hex(s.getMemory(), 0, 2));
		s.set("-123");
		// A negative value is the bitwise complement of its positive form: the complement of F123
		// is 0EDC.
		assertEquals("0EDC", hex(s.getMemory(), 0, 2));
		assertTrue(s.isNegative());
		assertEquals("-123", new Pic9Comp_9(n, 0, 3, 0, true, null, null, "r", false).toString());
		// A leading nibble of 8 is neither the F of a positive nor the 0 of a negative value.
		n[0] = (byte) 0x81;
		assertFalse(s.isNumeric());
		assertFalse(s.isNegative());
		// Initializing stores a positive zero, F then the digits 000.
		s.defaultInitialize();
		assertEquals("F000", hex(s.getMemory(), 0, 2));
	}

	@Test
	void moreThanEighteenDigits() throws Exception {
		String v = "-1234567890123456789.12";
		byte[] m3 = new byte[12];
		// Twenty integer digits and two decimals need 22 digit nibbles plus the sign; twelve bytes
		// hold 24, so one padding nibble leads, then a zero for the unused high digit.
		Pic9Comp_3 p3 = new Pic9Comp_3(m3, 0, 20, 2, true, null, null, "p3", 0, false);
		p3.set(v);
		assertEquals("00123456789012345678912D", hex(p3.getMemory(), 0, 12));
		assertEquals(v, new Pic9Comp_3(m3, 0, 20, 2, true, null, null, "r", 0, false).toString());
		m3[0] |= (byte) 0x90; // the padding nibble
		assertEquals(v, new Pic9Comp_3(m3, 0, 20, 2, true, null, null, "r", 0, false).toString());
		// an item serializes with its cached value, a big one too
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(p3);
		assertEquals(v, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject().toString());

		byte[] m2 = new byte[23];
		Pic9Comp_2 p2 = new Pic9Comp_2(m2, 0, 20, 2, true, null, null, "p2", 0, false);
		// This form puts 22 digit bytes before the sign byte, so the sign sits at offset 22.
		p2.set(new BigDecimal(v));
		assertEquals("0D", hex(p2.getMemory(), 22, 23));
		assertEquals(v, new Pic9Comp_2(m2, 0, 20, 2, true, null, null, "r", 0, false).toString());

		byte[] m9 = new byte[11];
		Pic9Comp_9 p9 = new Pic9Comp_9(m9, 0, 19, 2, true, null, null, "p9", false);
		p9.set(v);
		// getMemory writes the cached value to the bytes so that the second item can read it.
		p9.getMemory();
		assertEquals(v, new Pic9Comp_9(m9, 0, 19, 2, true, null, null, "r", false).toString());
		// The leading F marks a positive value and the 9 after it is padding, so the twenty digits
		// read are the repeated 12.
		byte[] e9 = { (byte) 0xF9, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12 };
		assertEquals("12121212121212121212", new Pic9Comp_9(e9, 0, 20, 0, true, null, null, "e", false).toString());

		byte[] m6 = new byte[11];
		Pic9Comp_6 p6 = new Pic9Comp_6(m6, 0, 20, 2, null, null, "p6", false);
		// an unsigned item keeps the magnitude; high-order digits beyond 20 are cut
		p6.set("-991234567890123456789.12");
		p6.getMemory();
		assertEquals("91234567890123456789.12", new Pic9Comp_6(m6, 0, 20, 2, null, null, "r", false).toString());
	}

	@Test
	void decimalCommaRoundingAndLiterals() {
		// Two integer digits and one decimal with a decimal comma, so the input -1,25 is cut to
		// -1,2.
		Pic9Comp_3 p = new Pic9Comp_3(new byte[2], 0, 2, 1, true, null, null, "p", 0, true);
		p.set("-1,25");
		assertEquals("-1,2", p.toString());
		// rounding is half away from zero
		p.set(-125L, 2, true, false);
		assertEquals("-1,3", p.toString());
		NumericVar lit = NumericVar.literal("-12.5", false);
		lit.set(3);
		assertEquals("-12.5", lit.toString());
	}

	@Test
	void mainsRunAndPrint() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Pic9Comp_3.main(new String[0]);
			Pic9Comp_6.main(new String[0]);
			Pic9Comp_9.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s.contains("p1_1 [1]=[0.1]"), s);
		assertTrue(s.contains("p5_2 [16]=[-123.45]"), s);
		assertTrue(s.contains("123456; isNumeric=true"), s);
		assertTrue(s.contains("203456; isNumeric=false"), s);
		assertTrue(s.contains("p5_5 [19]=[-0.12345]"), s);
		assertFalse(s.contains("[-912]"), s);
		assertTrue(s.contains("p2_0 [2]=[-23]"), s);
	}
}
