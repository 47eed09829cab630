/*
 * Declares a numeric item built on PicNativeBinary, taking physical length, sign, digit counts and
 * the lenInBytes flag from the caller; the two constructors differ only in working over a buffer
 * or over a parent item.
 */
package com.veltera.types;

/**
 * COMP-5 native binary item.
 */
public class Pic9Comp_5 extends PicNativeBinary {

	private static final long serialVersionUID = 123L;
		
	/**
	 * Constuctor.
	 */
	public Pic9Comp_5(byte[] mem, int offs, int phisicLen, boolean signed, int il,
			int dl, int[] dimSize, int[] dim, String name, boolean pComma, boolean lenInBytes) { 

		super(mem, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
		this.lenInBytes = lenInBytes;
		
	}
	
	public Pic9Comp_5(CobolVar par, int offs, int phisicLen, boolean signed, int il,
			int dl, int[] dimSize, int[] dim, String name, boolean pComma, boolean lenInBytes) { 

		super(par, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
		this.lenInBytes = lenInBytes;
	}
}
