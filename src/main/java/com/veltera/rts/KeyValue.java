package com.veltera.rts;

import java.util.Arrays;

/**
 * The value of a key, or a relative record number, that a record lock holds. Two values are
 * equal when their bytes are; a record number is kept as eight big-endian bytes, so numbers
 * order as numbers.
 */
public class KeyValue implements Comparable<KeyValue> {
	private final byte[] value;
	private final boolean recordNumber;

	/**
	 * A key value; the bytes are copied.
	 */
	public KeyValue(byte[] key) {
		value = key.clone();
		recordNumber = false;
	}

	/**
	 * A relative record number.
	 */
	public KeyValue(long recNum) {
		value = new byte[8];
		for (int i = 7; i >= 0; i--, recNum >>>= 8)
			value[i] = (byte) recNum;
		recordNumber = true;
	}

	/**
	 * Compares the bytes as unsigned values; a shorter value that is a prefix of the other comes
	 * first.
	 */
	public int compareTo(KeyValue other) {
		return Arrays.compareUnsigned(value, other.value);
	}

	public boolean equals(Object o) {
		return o instanceof KeyValue && Arrays.equals(value, ((KeyValue) o).value);
	}

	public int hashCode() {
		return Arrays.hashCode(value);
	}

	/**
	 * The record number, or the key's bytes as ISO-8859-1 text.
	 */
	public String toString() {
		if (recordNumber) {
			long n = 0;
			for (int i = 0; i < 8; i++)
				n = (n << 8) | (value[i] & 0xff);
			return Long.toString(n);
		}
		return new String(value, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
