package com.veltera.types;

/**
 * Alphanumeric item <code>pic x...</code>, one byte per character; also the literal built from a
 * String or from bytes.
 */
public class PicX extends CobolVar {
	private static final long serialVersionUID = 123L;

	public PicX(byte[] mem, int offs, int len, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean isJust) {
		super(mem, offs, len, dimSize, dim, name, pComma, isJust);
	}

	public PicX(CobolVar parent, int offs, int len, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean isJust) {
		super(parent, offs, len, dimSize, dim, name, pComma, isJust);
	}

	/**
	 * Literal over the text's bytes.
	 */
	public PicX(String value) {
		// The bytes come from the platform's default charset.
		this(value.getBytes());
	}

	/**
	 * Literal over value itself, which is not copied.
	 */
	public PicX(byte[] value) {
		// The literal spans the whole array, from offset 0, with no dimensions.
		super(new MemMan(value, true), 0, value.length, null, null, "$literal", false, false);
		isFinal = true;
	}

	/**
	 * Moves another alphanumeric item's bytes in.
	 */
	public void set(PicX px) {
		set(px.getMemory(), px.getOffset(), px.getLen(), true);
	}
}
