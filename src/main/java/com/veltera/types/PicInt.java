/*
 * Keeps a signed binary numeric item in four bytes of a shared buffer, most significant byte
 * first, next to a cached CobolNum (theValue). Setters and arithmetic change only the cache and
 * then call memory.setUnsync(this). Before arithmetic, the cache is reloaded from the bytes
 * through updateCache when memory does not report this item as last used. updateMemory writes the
 * cache back through internalSet.
 */
package com.veltera.types;

import com.veltera.rts.Factory;

public class PicInt
    extends NumericVar
{
    private static final long serialVersionUID = 123L;
    
    public PicInt(byte[] mem, int offs, int il, int[] dimSize, int[] dim, String name,
                  boolean pComma) {
        super(mem,offs,bDigits(4,il,0),0,true,4,dimSize,dim,name,pComma);
        // Only the buffer-backed constructor loads the cache from the bytes already in memory.
        if(mem!=null)
            updateCache(mem, theValue);
    }

    public PicInt(CobolVar par, int offs, int il, int[] dimSize, int[] dim, String name,
                  boolean pComma) {
        super(par,offs,bDigits(4,il,0),0,true,4,dimSize,dim,name,pComma);
    }

    int getAlphaBuffSize() {
        return XLEN[4]+1;//aggiungo 1 per il segno
    }

    void updateMemory(byte[] mem, CobolNum cn) {
        internalSet(mem,cn.getUnscaledLong());
    }

    void updateMemory(byte[] mem) {
        internalSet(mem,num().getUnscaledLong());
    }

    protected void internalSet(byte[] buf, long unscaled) {
        int start = curOffset;
        // Big-endian layout: 0x01020304 is stored as 01 02 03 04 and -2 as FF FF FF FE. Only the
        // low 32 bits of unscaled reach memory.
        buf[start++] = (byte) (unscaled >>> 24);
        buf[start++] = (byte) (unscaled >>> 16);
        buf[start++] = (byte) (unscaled >>> 8);
        buf[  start] = (byte)  unscaled;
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
        int unscaled;
        int start = curOffset;
        unscaled  = (buf[start++] & 0xff) << 24;
        unscaled |= (buf[start++] & 0xff) << 16;
        unscaled |= (buf[start++] & 0xff) << 8;
        unscaled |=  buf[  start] & 0xff;
        // The int is sign-extended on return, so FF FF FF FE yields -2 rather than 4294967294.
        return unscaled;
    }

    public boolean set(long unscaled) {
        // Keeps only the low 32 bits, which are the bytes internalSet will write.
        theValue.lnUnscValue=(int)unscaled;
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public boolean set(long unscaled, int scale, boolean rounded,
                       boolean checkOverflow) {
        // On overflow it returns true and leaves the cache untouched. The test receives scale
        // minus decLen.
        if(checkOverflow)
            if(CobolNum.isLongOverflowByte(unscaled,len,signed,scale-decLen))
                return true;//isOverflow
        theValue.set(unscaled, scale);
        // Narrows to 32 bits after set has applied the scale.
        theValue.lnUnscValue=(int)theValue.lnUnscValue;
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public boolean set(CobolNum d, boolean rounded, boolean checkOverflow) {
        if(checkOverflow)
            if(d.isOverflowByte(theValue, len, signed))
                return true;//isOverflow
        // Only the integer part of the source is kept, rounded if asked, and it is stored with
        // scale 0.
        theValue.set(d.intValue(rounded),0);
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public void addToMe(long i) {
        // Reloads the cache first so the sum starts from the current bytes. The operand is
        // narrowed to int.
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.addToMe((int)i);
        memory.setUnsync(this);
    }

    public void subFromMe(long i) {
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.subFromMe((int)i);
        memory.setUnsync(this);
    }

    public void multiplyByMe(long i) {
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.multiplyByMe((int)i);
        memory.setUnsync(this);
    }

    public void divideIntoMe(boolean checkdivbyzero, long i) {
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        // The divisor is narrowed to int, like the operands of the other arithmetic methods.
        theValue.divideIntoMe(checkdivbyzero,(int)i);
        memory.setUnsync(this);
    }
}
