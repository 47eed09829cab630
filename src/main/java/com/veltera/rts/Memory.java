package com.veltera.rts;

/**
 * The byte storage shared by the data items of one record.
 */
public interface Memory {

	/**
	 * Stores one byte at an absolute position of the storage.
	 */
	void put(int index, byte b);
}
