package com.veltera.types;

import java.math.BigDecimal;
import java.math.BigInteger;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.XMLAttributes;

/**
 * Base of every data item: a window of len bytes at curOffset in a byte array that all items of
 * one record share through their memory manager.
 */
public abstract class CobolVar implements ICobolVar, java.io.Serializable {
	private static final long serialVersionUID = 123L;

	public static final byte C_0 = '0';
	public static final byte C_9 = '9';
	public static final byte C_B = 'B';
	public static final byte C_R = 'R';
	public static final byte C_MINUS = '-';
	public static final byte C_PLUS = '+';
	public static final byte C_POINT = '.';
	public static final byte C_COMMA = ',';
	public static final byte C_SLASH = '/';
	public static final byte C_SPACE = ' ';
	public static final byte C_STAR = '*';

	/**
	 * XLEN[n] is how many decimal digits n binary bytes hold: the digits of 2^(8n)-1, e.g.
	 * XLEN[2] is 5 (65535) and XLEN[8] is 20.
	 */
	public static final int[] XLEN = new int[33];
	static {
		for (int i = 1; i < XLEN.length; i++)
			XLEN[i] = BigInteger.ONE.shiftLeft(8 * i).subtract(BigInteger.ONE).toString().length();
	}

	/**
	 * Off: a reference modification out of range is clamped, not an error.
	 */
	static final boolean substringCheck = false;
	/**
	 * Off: a reference modification of length 0 or less gives an empty item, not the rest of it.
	 */
	static final boolean substr0lenAll = false;

	MemMan memory;
	protected int curOffset;
	protected int len;
	protected String name;
	/**
	 * Occurrences per OCCURS dimension, and the byte size of one occurrence per dimension.
	 */
	protected int[] dimensions, dimensionsSize;
	protected boolean isJustified;
	protected boolean isDecPointComma;
	/**
	 * A literal: sets are ignored.
	 */
	protected boolean isFinal;
	/**
	 * A host variable declared as SQL binary: embedded SQL moves its bytes as they are.
	 */
	private boolean sqlBinary;
	/**
	 * The XML description the compiled program gives the item, null when none.
	 */
	private XMLAttributes xmlAttributes;

	/**
	 * Builds an item over mem, the storage of a record, at offset offs.
	 */
	protected CobolVar(byte[] mem, int offs, int len, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean isJust) {
		this(new MemMan(mem), offs, len, dimSize, dim, name, pComma, isJust);
	}

	/**
	 * Builds an item inside parent, at offs from the parent's start, sharing its bytes.
	 */
	protected CobolVar(CobolVar parent, int offs, int len, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean isJust) {
		// A child shares the parent's MemMan, so the write-back of cached numeric values covers
		// the whole record; the offset becomes absolute.
		this(parent.memory, parent.curOffset + offs, len, dimSize, dim, name, pComma, isJust);
	}

	CobolVar(MemMan memory, int offs, int len, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean isJust) {
		this.memory = memory;
		this.curOffset = offs;
		this.len = len;
		this.dimensionsSize = dimSize;
		this.dimensions = dim;
		this.name = name;
		this.isDecPointComma = pComma;
		this.isJustified = isJust;
	}

	/**
	 * The shared bytes, with any numeric value cached ahead of them written back first.
	 */
	public byte[] getMemory() {
		return memory.getMemory();
	}

	public int getOffset() {
		return curOffset;
	}

	/**
	 * Byte length.
	 */
	public int getLen() {
		return len;
	}

	/**
	 * Offset just past the item's last byte.
	 */
	public int getEnd() {
		return curOffset + getLen();
	}

	/**
	 * Byte length at most the item can have.
	 */
	public int getMaxLength() {
		return len;
	}

	/**
	 * Byte length.
	 */
	public int length() {
		return getLen();
	}

	/**
	 * Length in characters.
	 */
	public int getLength() {
		return getLen();
	}

	public String getName() {
		return name;
	}

	public XMLAttributes getIXMLAttributes() {
		return xmlAttributes;
	}

	/**
	 * Gives the item its XML description.
	 */
	public void setXMLAttributes(XMLAttributes xmlAttributes) {
		this.xmlAttributes = xmlAttributes;
	}

	public int[] getDimensions() {
		return dimensions;
	}

	public byte[] getBytes() {
		byte[] b = new byte[getLen()];
		// A copy; later changes to the item do not show in it.
		System.arraycopy(getMemory(), curOffset, b, 0, b.length);
		return b;
	}

	public boolean isSqlBinary() {
		return sqlBinary;
	}

	/**
	 * Marks the item as an SQL binary host variable.
	 */
	public void setSqlBinary(boolean sqlBinary) {
		this.sqlBinary = sqlBinary;
	}

	/**
	 * Moves the bytes of an SQL binary value in: truncated on the right or padded with zero
	 * bytes; SQL NULL (null) gives all zero bytes.
	 */
	public void sqlSetBytes(byte[] value) {
		byte[] mem = getMemory();
		// A null or empty value leaves n at 0, so the whole item is zero-filled.
		int n = value == null ? 0 : Math.min(value.length, getLen());
		if (n > 0)
			System.arraycopy(value, 0, mem, curOffset, n);
		java.util.Arrays.fill(mem, curOffset + n, curOffset + getLen(), (byte) 0);
	}

	public String toString() {
		return new String(getMemory(), curOffset, getLen());
	}

	public boolean set(String value) {
		return set(value, true);
	}

	/**
	 * Moves a text in; without filling, the bytes past a shorter text are left as they are.
	 */
	public boolean set(String value, boolean filling) {
		// String.getBytes uses the platform's default charset, so a character may take more than
		// one byte.
		byte[] b = value.getBytes();
		return set(b, 0, b.length, filling);
	}

	public boolean set(byte[] value) {
		return set(value, 0, value.length, true);
	}

	/**
	 * One character.
	 */
	public boolean set(char c) {
		return set(String.valueOf(c));
	}

	/**
	 * An integer moved to an alphanumeric item gives its digits, without sign.
	 */
	public boolean set(int value) {
		// Widening before abs keeps Integer.MIN_VALUE positive: -2147483648 gives "2147483648".
		return set(Long.toString(Math.abs((long) value)));
	}

	/**
	 * Alphanumeric move of srcLen bytes at srcOffs: left-aligned, truncated on the right or padded
	 * with spaces (when filling); justified items align right, truncating on the left. Literals
	 * are not changed. Returns false: no overflow.
	 */
	public boolean set(byte[] src, int srcOffs, int srcLen, boolean filling) {
		if (isFinal)
			return false;
		byte[] mem = getMemory();
		int l = getLen();
		int diff = l - srcLen;
		if (diff <= 0) {
			// The source is at least as long; a justified item takes its rightmost bytes: with len
			// 3 and srcLen 5 it copies source bytes 2 to 4.
			System.arraycopy(src, isJustified ? srcOffs - diff : srcOffs, mem, curOffset, l);
		} else if (isJustified) {
			// Right-aligned: with len 5, "AB" fills bytes 3 and 4.
			System.arraycopy(src, srcOffs, mem, curOffset + diff, srcLen);
			if (filling)
				java.util.Arrays.fill(mem, curOffset, curOffset + diff, C_SPACE);
		} else {
			System.arraycopy(src, srcOffs, mem, curOffset, srcLen);
			if (filling)
				java.util.Arrays.fill(mem, curOffset + srcLen, curOffset + l, C_SPACE);
		}
		return false;
	}

	/**
	 * Moves a record read from a file in: its bytes from the start, over the maximum length, the
	 * rest space-filled.
	 */
	public void setUsingMaxLen(byte[] value) {
		byte[] mem = getMemory();
		int max = getMaxLength();
		int n = Math.min(value.length, max);
		System.arraycopy(value, 0, mem, curOffset, n);
		// Bounded by getMaxLength, which a subclass may set apart from getLen.
		java.util.Arrays.fill(mem, curOffset + n, curOffset + max, C_SPACE);
	}

	public CobolVar moveTo(PicAlphaEdit dest) {
		dest.set(toString());
		return this;
	}

	public CobolVar moveTo(PicAlphaEditN dest) {
		dest.set(toString());
		return this;
	}

	/**
	 * Moves value into the occurrence of this table that idxs addresses: idxs holds the 1-based
	 * subscripts of the first dim dimensions, nDim their occurrence counts. A subscript beyond its
	 * count moves nothing; the value is cut to the length of one occurrence.
	 */
	public void moveToTable(PicN value, int[] idxs, int[] nDim, int dim) {
		int offs = curOffset;
		for (int i = 0; i < dim; i++) {
			// An out-of-range subscript moves nothing and raises no error.
			if (idxs[i] < 1 || idxs[i] > nDim[i])
				return;
			// E.g. idxs {2, 3} with sizes {50, 10} address curOffset + 50 + 20.
			offs += (idxs[i] - 1) * dimensionsSize[i];
		}
		System.arraycopy(value.getMemory(), value.getOffset(), getMemory(), offs,
				Math.min(value.getLen(), getLen()));
	}

	/**
	 * The characters compared: the bytes of a one-byte alphanumeric item, the text of any other.
	 */
	private static int[] codes(CobolVar v) {
		int[] ret;
		// Bytes are read unsigned, 0 to 255, so no byte compares below zero.
		if (v instanceof PicX && !(v instanceof PicN)) {
			byte[] mem = v.getMemory();
			ret = new int[v.getLen()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = mem[v.curOffset + i] & 0xFF;
		} else {
			String s = v.toString();
			ret = new int[s.length()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = s.charAt(i);
		}
		return ret;
	}

	public int compareTo(CobolVar val) {
		return compareTo(val, null);
	}

	/**
	 * Alphanumeric comparison, the shorter side padded with spaces; with collSeq, characters are
	 * compared by their weights in it.
	 */
	public int compareTo(CobolVar val, int[] collSeq) {
		int[] a = codes(this), b = codes(val);
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			// Padding with spaces makes "AB" equal "AB  ".
			int c1 = weight(i < a.length ? a[i] : ' ', collSeq);
			int c2 = weight(i < b.length ? b[i] : ' ', collSeq);
			if (c1 != c2)
				return c1 - c2;
		}
		return 0;
	}

	private static int weight(int c, int[] collSeq) {
		// A character beyond the collating table compares by its own code.
		return (collSeq != null && c < collSeq.length) ? collSeq[c] : c;
	}

	/**
	 * The text read as a number is compared with value; a text that is no number compares as
	 * text with the value's digits.
	 */
	public int compareTo(CobolNum value) {
		String s = toString().trim();
		// A comma decimal point becomes a period, the only one BigDecimal reads.
		if (isDecPointComma)
			s = s.replace(',', '.');
		BigDecimal bd = value.bigDecimalValue();
		try {
			return new BigDecimal(s).compareTo(bd);
		} catch (NumberFormatException e) {
			// Compared as text against the plain digits of the value, e.g. "ABC" against "12.50".
			return s.compareTo(bd.toPlainString());
		}
	}
}
