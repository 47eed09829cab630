/*
 * Keeps a signed binary numeric item in eight bytes, most significant byte first, with a cached
 * CobolNum (theValue). Setters and arithmetic update that cache and then call
 * memory.setUnsync(this). Arithmetic first reloads the cache through updateCache when memory does
 * not report this item as last used, and updateMemory writes the cache back through internalSet.
 * Both byte routines accept a null buffer: writing is skipped, and reading falls back to the value
 * field or to 0.
 */
package com.veltera.types;

import com.veltera.rts.Factory;

public class PicLong
    extends NumericVar
{
    /**
     * Source for getLongFromMem when no buffer is given. If it is null too, the read yields 0.
     */
    CobolNum value;
    private static final long serialVersionUID = 123L;
    long u_max = Long.MAX_VALUE;

    public PicLong(byte[] mem, int offs, int il, int[] dimSize, int[] dim, String name,
                   boolean pComma) {
        super(mem,offs,bDigits(8,il,0),0,true,8,dimSize,dim,name,pComma);
        // Only the buffer-backed constructor loads the cache from the existing bytes.
        if(mem!=null)
            updateCache(mem,theValue);
    }

    public PicLong(CobolVar par, int offs, int il, int[] dimSize, int[] dim, String name,
                   boolean pComma) {
        super(par,offs,bDigits(8,il,0),0,true,8,dimSize,dim,name,pComma);
    }

    int getAlphaBuffSize() {
        return XLEN[8]+1;//aggiungo 1 per il segno
    }

    void updateMemory(byte[] mem, CobolNum cn) {
        internalSet(mem,cn.getUnscaledLong());
    }

    void updateMemory(byte[] mem) {
        internalSet(mem,num().getUnscaledLong());
    }

    protected void internalSet(byte[] buf, long unscaled) {
        // With no buffer there is nothing to write.
        if(buf==null)
            return;
        int start = curOffset;
        // 0x0102030405060708 is written as 01 02 03 04 05 06 07 08, and -1 as eight FF bytes.
        buf[start++] = (byte) (unscaled >>> 56);
        buf[start++] = (byte) (unscaled >>> 48);
        buf[start++] = (byte) (unscaled >>> 40);
        buf[start++] = (byte) (unscaled >>> 32);
        buf[start++] = (byte) (unscaled >>> 24);
        buf[start++] = (byte) (unscaled >>> 16);
        buf[start++] = (byte) (unscaled >>> 8);
        buf[  start] = (byte)  unscaled;
    }

    void updateCache(byte[] mem, CobolNum cn) {
        cn.set(getLongFromMem(mem), decLen);
    }

    public void defaultInitialize() {
        // Zeroes both the cache and the bytes from curOffset to end, so the two agree.
        theValue.lnUnscValue = 0;
        byte[] mem = getMemory();
        Factory.myFill(mem,curOffset,end,(byte)0);
    }

    protected long getLongFromMem(byte[] buf) {
        long unscaled;
        if(buf!=null) {
            int start = curOffset;
            // Each byte is widened to long before shifting, because an int shift count is taken
            // modulo 32 and a shift by 56 would misplace the byte.
            unscaled  = (long)(buf[start++] & 0xff) << 56;
            unscaled |= (long)(buf[start++] & 0xff) << 48;
            unscaled |= (long)(buf[start++] & 0xff) << 40;
            unscaled |= (long)(buf[start++] & 0xff) << 32;
            unscaled |= (long)(buf[start++] & 0xff) << 24;
            unscaled |= (long)(buf[start++] & 0xff) << 16;
            unscaled |= (long)(buf[start++] & 0xff) << 8;
            unscaled |= (long) (buf[  start] & 0xff);
        } else if(value != null)
            unscaled = value.getUnscaledLong();
        else
            unscaled = 0;
        return unscaled;
    }

    public boolean set(long unscaled) {
        theValue.lnUnscValue=unscaled;
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public boolean set(long unscaled, int scale, boolean rounded,
                       boolean checkOverflow) {
        // An overflowing value returns true before anything changes.
        if(checkOverflow)
            if(CobolNum.isLongOverflowByte(unscaled,len,signed,scale-decLen))
                return true;//isOverflow
        theValue.set(unscaled,scale);
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public boolean set(CobolNum d, boolean rounded, boolean checkOverflow) {
        if(checkOverflow)
            if(d.isOverflowByte(theValue, len, signed))
                return true;//isOverflow
        // The whole source goes to theValue.set with rounded and lenInBytes. PicInt, by contrast,
        // keeps only the integer part.
        theValue.set(d, rounded, lenInBytes);
        memory.setUnsync(this);
        return false;//NO OVERFLOW
    }

    public void addToMe(long i) {
        // Reloads from the bytes first so the sum builds on memory's current content. The long
        // operand is used without narrowing.
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.addToMe(i);
        memory.setUnsync(this);
    }

    public void subFromMe(long i) {
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.subFromMe(i);
        memory.setUnsync(this);
    }

    public void multiplyByMe(long i) {
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.multiplyByMe(i);
        memory.setUnsync(this);
    }

    public void divideIntoMe(boolean checkdivbyzero, long i) {
        // Reloads the cache as in the other arithmetic methods, then divides by the full long
        // operand.
        if(!memory.isLastUsed(this))
            updateCache(memory.getMemory(this),theValue);
        theValue.divideIntoMe(checkdivbyzero,i);
        memory.setUnsync(this);
    }
}
