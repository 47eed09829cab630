package com.veltera.rts;

/**
 * The relative record number that a record lock holds; compared, equal and hashed by value.
 */
public class KeyValue implements Comparable<KeyValue> {
	private final long recNum;

	public KeyValue(long recNum) {
		this.recNum = recNum;
	}

	public int compareTo(KeyValue other) {
		// Long.compare, not subtraction, so distant record numbers cannot overflow the sign.
		return Long.compare(recNum, other.recNum);
	}

	public boolean equals(Object o) {
		// Same record number means same lock, matching compareTo and hashCode.
		return o instanceof KeyValue && ((KeyValue) o).recNum == recNum;
	}

	public int hashCode() {
		return Long.hashCode(recNum);
	}

	/**
	 * The record number.
	 */
	public String toString() {
		return Long.toString(recNum);
	}
}
