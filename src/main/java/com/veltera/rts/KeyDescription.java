package com.veltera.rts;

/**
 * A key of a file as its driver is told at open: where the key lies in the record and whether
 * records may share its value.
 */
public class KeyDescription {
	/** offset of the key in the record */
	public final int offset;
	/** length of the key in bytes */
	public final int length;
	/** true when records may have equal keys */
	public final boolean duplicates;

	public KeyDescription(int offset, int length, boolean duplicates) {
		this.offset = offset;
		this.length = length;
		this.duplicates = duplicates;
	}
}
