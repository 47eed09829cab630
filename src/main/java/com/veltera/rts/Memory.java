package com.veltera.rts;

/**
 * The byte storage shared by the data items of one record.
 */
public interface Memory {

	/**
	 * Returns the bytes, after writing back any numeric value cached ahead of them.
	 */
	byte[] getMemory();

	/**
	 * Stores one byte at an absolute position of the storage.
	 */
	void put(int index, byte b);

	/**
	 * Tells whether the storage was allocated by an item for itself (a literal) rather than
	 * given by the program as record storage.
	 */
	boolean isDynamic();
}
