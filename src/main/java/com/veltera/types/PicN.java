/*
 * Implements a national text item on top of PicX, storing each character as two bytes encoded by
 * one shared UTFEndian handler. Text and numeric sources become chars and are encoded with
 * charToByte. set(byte[],int,int,boolean) then writes them, truncating or padding with encoded
 * spaces according to isJustified. Items built from a literal are marked isFinal, and that writer
 * leaves them unchanged. Reads decode the bytes back to chars for toString, comparison and
 * substring views, which share the parent's bytes.
 */
package com.veltera.types;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.VelteraRuntimeException;

public class PicN
    extends PicX
    implements IPicN
{
    private static final UTFEndian utfHandler;
    static {
        utfHandler = UTFEndian.noo();
    }
    private static final char fillCh = ' ';
    /**
     * Two-byte encodings of space and '0', used as fill patterns by set, setSpace and setAllZero.
     */
    private static final byte[] fillBA = utfHandler.charToByte(new char[] {fillCh}, new byte[2], 0, 1);
    private static final byte[] zeroBA = utfHandler.charToByte(new char[] {'0'}, new byte[2], 0, 1);
    private static final long serialVersionUID = 123L;

    static byte[] stringToByte(String s, byte[] b) {
        return stringToByte(s,b,0,b.length);
    }
    static byte[] stringToByte(String s, byte[] b, int offset, int len) {
        return charToByte(s.toCharArray(),b,offset,len);
    }
    static byte[] charToByte(char[] c, byte[] b, int offset, int len) {
        return utfHandler.charToByte(c,b,offset,len);
    }
    public static char[] byteToChar(byte[] b, int offset, int len) {
        return utfHandler.byteToChar(b,offset,len);
    }
    public static PicN literalN(String str) {
        return new PicN(str);
    }

    public
    PicN(byte[] mem, int offs, int len, int[] dimSize, int[] dim,
         String name, boolean pComma, boolean isJust) {
        super(mem,offs,len,dimSize,dim,name,pComma,isJust);
    }

    public
    PicN(CobolVar par, int offs, int len, int[] dimSize, int[] dim,
         String name, boolean pComma, boolean isJust) {
        super(par,offs,len,dimSize,dim,name,pComma,isJust);
    }

    public
    PicN(String value) {
        // Two bytes per char, so a 3-char literal gets a 6-byte buffer.
        super(stringToByte(value,new byte[value.length()*2]));
        isFinal = true;
    }
    private static byte[] adjByte(byte[] val) {
        // A single byte is widened to two: 0x41 becomes 00 41 and 0xFF becomes FF FF. Both paths
        // then go through the handler's swapByteArray.
        if(val.length==1) {
            byte[] ret = new byte[2];
            if((ret[1]=val[0]) == (byte)255)
                ret[0] = (byte)255;
            else
                ret[0] = 0;
            utfHandler.swapByteArray(ret);
            return ret;
        }
        utfHandler.swapByteArray(val);
        return val;
    }
    public
    PicN(byte[] value) {
        super(adjByte(value));
        isFinal = true;
    }
    public
    PicN(int ch) {
        // High byte first: 0x4E2D gives 4E 2D. Bits above 16 are dropped.
        super(new byte[] {(byte)((ch & 0xFF00)>>8),(byte)(ch & 0xFF)});
        isFinal = true;
    }

    protected void set(NumericVar nv) {
        int nvLen = nv.intLen+nv.decLen;
        int len = Math.max(getLength(), nvLen);
        char[] srcC;
        byte[] srcB = new byte[len];
        nv.num().toCobolByteArray(srcB,len);
        // When the field is wider than the number, leading C_0 bytes in the extra width are
        // skipped. For example, a 5-char field and a 3-digit value give len 5, and if the first
        // two bytes are C_0, only the 3 digits remain.
        if(nvLen<len) {
            int end = len - nv.intLen - nv.decLen, offs = 0;
            for(;offs<end;offs++)
                if(srcB[offs]!=C_0)
                    break;
            srcC = new char[len - offs];
            for(int i=offs; i<len; i++)
                srcC[i-offs] = (char)srcB[i];
        } else {
            // Here len equals nvLen, so offs is 0 on both branches and every digit is copied.
            if(isJustified) {
                int offs = nvLen - len;
                srcC = new char[nvLen-offs];
                for(int i=offs; i<nvLen; i++)
                    srcC[i-offs] = (char)srcB[i];
            } else {
                int offs = 0;
                srcC = new char[len - offs];
                for(int i=offs; i<len; i++)
                    srcC[i-offs] = (char)srcB[i];
            }
        }
        set(srcC,true);
    }
    public boolean set(char[] value, boolean filling) {
        int bLen;
        byte[] src = charToByte(value,new byte[bLen=(value.length*2)],0,bLen);
        return set(src,0,src.length,filling);
    }
    public boolean set(String value, boolean filling) {
        return set(value.toCharArray(),filling);
    }
    public boolean set(byte [] src, int srcStart, int srcLen, boolean filling) {
        int end = getEnd();
        int len = getLen();
        // diff is the spare room in bytes: zero or negative means the source is truncated,
        // positive means padding.
        int diff = len - srcLen;
        if(isFinal)
            return false;

        if(diff == 0 || diff < 0)
        {
            // Justified keeps the rightmost len bytes by starting -diff bytes into the source.
            // Otherwise the leftmost len bytes are kept.
            if(isJustified)
            {
                Factory.myArraycopy(src,srcStart - diff,
                                    getMemory(),getOffset(),len);
            }
            else
                Factory.myArraycopy(src,srcStart,
                                    getMemory(),getOffset(),len);
        }
        else
        {
            // Justified puts the source at the right end and fills the left part with encoded
            // spaces only when filling is set. A 6-byte field with a 2-byte source goes to
            // offset+4. The other branch does the reverse.
            if(isJustified)
            {
                Factory.myArraycopy(src,srcStart,
                                    getMemory(),getOffset() + diff,srcLen);
                if(filling)
                    Factory.myFill(getMemory(),getOffset(),end - srcLen,fillBA);
            }
            else
            {
                Factory.myArraycopy(src,srcStart,
                                    getMemory(),getOffset(),srcLen);
                if(filling)
                    Factory.myFill(getMemory(),getOffset() + srcLen,end,
                                   fillBA);
            }
        }
        // Truncation is not reported, and the result is always false.
        return false;
    }
    public void set(PicX px) {
        String val = px.toString();
        set(stringToByte(val,new byte[val.length()*2]));
    }
    public void set(PicNumEdit pe) {
        String val = pe.toString();
        set(stringToByte(val,new byte[val.length()*2]));
    }
    public void set(PicN px) {
        super.set(px);
    }
    public CobolVar moveTo(PicX dest) {
        dest.set(toString());
        return this;
    }

    public int compareTo(NumericLiteralAll literal) {
        return -literal.compareTo(this);
    }
    public int compareTo(CobolVar val) {
        // Compares decoded chars with the other item's string by char code. The shorter side
        // counts as padded with spaces, so AB equals "AB  " and AB is below ABC.
        char[] mem = byteToChar(getMemory(),getOffset(),getLen());
        char[] val_mem = val.toString().toCharArray();
        int i = 0;
        int minLen = (mem.length<=val_mem.length)?mem.length:val_mem.length;
        for(; i<minLen; i++)
            if(mem[i] != val_mem[i])
                return mem[i] - val_mem[i];
        if(mem.length<val_mem.length) {
            for(; i<val_mem.length; i++)
                if(fillCh != val_mem[i])
                    return fillCh - val_mem[i];
        } else {
            for(; i<mem.length; i++)
                if(mem[i] != fillCh)
                    return mem[i] - fillCh;
        }
        return 0;
    }
    public int compareTo(NumericVar nv) {
        // The numeric's basic string is wrapped as a PicN literal and compared by PicX's
        // compareTo.
        return super.compareTo(new PicN(nv.basicToString()));
    }
    public int compareTo(NumericLiteralAll literal, int[] collSeq) {
        return -literal.compareTo(this,collSeq);
    }
    public int compareTo(CobolVar val, int[] collSeq) {
        return compareTo(val);
    }
    public int compareTo(NumericVar nv, int[] collSeq) {
        return super.compareTo(new PicN(nv.basicToString()), collSeq);
    }
    public String toString() {
        return new String(byteToChar(getMemory(),getOffset(),getLen()));
    }

    public int getLength() {
        if(getMemory() == null)
            return 0;

        // The stored length is in bytes, so a 20-byte item has 10 chars. Without memory the result
        // is 0.
        return (getLen() / 2);
    }
    public byte tobyte() {
        String s = toString();
        byte result;
        if(s.length() > 0)
            result = (byte) s.charAt(0);
        else
            result = 0;
        return result;
    }
    public ICobolVar intISub(int start) {
        return subN(start);
    }
    public ICobolVar intISub(int start, int subLen) {
        return subN(start, subLen);
    }
    public final PicN subN(int start) {
        // Runs to the end: 10 chars from start 4 gives length 7.
        return subN(start, getLen() / 2 - start + 1);
    }
    public final PicN subN(int start, int subLen) {
        char[] c = byteToChar(getMemory(),getOffset(),getLen());
        // With substringCheck on, any position outside 1..length throws. Otherwise start is
        // clamped to 1.
        if(substringCheck && (start<1 || subLen<1 || start+subLen-1>c.length))
            throw new VelteraRuntimeException(1, name);
        if(start<1)
            start=1;
        PicN result;
        int maxLen = c.length - (start - 1);
        // A start past the end gives an empty literal, and so does a non-positive length when
        // substr0lenAll is off. Otherwise a non-positive length means the rest of the text.
        if(start>c.length || (subLen<=0 && !substr0lenAll))
            result = new PicN("");
        else {
            if(subLen<=0 || subLen>maxLen)
                subLen = maxLen;
            // Returns a view over the same bytes, not a copy. With 10 chars, start 3 and subLen 20
            // give subLen 8, seen as 16 bytes at offset+4.
            result = new PicN(getMemory(), getOffset() + (start - 1) * 2, subLen * 2,
                              null, null, name, isDecPointComma, isJustified);
            // A dynamic manager is replaced by a new MemMan over the current bytes. Otherwise the
            // view shares this item's manager.
            if(memory.isDynamic())
                result.memory = new MemMan(getMemory());
            else
                result.memory = memory;
        }
        return result;
    }
    public void setSpace() {
        Factory.myFill(getMemory(),getOffset(),getEnd(),fillBA);
    }
    public void setZero() {
        set('0');
    }
    public void setAllZero() {
        Factory.myFill(getMemory(),getOffset(),getEnd(),zeroBA);
    }
    public String basicToString() {
        return toString();
    }
    protected void setInspectReplacingValue(char[] source) {
        set(new String(source),false);
    }

}
