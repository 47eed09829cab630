/*
 * Declares a binary numeric item whose physical length, sign, digit counts and lenInBytes flag are
 * all chosen by the caller, with storage and conversion handled by PicBinary.
 */
package com.veltera.types;

/**
 * COMP-4 binary item.
 */
public class Pic9Comp_4 extends PicBinary {

	private static final long serialVersionUID = 123L;

	/**
	 * Constuctor.
	 */
	public Pic9Comp_4(byte[] mem, int offs, int phisicLen, boolean signed, int il,
			int dl, int[] dimSize, int[] dim, String name, boolean pComma, boolean lenInBytes) {

		super(mem, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
		this.lenInBytes = lenInBytes;
	}
	
	public Pic9Comp_4(CobolVar par, int offs, int phisicLen, boolean signed, int il,
			int dl, int[] dimSize, int[] dim, String name, boolean pComma, boolean lenInBytes) {

		super(par, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
		this.lenInBytes = lenInBytes;
	}
}
