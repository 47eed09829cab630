/*
 * Declares a binary numeric item that is always two bytes long and signed, with the given integer
 * digit count and no decimal digits; storage and conversion come from PicBinary.
 */
package com.veltera.types;

public final class Pic9Comp_1 extends PicBinary {

	private static final long serialVersionUID = 123L;

	/**
	 * Constuctor.
	 */
	public Pic9Comp_1(byte[] mem, int offs, int phisicLen, int il,
			int dl, int[] dimSize, int[] dim, boolean s, String name, boolean pComma) {

		super(mem, offs, 2, true, il, 0, dimSize, dim, name, pComma);
		lenInBytes = true;
	}
	
	public Pic9Comp_1(CobolVar par, int offs, int phisicLen, int il,
			int dl, int[] dimSize, int[] dim, boolean s, String name, boolean pComma) {

		super(par, offs, 2, true, il, 0, dimSize, dim, name, pComma);
		lenInBytes = true;
	}
	
	public Pic9Comp_1(long initValue, int phisicLen, int il,
			int dl, boolean s, boolean pComma) {

		super(initValue, 2, true, il, 0, pComma);
	}
}
