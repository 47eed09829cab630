/*
 * Tests the native float and double items and their CobolNum values: bytes in the machine's order,
 * conversions to and from fixed-point items with ROUNDED and size checks, mixed fixed and floating
 * arithmetic, and the divide-by-zero outcomes chosen by the veltera.checkdiv property.
 */
package com.veltera.types;

import static com.veltera.types.BinaryItemsTest.hex;
import static com.veltera.types.BinaryItemsTest.nat;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.rts.DivideByZeroException;

class FloatItemsTest {

	@Test
	void storedInNativeOrderAndReadBack() {
		byte[] m = new byte[12];
		PicNativeDouble d = new PicNativeDouble(m, 0, null, null, "d", false);
		// 1.5 * 3 + 2 = 6.5, and 6.5 / 4 = 1.625, whose IEEE bits are 3FFA000000000000 before nat
		// reorders them.
		d.set(1.5);
		d.multiplyByMe(3);
		d.addToMe(2);
		d.divideIntoMe(false, 4);
		assertEquals(1.625, d.todouble());
		assertEquals(nat("3FFA000000000000"), hex(d.getMemory(), 0, 8));
		assertEquals(1.625, new PicNativeDouble(m, 0, null, null, "r", false).todouble());

		PicNativeFloat f = new PicNativeFloat(m, 8, null, null, "f", false);
		f.set(0.1);
		assertEquals(nat("3DCCCCCD"), hex(f.getMemory(), 8, 12));
		// the value is kept at float precision, and printed as the float
		assertEquals(0.1f, new PicNativeFloat(m, 8, null, null, "r", false).tofloat());
		assertEquals((double) 0.1f, f.todouble());
		assertEquals("0.1", f.toString());
	}

	@Test
	void conversionsWithFixedPointValues() {
		PicNativeDouble d = new PicNativeDouble(new byte[8], 0, null, null, "d", false);
		d.set(CobolNum.noo(-12345, 2), false, false);
		assertEquals(-123.45, d.todouble());
		// -123.45 truncates toward zero to -123.
		assertEquals(-123, d.toint());
		// ROUNDED goes away from zero
		PicInt i = new PicInt(new byte[4], 0, 0, null, null, "i", false);
		d.set(-2.5);
		i.set(d.num(), true, false);
		assertEquals(-3, i.toint());
		PicShort s = new PicShort(new byte[2], 0, 0, null, null, "s", false);
		s.set(d.num(), true, false);
		assertEquals(-3, s.toint());
		// a double moved to a decimal item goes by its decimal form: 0.3, not 0.2999...
		Pic9Comp_3 p = new Pic9Comp_3(new byte[3], 0, 3, 2, true, null, null, "p", 0, false);
		d.set(0.3);
		p.set(d.num(), false, false);
		assertEquals("0.30", p.toString());
		// The double nearest 2.675 lies just below it, yet rounding through its decimal form gives
		// 2.68.
		d.set(2.675);
		p.set(d.num(), true, false);
		assertEquals("2.68", p.toString());
		d.set(1000.0);
		// 1000 needs four integer digits and infinity fits none, so with the check on, set reports
		// a size error.
		assertTrue(p.set(d.num(), false, true));
		d.set(Double.POSITIVE_INFINITY);
		assertTrue(p.set(d.num(), false, true));
		// into a float item, the float range is checked
		PicNativeFloat f = new PicNativeFloat(new byte[4], 0, null, null, "f", false);
		d.set(1e300);
		assertTrue(f.set(d.num(), false, true));
		// Unchecked, a double beyond the float range is stored as float infinity.
		assertFalse(f.set(d.num(), false, false));
		assertEquals(Float.POSITIVE_INFINITY, f.tofloat());
	}

	@Test
	void mixedArithmeticAndCompare() {
		CobolNum d = new CobolDouble(1.5);
		CobolNum n = CobolNum.noo(25, 1);
		assertEquals(4.0, n.add(d).doubleValue());
		assertEquals(2, n.add(d).type);
		assertEquals(-1.0, d.subtract(n).doubleValue());
		assertEquals(3.75, n.multiply(d).doubleValue());
		// 1.5 / 2.5 is compared with a tolerance because the quotient is a double.
		assertEquals(0.6, d.divide(false, n, 2, false).doubleValue(), 1e-15);
		// noo(15, 1) is 1.5, so it compares equal to the CobolDouble.
		assertEquals(0, CobolNum.noo(15, 1).compareTo(d));
		assertTrue(d.compareTo(n) < 0);
		// fixed-point division keeps the scale asked, cut or rounded
		assertEquals("1.66", CobolNum.noo(5, 0).divide(false, CobolNum.noo(3, 0), 2, false).toString());
		assertEquals("1.67", CobolNum.noo(5, 0).divide(false, CobolNum.noo(3, 0), 2, true).toString());
	}

	@Test
	void divideByZeroRule() {
		PicNativeDouble d = new PicNativeDouble(new byte[8], 0, null, null, "d", false);
		d.set(-2.0);
		// With checkdiv unset, dividing -2.0 by zero yields negative infinity even when checking
		// is asked.
		d.divideIntoMe(true, 0);
		assertEquals(Double.NEGATIVE_INFINITY, d.todouble());
		try {
			System.setProperty("veltera.checkdiv", "1");
			d.set(5.0);
			assertThrows(DivideByZeroException.class, () -> d.divideIntoMe(true, 0));
			assertThrows(DivideByZeroException.class,
					() -> d.num().divide(true, CobolNum.noo(0, 0), 2, false));
			// not checking: infinity whatever the property
			d.divideIntoMe(false, 0);
			assertEquals(Double.POSITIVE_INFINITY, d.todouble());
			System.setProperty("veltera.checkdiv", "2");
			d.divideIntoMe(true, 0);
			assertEquals(0.0, d.todouble());
			// Checkdiv 2 stores zero and checkdiv 3 leaves the dividend as it was; clearing the
			// property in finally keeps other tests on the default.
			System.setProperty("veltera.checkdiv", "3");
			d.set(7.0);
			d.divideIntoMe(true, 0);
			assertEquals(7.0, d.todouble());
		} finally {
			System.clearProperty("veltera.checkdiv");
		}
	}
}
