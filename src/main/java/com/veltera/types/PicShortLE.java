/*
 * Little-endian form of PicShort: the caching and arithmetic are inherited unchanged, and only the
 * order in which the two bytes are written and read is reversed.
 */
package com.veltera.types;

public class PicShortLE extends PicShort {

	private static final long serialVersionUID = 123L;

	public PicShortLE (byte[] mem, int offs, int il, int[] dimSize, int[] dim, 
			String name, boolean pComma) {
		super(mem, offs, il, dimSize, dim, name, pComma);
	}

	public PicShortLE (CobolVar par, int offs, int il, final int[] dimSize, final int[] dim, 
			String name, boolean pComma) {
		super(par, offs, il, dimSize, dim, name, pComma);
	}
	
	protected void internalSet(byte[] buf, long unscaled) {
		int start = curOffset;
		// The low byte is written first, so -2 is stored as 0xFE then 0xFF.
		buf[start++] = (byte)unscaled;
		buf[start] = (byte)(unscaled >>> 8);		
	}
	
	protected long getLongFromMem(byte[] buf) {
		int start = curOffset;
		// The second byte is the high byte, and the cast to short sign-extends the result.
		short unscaled = (short)(buf[start++] & 0xFF);
		unscaled |= (short)((buf[start] & 0xFF) << 8);
		return unscaled;
	}

}
