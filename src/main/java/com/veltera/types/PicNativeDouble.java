package com.veltera.types;

import com.veltera.rts.Config;

import java.math.BigDecimal;

/**
 * COMP-2 item: an 8-byte IEEE double in the machine's byte order (veltera.little_endian
 * overrides it, as for sort keys); its value is a CobolDouble.
 */
public class PicNativeDouble extends NumericVar {
	private static final long serialVersionUID = 123L;

	static final boolean BIG_ENDIAN = !Config.getProperty(".little_endian", Config.LITTLE_ENDIAN);

	public PicNativeDouble(byte[] mem, int offs, int[] dimSize, int[] dim, String name, boolean pComma) {
		this(mem, offs, 8, dimSize, dim, name, pComma);
	}

	public PicNativeDouble(CobolVar par, int offs, int[] dimSize, int[] dim, String name, boolean pComma) {
		this(par, offs, 8, dimSize, dim, name, pComma);
	}

	PicNativeDouble(byte[] mem, int offs, int len, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(mem, offs, 0, 0, true, len, dimSize, dim, name, pComma);
		// This replaces the decimal CobolNum set up by NumericVar. Only an item given its own
		// memory reads its bytes here.
		theValue = new CobolDouble(0);
		if (mem != null)
			updateCache(mem, theValue);
	}

	PicNativeDouble(CobolVar par, int offs, int len, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, 0, 0, true, len, dimSize, dim, name, pComma);
		theValue = new CobolDouble(0);
	}

	/**
	 * The IEEE bits of the value as stored: a long for a double.
	 */
	long toBits(CobolNum cn) {
		return Double.doubleToLongBits(cn.doubleValue());
	}

	double fromBits(long bits) {
		return Double.longBitsToDouble(bits);
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		long bits = toBits(cn);
		for (int i = 0; i < len; i++) {
			// Byte i of the bits goes to position i, or to len - 1 - i when big-endian; 1.0
			// big-endian starts 3F F0.
			int pos = BIG_ENDIAN ? curOffset + len - 1 - i : curOffset + i;
			mem[pos] = (byte) (bits >>> (i * 8));
		}
	}

	void updateCache(byte[] mem, CobolNum cn) {
		long bits = 0;
		// The most significant byte is read first, so each shift makes room for the next lower
		// one.
		for (int i = len - 1; i >= 0; i--) {
			int pos = BIG_ENDIAN ? curOffset + len - 1 - i : curOffset + i;
			bits = (bits << 8) | (mem[pos] & 0xFF);
		}
		cn.set(fromBits(bits));
	}

	/**
	 * Stores d as the item holds it; false: no overflow.
	 */
	boolean store(double d) {
		// Sets on a final item are ignored.
		if (isFinal)
			return false;
		theValue.set(d);
		memory.setUnsync(this);
		return false;
	}

	public boolean set(double d) {
		return store(d);
	}

	public boolean set(float f) {
		return store(f);
	}

	/**
	 * Checked overflow: a value that is not finite, or for a float item beyond the float range.
	 */
	public boolean set(long unscaled, int scale, boolean rounded, boolean checkOverflow) {
		CobolNum d = CobolNum.noo(unscaled, scale);
		// On overflow nothing is stored and the old value stays.
		if (checkOverflow && d.isOverflow(theValue, 0))
			return true;
		// The decimal becomes the nearest double.
		return store(d.doubleValue());
	}

	public boolean set(CobolNum d, boolean rounded, boolean checkOverflow) {
		if (checkOverflow && d.isOverflow(theValue, 0))
			return true;
		return store(d.doubleValue());
	}

	public boolean set(BigDecimal value) {
		return store(value.doubleValue());
	}

	public double todouble() {
		return num().doubleValue();
	}

	public float tofloat() {
		return num().floatValue();
	}

	public void defaultInitialize() {
		store(0);
	}
}
