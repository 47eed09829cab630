/*
 * Binary numeric item that keeps a cached CobolNum (theValue) in step with the big-endian
 * two's-complement bytes in memory. updateCache reads memory into the cache, updateMemory writes a
 * number back over len bytes, and getLongFromMem does the raw decode. u_max holds the unsigned
 * limit for fields shorter than eight bytes.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;

public abstract class PicBinary extends NumericVar  {
	private static final long serialVersionUID = 123L;
	CobolNum value;
	long u_max = Long.MAX_VALUE;

	public PicBinary(byte[] mem,int offs,int phisicLen,boolean signed,int intLen,int decLen,int[] dimSize,int[] dim,String name,boolean pComma) {
		super(mem,offs,intLen,decLen,signed,phisicLen,dimSize,dim,name,pComma);
		// u_max becomes 2^(len*8). For len 2 the loop doubles 2 fifteen times, giving 65536.
		if(len<8) {
			u_max = 2;
			for(int i=1;i<(len*8);i++)
				u_max *= 2;
		}
		if (mem != null) {
			updateCache(mem,theValue);
		}
	}
	
	public PicBinary(CobolVar parent,int offs,int phisicLen,boolean signed,int intLen,int decLen,int[] dimSize,int[] dim,String name,boolean pComma) {
		super(parent,offs,intLen,decLen,signed,phisicLen,dimSize,dim,name,pComma);
		if(len<8) {
			u_max = 2;
			for(int i=1;i<(len*8);i++)
				u_max *= 2;
		}
	}

	/**
	 * Constructor
	 */
	public PicBinary(long initValue,int phisicLen, boolean signed, int intLen, int decLen, boolean pComma) {
		super((byte[])null, 0, intLen, decLen, signed, phisicLen, null, null, "$literal" , pComma);
		set(CobolNum.noo(initValue, decLen), false, false);
	}
        
	int getAlphaBuffSize() {
		return CobolVar.XLEN[getMaxLength()]+2;
	}
	
	void updateMemory(byte[] mem,CobolNum cobolNum) {
		if(mem!=null)
			cobolNum.toBinaryByteArray(mem,curOffset,len);
	}
	
	void updateMemory(byte[] mem) {
		if(mem!=null)
			num().toBinaryByteArray(mem,curOffset,len);
	}

	void updateCache(byte[] mem,CobolNum cobolNum) {
		// Up to 18 digits fit in a long; wider fields are decoded through BigCobolDec.
		if(intLen+decLen<=18) {
			cobolNum.set(getLongFromMem(mem),decLen);
		}
		else {
			cobolNum.set(new BigCobolDec(mem, curOffset, len, signed, decLen));				
		}
	}
	
	public void defaultInitialize() {
		theValue.lnUnscValue = 0;
		byte[] mem = getMemory();
		Factory.myFill(mem, curOffset, end, (byte)0);
	}
	
	/**
	 * Decodes len bytes from curOffset, most significant byte first. Without memory it falls back
	 * on value's unscaled long, or on zero when value is null.
	 */
	protected long getLongFromMem(byte[] buf) {
		long unscaled;
		if(buf!=null) {
			int start = curOffset;
			int i;
			// A negative leading byte on a signed field first sets every byte above len to 0xff.
			// For len 2 and bytes FF FE the result is -2.
			if(signed && buf[start]<0) {
				unscaled = 0L;
				i=7;
				// sign-extend the bytes above the field length
				for(;i>=len;i--) {
					unscaled |= ((long)0xff << (i*8));
				}
			} else {
				unscaled = 0L;
				i=len-1;
			}
			for(;i>0;i--) {
				unscaled |= (((long)buf[start++] & 0xffL) << (i*8));
			}
			unscaled |= (((long)buf[start] & 0xffL));
		} else if (value!=null)
			unscaled = value.getUnscaledLong();
		else
			unscaled = 0;
		if(!signed && unscaled<0) {
			unscaled = -unscaled;
		}
		return unscaled;
	}
}
