package com.veltera.rts;

/**
 * Defines the keys for sort function. These keys consist of SortKeyItems
 */
public class SortKey {
	/**
	 * the key items
	 */
	public SortKeyItem[] keyArray;

	/**
	 * internal field used for comparison
	 */
	final int[] colSeq = new int[256];

	/**
	 * constructs an empty SortKey instance
	 */
	public SortKey() {
		// initialize standard collating sequence
		for(int i = 0; i < colSeq.length; i++) colSeq[i] = i;
	}

	/**
	 * sets the collating sequence to use with the comparisons
	 *
	 * @param cs - the parameter associating the byte index to the wished weight
	 */
	public void setCollatingSequence(byte[] cs) {
		// A null table keeps the current weights; a shorter table changes only its first cs.length
		// entries.
		if (cs != null) {
			// Masking with 255 turns a signed byte into a weight 0..255, e.g. (byte)0x80 becomes
			// 128.
			for(int i = 0; i < cs.length && i < colSeq.length; i++) colSeq[i] = cs[i] & 255;
		}
	}

	/**
	 * sets the collating sequence to use with the comparisons
	 *
	 * @param cs - the parameter associating the byte index to the wished weight
	 *
	 */
	public void setCollatingSequence(int[] cs) {
		if (cs != null) {
			for(int i = 0; i < cs.length && i < colSeq.length; i++) colSeq[i] = cs[i];
		}
	}

	/**
	 * returns the collating table to use with the comparisons
	 *
	 * @return int[] - the collating values associated to the byte. Element[0] is
	 *  the weight of byte 0, element[1] of byte 1 and so on
	 */
	public int[] getCollatingSequence() {
		// Returns the live array, so a caller writing to it alters later comparisons.
		return colSeq;
	}

	private static boolean isPositive(byte c) {
		switch (c) {
		case '+':
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case '{':
			return true;
		default:
			return false;
		}
	}
}
