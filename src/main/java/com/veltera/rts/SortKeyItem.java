package com.veltera.rts;

/**
 * Defines the keys for sort function. These keys can be of a variety of
 * formats according to their implementation,(binary,zoned-decimal...) and
 * wether are ascending or descending
 */
public class SortKeyItem implements VarType {

	/**
	 * Read once at class load; it fixes the byte order used for binary and floating-point keys.
	 */
	private static boolean littleEndian =
		Config.getProperty(".little_endian",Config.LITTLE_ENDIAN);
	/**
	 * internal field used for comparison
	 */
	private final static int[] zonedCS = new int[256];
	static {
		// Identity weights, except '{' and 'A'..'I' weigh as the digits '0'..'9', so 'A' sorts
		// equal to '1'.
		for(int i = 0; i < zonedCS.length; i++) zonedCS[i] = i;
		zonedCS['{'] = '0';
		zonedCS['A'] = '1';
		zonedCS['B'] = '2';
		zonedCS['C'] = '3';
		zonedCS['D'] = '4';
		zonedCS['E'] = '5';
		zonedCS['F'] = '6';
		zonedCS['G'] = '7';
		zonedCS['H'] = '8';
		zonedCS['I'] = '9';
	}

	/**
	 * descending is the flag that indicates wether
	 * the key is ascending or descending
	 */
	public final boolean descending;

	/**
	 * is the value format of the key
	 */
	public final int  type;

	/**
	 * is the offset of the bytes where the key begins
	 */
	private int offset;

	/**
	 * is the bytes-size of the key
	 */
	public final int size;

	/**
	 * is the decimal digits of the key
	 */
	public final int digits;

	/**
	 * is the offset of the bytes where the signum of the key
	 * stays
	 */
	private int signumOffset;

	/**
	 * internal field used for comparison to start way of
	 * bytes array
	 */
	private int compStart;
	/**
	 * internal field used for comparison to end way of
	 * bytes array
	 */
	private int compEnd;
	/**
	 * internal field used for comparison to adjust comparison
	 * way of bytes array
	 */
	private int compInc;

	/**
	 * pointer to parent SortKey
	 */
	private SortKey parent;

	/**
	 * constructs an instance of SortKeyItem,with the given
	 * parameters
	 * @param direction determines ascending (false) or descending (true)
	 * @param type defines the format
	 * @param offset defines the bytes-offset of the begin of the key
	 * @param size defines the bytes-size of the key
	 * @param digits defines the decimal-digits of the key
	 * @param parent the SortKey this item belongs to
	 */
	public SortKeyItem(boolean direction,
		int type, int offset, int size,
		int digits, SortKey parent)
	{
		this.descending = direction;
		this.size = size;
		this.digits = digits;
		this.parent = parent;
		// Must follow the assignment of size, because setOffset derives compEnd from offset +
		// size.
		setOffset(offset);
		compInc = 1;
		switch(type) {
		case 0 :
		case 1 :
		case 7 :
		case 9 :
		case 10 :
		case 12 :
		case 16 :
		case 17 :
		case 18 :
		case 19 :
		case 20 :
		case 22 :
			this.type = type;
			break;
		// sign in the last byte
		case 2 :
		case 3 :
		case 6 :
		case 8 :
			// For offset 10 and size 5 the sign is read from byte 14.
			this.signumOffset = offset + size - 1;
			this.type = type;
			break;
		// sign in the first byte
		case 4 :
		case 5 :
		case 11 :
			this.signumOffset = offset;
			this.type = type;
			break;
		// binary types
		case 13 :
		case 14 :
			// Walk from the highest address down so the most significant byte is compared first:
			// offset 0, size 4 gives compStart 3, compEnd -1.
			if (littleEndian) {
				this.compStart = offset + size - 1;
				this.compEnd = offset - 1;
				this.compInc = -1;
				this.signumOffset = offset;
			}
			// The sign is taken from the first byte compared: the last byte when little-endian,
			// offset otherwise.
			this.signumOffset = this.compStart;
			this.type = type;
			break;
		// floating-point; 8 bytes are compared as double
		case 15 :
			this.signumOffset = 0;
			// Size 8 is compared as a double (type 99); any other size is read as a 4-byte float.
			this.type =  size == 8 ? 99 : 15;
			if (littleEndian) {
				this.compStart = offset + size - 1;
				this.compEnd = offset - 1;
				this.compInc = -1;
			}
			break;
		default: this.type = type;
		}
	}

	public int getOffset() {return offset;}

	/**
	 * Resets the walk to ascending addresses over offset..offset+size-1.
	 */
	private void setOffset(int o) {
		offset = o;
		compStart = offset;
		compEnd = offset + size;
	}

	/**
	 * Shifts every stored position down by o and keeps the walk direction: offset 20 with o 20
	 * becomes 0.
	 */
	public void removeOffset(int o) {
		offset -= o;
		compStart -= o;
		compEnd -= o;
		signumOffset -= o;
	}

	/**
	 * '+', the digits, 'A'..'I' and '{' count as positive; any other byte, such as '-', counts as
	 * negative.
	 */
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

	/**
	 * Returns the first weight difference in compStart..compEnd order, or 0 when every byte
	 * matches.
	 */
	private int zoncmp(byte[] rec1, byte[] rec2) {
	    int d;
	    for(int i = compStart; i != compEnd; i+=compInc)
	      if ((d = zonedCS[rec1[i] & 255] - zonedCS[rec2[i] & 255]) != 0) return d;
	    return 0;
	}

	/**
	 * Negatives sort before positives; between two negatives the magnitude order is reversed.
	 */
	private int zoncmp(byte[] rec1, boolean neg1, byte[] rec2, boolean neg2) {
		if (neg1) {
		  if (neg2) return -zoncmp(rec1,rec2);
		  else return -1;
		} else {
		  if (neg2) return 1;
		  else return zoncmp(rec1,rec2);
		}
	}

	/**
	 * Uses the parent's collating weights, so parent must be set before any compare.
	 */
	private int memcmp(byte[] rec1, byte[] rec2) {
	    int d;
	    for (int i = compStart; i != compEnd; i+=compInc)
	      if ((d = parent.colSeq[rec1[i] & 255] - parent.colSeq[rec2[i] & 255]) != 0) return d;
	    return 0;
	}

	private int memcmp(byte[] rec1, boolean neg1, byte[] rec2, boolean neg2) {
		if (neg1) {
		  if (neg2) return -memcmp(rec1,rec2);
		  else return -1;
		} else {
		  if (neg2) return 1;
		  else return memcmp(rec1,rec2);
		}
	}

	/**
	 * Both negative is not reversed: in two's complement the byte order already matches the value
	 * order, e.g. -1 sorts after -2.
	 */
	private int bincmp(byte[] rec1, boolean neg1, byte[] rec2, boolean neg2) {
		if (neg1) {
		  if (neg2) return memcmp(rec1,rec2);
		  else return -1;
		} else {
		  if (neg2) return 1;
		  else return memcmp(rec1,rec2);
		}
	}

	/**
	 * Always reads 4 bytes starting at offset, whatever size holds.
	 */
	private float toFloat(byte[] mem) {
		int ret; int i = offset;
		if (littleEndian) {
			ret  = (int)mem[i++] & 0xFF;
			ret |= ((int)mem[i++] & 0xFF) << 8;
			ret |= ((int)mem[i++] & 0xFF) << 16;
			ret |= ((int)mem[i++] & 0xFF) << 24;
		} else {
			ret  = ((int)mem[i++] & 0xFF) << 24;
			ret |= ((int)mem[i++] & 0xFF) << 16;
			ret |= ((int)mem[i++] & 0xFF) << 8;
			ret |= (int)mem[i++] & 0xFF;
		}
		return Float.intBitsToFloat(ret);
	}

	private double toDouble(byte[] mem) {
		long ret; int i = offset;
		if (littleEndian) {
			ret  = (long)mem[i++] & 0xFF;
			ret |= ((long)mem[i++] & 0xFF) << 8;
			ret |= ((long)mem[i++] & 0xFF) << 16;
			ret |= ((long)mem[i++] & 0xFF) << 24;
			ret |= ((long)mem[i++] & 0xFF) << 32;
			ret |= ((long)mem[i++] & 0xFF) << 40;
			ret |= ((long)mem[i++] & 0xFF) << 48;
			ret |= ((long)mem[i++] & 0xFF) << 56;
		} else {
			ret  = ((long)mem[i++] & 0xFF) << 56;
			ret |= ((long)mem[i++] & 0xFF) << 48;
			ret |= ((long)mem[i++] & 0xFF) << 40;
			ret |= ((long)mem[i++] & 0xFF) << 32;
			ret |= ((long)mem[i++] & 0xFF) << 24;
			ret |= ((long)mem[i++] & 0xFF) << 16;
			ret |= ((long)mem[i++] & 0xFF) << 8;
			ret |= (long)mem[i++] & 0xFF;
		}
		return Double.longBitsToDouble(ret);
	}

	/**
	 * Returns negative, zero or positive; both arrays must hold the key at the same offset.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		int Return;
		switch (type) {
		case 2 :
		case 3 :
		case 4 :
		case 5 :
				Return = zoncmp(rec1, !isPositive(rec1[signumOffset]),
								rec2, !isPositive(rec2[signumOffset]));
				break;
		case 6 :
		case 8 :
				// A low nibble of 0xD in the sign byte marks a negative packed value.
				Return = memcmp(rec1, (rec1[signumOffset] & 0xF) == 0xD,
								rec2, (rec2[signumOffset] & 0xF) == 0xD);
				break;
		case 11 :
		case 13 :
				// The top bit of the sign byte is the two's-complement sign.
				Return = bincmp(rec1, (rec1[signumOffset] & 0x80) != 0,
								rec2, (rec2[signumOffset] & 0x80) != 0);
				break;
		case 15 :
				// Only the sign of the difference is returned; a NaN operand compares as equal.
				float fres = toFloat(rec1) - toFloat(rec2);
				if (fres > 0) Return = 1;
				else if (fres < 0) Return = -1;
				else Return = 0;
				break;
		case 99 :
				double dres = toDouble(rec1) - toDouble(rec2);
				if (dres > 0) Return = 1;
				else if (dres < 0) Return = -1;
				else Return = 0;
				break;
		default :
				Return = memcmp(rec1, rec2);
		}
		// Descending keys flip the result after every type-specific rule is applied.
		if (descending) return -Return;
		else return Return;
	}
}
