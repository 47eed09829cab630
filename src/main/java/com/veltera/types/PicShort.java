/*
 * Signed 16-bit binary numeric item held big-endian in two bytes. A cached value is kept in
 * theValue. Setters and arithmetic methods change only that cache and then call memory.setUnsync.
 * updateMemory writes the cache to the bytes, and updateCache reads the bytes back into it.
 * Subclasses change the byte order only by overriding internalSet and getLongFromMem.
 */
package com.veltera.types;

import com.veltera.rts.Factory;

public class PicShort extends NumericVar {

	private static final long serialVersionUID = 123L;

	public PicShort(byte[] mem, int offs, int il, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(mem, offs, bDigits(2, il, 0), 
				0, true, 2,
				dimSize, dim, name, pComma);
		if (mem != null) {
			// The cache is loaded from the existing bytes only when a byte array is supplied.
			updateCache(mem, theValue);
		}
	}	

	public PicShort(CobolVar par, int offs, int il, int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, bDigits(2, il, 0), 
			  0, true, 2, 
			  dimSize, dim, name, pComma);
	}
	
	int getAlphaBuffSize() {
		return XLEN[2] + 1;
	}
	
	void updateMemory(byte[] mem, CobolNum cn) {
		internalSet(mem, cn.getUnscaledLong());
	}
	
	void updateMemory(byte[] mem) {
		internalSet(mem, num().getUnscaledLong());
	}
	
	protected void internalSet(byte[] buf, long unscaled) {
		int start = curOffset;
		// The high byte is written first; for -2 that gives 0xFF then 0xFE.
		buf[start++] = (byte)(unscaled >>> 8);
		buf[start] = (byte)unscaled;			
	}

	
	void updateCache(byte[] mem, CobolNum cn) {
		cn.set(getLongFromMem(mem), decLen);		
	}

	
	public void defaultInitialize() {
		theValue.lnUnscValue = 0;
		byte[] mem = getMemory();
		Factory.myFill(mem, curOffset, end, (byte)0);
	}

	protected long getLongFromMem(byte[] buf) {
		int start = curOffset;
		// Masking with 0xFF stops byte sign extension, and the cast to short makes 0xFF 0xFE read
		// as -2 rather than 65534.
		short unscaled = (short)((buf[start++] & 0xFF) << 8);
		unscaled |= (short)(buf[start] & 0xFF);
		return unscaled;
	}


	public boolean set(long unscaled) {	
		// The value is narrowed to 16 bits, so 70000 becomes 4464.
		theValue.lnUnscValue = (short)unscaled;
		memory.setUnsync(this);
		return false;
	}
	
	public boolean set(long unscaled, int scale, boolean rounded, boolean checkOverflow) {
		if (checkOverflow && 
			CobolNum.isLongOverflowByte(unscaled, len, signed, scale - decLen)) { 
			// A true result means overflow, and in that case the stored value is left unchanged.
			return true;
		}
		theValue.set(unscaled, scale);
		// The value is kept within the 16-bit range after scaling.
		theValue.lnUnscValue = (short)theValue.lnUnscValue;
		memory.setUnsync(this);
		return false;
	}
	
	public boolean set(CobolNum d, boolean rounded, boolean checkOverflow) {	
		if (checkOverflow && d.isOverflowByte(theValue, len, signed)) {
			return true;
		}
		theValue.set(d.shortValue(rounded), 0);
		memory.setUnsync(this);
		return false;
	}

	public void addToMe(long i) {
		// When another item was the last to use this memory, the cache is reloaded first so the
		// operation applies to the current bytes.
		if (!memory.isLastUsed(this)) {
			updateCache(memory.getMemory(this), theValue);
		}
		theValue.addToMe((short)i);
		memory.setUnsync(this);
	}

	public void subFromMe(long i) {
		if (!memory.isLastUsed(this)) {
			updateCache(memory.getMemory(this), theValue);
		}
		theValue.subFromMe((short)i);
		memory.setUnsync(this);
	}
	
	public void multiplyByMe(long i) {
		if (!memory.isLastUsed(this)) {
			updateCache(memory.getMemory(this), theValue);
		}
		theValue.multiplyByMe((short)i);
		memory.setUnsync(this);
	}
	
	public void divideIntoMe(boolean checkdivbyzero, long i) {
		if (!memory.isLastUsed(this)) {
			updateCache(memory.getMemory(this), theValue);
		}
		theValue.divideIntoMe(checkdivbyzero, (short)i);
		memory.setUnsync(this);
	}

}
