package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.veltera.io.ItemToSort;

/**
 * Records compared by SortKey/SortKeyItem and ordered with ItemToSort.
 */
class SortKeyTest {
	/** The byte order SortKeyItem reads binary and floating keys in. */
	private static final ByteOrder ORDER = Config.getProperty(".little_endian", Config.LITTLE_ENDIAN)
			? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;

	/**
	 * Record: alphanumeric 0-2, zoned with trailing sign 3-6, packed 7-8, binary int 9-12, float
	 * 13-16, double 17-24.
	 */
	private static byte[] rec(String alpha, String zoned, int p1, int p2, int bin, float f, double d) {
		// 25 bytes: 3 alphanumeric, 4 zoned, 2 packed, 4 binary, 4 float and 8 double.
		ByteBuffer bb = ByteBuffer.allocate(25).order(ORDER);
		bb.put(alpha.getBytes()).put(zoned.getBytes()).put((byte) p1).put((byte) p2);
		bb.putInt(bin).putFloat(f).putDouble(d);
		return bb.array();
	}

	/**
	 * Each record's values differ in every field, so each key type is checked on its own bytes.
	 */
	private static final byte[] A = rec("ABC", "0012", 0x12, 0x3C, 5, 1.5f, -2.5);
	private static final byte[] B = rec("ABD", "001J", 0x00, 0x5D, -2, -1.5f, 2.5);
	private static final byte[] C = rec("abc", "002J", 0x04, 0x5D, -1, 3f, 1e10);

	/**
	 * The type codes used below are 0 alphanumeric, 2 zoned, 6 packed, 13 binary and 15 floating;
	 * size 4 or 8 tells float from double.
	 */
	private static SortKeyItem key(SortKey sk, int type, int offset, int size, boolean desc) {
		return new SortKeyItem(desc, type, offset, size, 0, sk);
	}

	@Test
	void keysOfEachFormat() {
		SortKey sk = new SortKey();
		SortKeyItem alpha = key(sk, 0, 0, 3, false);
		assertTrue(alpha.compare(A, B) < 0);
		// A clone gives equal content in a distinct array, so the result comes from the bytes and
		// not from identity.
		assertEquals(0, alpha.compare(A, A.clone()));

		// zoned: 12 > -11 > -21
		SortKeyItem zoned = key(sk, 2, 3, 4, false);
		assertTrue(zoned.compare(A, B) > 0);
		assertTrue(zoned.compare(B, C) > 0);
		assertTrue(zoned.compare(C, A) < 0);

		// packed: 123 > -5 > -45
		SortKeyItem packed = key(sk, 6, 7, 2, false);
		assertTrue(packed.compare(A, B) > 0);
		assertTrue(packed.compare(B, C) > 0);

		// binary two's complement: 5 > -1 > -2
		SortKeyItem bin = key(sk, 13, 9, 4, false);
		assertTrue(bin.compare(A, C) > 0);
		assertTrue(bin.compare(C, B) > 0);
		assertTrue(bin.compare(B, A) < 0);

		// The float field holds 1.5, -1.5 and 3; the double field holds -2.5, 2.5 and 1e10.
		SortKeyItem flt = key(sk, 15, 13, 4, false);
		assertTrue(flt.compare(A, B) > 0);
		assertTrue(flt.compare(A, C) < 0);
		SortKeyItem dbl = key(sk, 15, 17, 8, false);
		assertTrue(dbl.compare(A, B) < 0);
		assertTrue(dbl.compare(C, B) > 0);
		assertEquals(0, dbl.compare(C, C.clone()));
	}

	@Test
	void descendingAndCollatingSequence() {
		SortKey sk = new SortKey();
		assertTrue(key(sk, 0, 0, 3, true).compare(A, B) > 0);

		SortKeyItem alpha = key(sk, 0, 0, 3, false);
		// With the default sequence, "abc" weighs more than "ABC".
		assertTrue(alpha.compare(C, A) > 0);
		// lower case weighs as upper case: "abc" equals "ABC" and sorts before "ABD"
		int[] cs = sk.getCollatingSequence().clone();
		for (int c = 'a'; c <= 'z'; c++)
			cs[c] = c - 'a' + 'A';
		sk.setCollatingSequence(cs);
		assertEquals(0, alpha.compare(C, A));
		assertTrue(alpha.compare(C, B) < 0);
		// a byte table: 'C' weighs most
		byte[] bcs = new byte[256];
		for (int i = 0; i < 256; i++)
			bcs[i] = (byte) i;
		// As a Java byte 0xF0 is negative, so the assertion below holds only if the table is read
		// unsigned.
		bcs['C'] = (byte) 0xF0;
		sk.setCollatingSequence(bcs);
		// "ABC" against "ABD" is now decided by 'C' outweighing 'D'.
		assertTrue(alpha.compare(A, B) > 0);
	}

	@Test
	void itemToSortOrdersRecords() {
		SortKey sk = new SortKey();
		// d matches A on the packed field and differs from it in the alphanumeric field.
		byte[] d = rec("ABB", "0012", 0x12, 0x3C, 9, 0f, 0);
		// first key: the packed field descending; second: the alphanumeric field ascending
		SortKeyItem[] keys = { key(sk, 6, 7, 2, true), key(sk, 0, 0, 3, false) };
		sk.keyArray = keys;
		// An identity map keeps every item a separate entry whatever equals ItemToSort defines.
		Map<ItemToSort, String> names = new IdentityHashMap<>();
		byte[][] recs = { C, A, B, d };
		String[] ids = { "C", "A", "B", "d" };
		List<ItemToSort> items = new ArrayList<>();
		for (int i = 0; i < recs.length; i++) {
			items.add(new ItemToSort(keys, recs[i]));
			names.put(items.get(i), ids[i]);
		}
		// Packed descending gives 123 (A, d), then -5 (B), then -45 (C).
		Collections.sort(items);
		StringBuilder order = new StringBuilder();
		for (ItemToSort it : items)
			order.append(names.get(it));
		// A and d tie on the packed key; the alphanumeric key puts d first
		assertEquals("dABC", order.toString());
	}
}
