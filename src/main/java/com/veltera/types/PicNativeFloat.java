package com.veltera.types;

/**
 * COMP-1 item: a 4-byte IEEE float in the machine's byte order; its value is a CobolDouble
 * holding the float's value.
 */
public class PicNativeFloat extends PicNativeDouble {
	private static final long serialVersionUID = 123L;

	public PicNativeFloat(byte[] mem, int offs, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(mem, offs, 4, dimSize, dim, name, pComma);
		// overflow checks into this item reject values beyond the float range
		theValue.type = 3;
	}

	public PicNativeFloat(CobolVar par, int offs, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, 4, dimSize, dim, name, pComma);
		// The item is a float, so overflow checks use the float range.
		theValue.type = 3;
	}

	long toBits(CobolNum cn) {
		// The float's 4 bits fill the low 4 bytes of the long, which updateMemory writes for len
		// 4.
		return Float.floatToIntBits(cn.floatValue());
	}

	double fromBits(long bits) {
		return Float.intBitsToFloat((int) bits);
	}

	/**
	 * The value is kept at float precision, as the bytes hold it.
	 */
	boolean store(double d) {
		// Rounding to a float here keeps the cached value equal to what the bytes read back.
		return super.store((float) d);
	}

	/**
	 * The float's shortest text, e.g. 0.1 rather than the double 0.10000000149011612.
	 */
	public String toString() {
		return Float.toString(tofloat());
	}
}
