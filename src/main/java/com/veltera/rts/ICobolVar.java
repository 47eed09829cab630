package com.veltera.rts;

import com.veltera.types.CobolNum;

/**
 * A data item as the runtime services see it.
 */
public interface ICobolVar {

	/**
	 * Moves a text in by COBOL MOVE rules.
	 */
	boolean set(String value);

	/**
	 * Moves bytes in by COBOL MOVE rules.
	 */
	boolean set(byte[] value);

	/**
	 * Moves an integer in by COBOL MOVE rules.
	 */
	boolean set(int value);

	/**
	 * Moves a record read from a file in, over the item's maximum length.
	 */
	void setUsingMaxLen(byte[] value);

	/**
	 * Compares the item with a number: negative, zero or positive.
	 */
	int compareTo(CobolNum value);

	/**
	 * Returns a copy of the item's bytes.
	 */
	byte[] getBytes();

	/**
	 * Length in characters.
	 */
	int getLength();

	/**
	 * The item's XML description, which XMLStream and JSONStream follow; null when it has none.
	 */
	XMLAttributes getIXMLAttributes();
}
