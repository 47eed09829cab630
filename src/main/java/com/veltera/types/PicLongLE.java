/*
 * Eight-byte signed binary item laid out least significant byte first. It overrides only PicLong's
 * two byte routines, keeping their null-buffer handling, and inherits caching and arithmetic.
 */
package com.veltera.types;

public class PicLongLE
    extends PicLong
{
    private static final long serialVersionUID = 123L;

    public PicLongLE(byte[] mem, int offs, int il, int[] dimSize, int[] dim, String name,
                     boolean pComma) {
        super(mem,offs,il,dimSize,dim,name,pComma);
    }

    public PicLongLE(CobolVar par, int offs, int il, int[] dimSize, int[] dim, String name,
                     boolean pComma) {
        super(par,offs,il,dimSize,dim,name,pComma);
    }

    protected void internalSet(byte[] buf, long unscaled) {
        // A null buffer skips the write, as in PicLong.
        if(buf==null)
            return;
        int start = curOffset;
        // 0x0102030405060708 is written as 08 07 06 05 04 03 02 01.
        buf[start++] = (byte)  unscaled;
        buf[start++] = (byte) (unscaled >>> 8);
        buf[start++] = (byte) (unscaled >>> 16);
        buf[start++] = (byte) (unscaled >>> 24);
        buf[start++] = (byte) (unscaled >>> 32);
        buf[start++] = (byte) (unscaled >>> 40);
        buf[start++] = (byte) (unscaled >>> 48);
        buf[  start] = (byte) (unscaled >>> 56);
    }

    protected long getLongFromMem(byte[] buf) {
        long unscaled;
        if(buf!=null) {
            int start = curOffset;
            // The lowest byte needs no long cast because it is not shifted. Each later byte is
            // widened before its shift so that shifts of 32 or more land correctly.
            unscaled  =   buf[start++] & 0xff;
            unscaled |= (long)(buf[start++] & 0xff) << 8;
            unscaled |= (long)(buf[start++] & 0xff) << 16;
            unscaled |= (long)(buf[start++] & 0xff) << 24;
            unscaled |= (long)(buf[start++] & 0xff) << 32;
            unscaled |= (long)(buf[start++] & 0xff) << 40;
            unscaled |= (long)(buf[start++] & 0xff) << 48;
            unscaled |= (long)(buf[  start] & 0xff) << 56;
        } else if(value != null)
            unscaled = value.getUnscaledLong();
        else
            unscaled = 0;
        return unscaled;
    }
}
