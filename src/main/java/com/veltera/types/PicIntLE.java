/*
 * Same four-byte signed binary item as PicInt, but stored least significant byte first. Only the
 * byte order in internalSet and getLongFromMem changes, so caching and arithmetic are inherited
 * unchanged.
 */
package com.veltera.types;

public class PicIntLE
    extends PicInt
{
    private static final long serialVersionUID = 123L;

    public PicIntLE(byte[] mem, int offs, int il, int[] dimSize, int[] dim, String name,
                  boolean pComma) {
        super(mem,offs,il,dimSize,dim,name,pComma);
    }

    public PicIntLE(CobolVar par, int offs, int il, int[] dimSize, int[] dim, String name,
                  boolean pComma) {
        super(par,offs,il,dimSize,dim,name,pComma);
    }

    protected void internalSet(byte[] buf, long unscaled) {
        int start = curOffset;
        // Little-endian: 0x01020304 is stored as 04 03 02 01.
        buf[start++] = (byte)  unscaled;
        buf[start++] = (byte) (unscaled >>> 8);
        buf[start++] = (byte) (unscaled >>> 16);
        buf[  start] = (byte) (unscaled >>> 24);
    }

    protected long getLongFromMem(byte[] buf) {
        int unscaled;
        int start = curOffset;
        unscaled  =  buf[start++] & 0xff;
        unscaled |= (buf[start++] & 0xff) << 8;
        unscaled |= (buf[start++] & 0xff) << 16;
        // The last byte lands in the sign bit, so 02 00 00 80 reads back as -2147483646.
        unscaled |= (buf[  start] & 0xff) << 24;
        return unscaled;
    }
}
