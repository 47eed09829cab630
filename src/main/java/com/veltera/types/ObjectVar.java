/*
 * Keeps an integer handle in a four-byte unsigned binary field, so a record can refer to an object
 * held in the UserHandles registry. A write takes the cached number, keeps its low 32 bits and
 * lays them out in the item's byte order. A read rebuilds the int and stores it in the cache with
 * no decimals. The static helpers pass ids and objects straight to UserHandles, and the instance
 * free also zeroes the field after releasing its id.
 */
package com.veltera.types;

import com.veltera.rts.IObjectVar;
import com.veltera.rts.UserHandles;

public class ObjectVar extends PicNativeBinary implements IObjectVar {

    private static final long serialVersionUID = 123L;

    public ObjectVar(CobolVar par, int offs, int[] dimSize, int[] dim,
            String name) {
        // Fixed shape for both constructors: four bytes, unsigned, nine integer digits and no
        // decimals.
        super(par, offs, 4, false, 9, 0, dimSize, dim, name, false);
        lenInBytes = true;
    }

    public ObjectVar(byte[] mem, int offs, int[] dimSize, int[] dim, String name) {
        super(mem, offs, 4, false, 9, 0, dimSize, dim, name, false);
        lenInBytes = true;
    }

    void updateMemory(byte[] mem, CobolNum cn) {
        // The cast keeps only the low 32 bits of the unscaled value, which internalSet then writes
        // at curOffset.
        internalSet(mem, (int) cn.getUnscaledLong());
    }

    void updateMemory(byte[] mem) { 
        internalSet(mem, (int) num().getUnscaledLong());
    }
    
    private void internalSet(byte[] buf, int ref) {
        int start = curOffset;
        if(isBigEndian()) {            
            buf[start++] = (byte) (ref >>> 24);
            buf[start++] = (byte) (ref >>> 16);
            buf[start++] = (byte) (ref >>> 8);
            buf[start] = (byte) ref;
        } else {
            buf[start++] = (byte) ref;
            buf[start++] = (byte) (ref >>> 8);
            buf[start++] = (byte) (ref >>> 16);
            buf[start] = (byte) (ref >>> 24);            
        }
    }

    void updateCache(byte[] mem, CobolNum cn) {
        cn.set(getFromMem(mem), 0);
    }

    /**
     * Each byte is masked with 0xFF before shifting so the sign extension of Java bytes does not
     * spill into higher bits; for example the big-endian bytes 00 00 01 2C give 300.
     */
    private int getFromMem(byte[] buf) {
        int start = curOffset;
        int Return;
        if(isBigEndian()) {
            Return = (buf[start++] & 0xFF) << 24;
            Return |= (buf[start++] & 0xFF) << 16;
            Return |= (buf[start++] & 0xFF) << 8;
            Return |= buf[start] & 0xFF;      
        } else {
            Return = buf[start++] & 0xFF;
            Return |= (buf[start++] & 0xFF) << 8;
            Return |= (buf[start++] & 0xFF) << 16;
            Return |= (buf[start] & 0xFF) << 24;
        }
        return Return;
    }

    static int ssetId(Object obj) {
        return UserHandles.ssetId(obj);
    }

    static Object getId(int id) {
        return UserHandles.getId(id);
    }

    public void free() {
        // Releases the id currently stored in the field, then stores zero in it.
        UserHandles.free((int) getLong());
        set(0L, 0, false,false);
    }
    
    static void free(int id) {
        UserHandles.free(id);
    }
    
    public static void free(Object obj) {
        if (obj instanceof CobolVar
                && ((CobolVar) obj).getDimensions() != null) {
            // free every handle that shares the memory of this table item
            byte[] mem = ((CobolVar) obj).getMemory();
            int nItems = UserHandles.getIdCount();
            // Ids are scanned from 1 up to one below the registry count, and a match is by
            // identity of the backing byte array, so every registered CobolVar over the same
            // storage is freed.
            for (int i = 1; i < nItems; i++) {
                Object o;
                if ((o = UserHandles.getId(i)) instanceof CobolVar) {
                    if (mem == ((CobolVar) o).getMemory()) {
                        UserHandles.free(i);
                    }
                }
            }
        } else {
            UserHandles.free(obj);
        }
    }

    public static void main(String argv[]) {
        // Builds items over separate four-byte buffers, stores a string in each through setId and
        // prints the strings read back through getId, joined between brackets.
        new ObjectVar(new byte[4], 0, null, null, "pippo");

        ObjectVar ova[] = {
                new ObjectVar(new byte[4], 0, null, null, "pippo"),
                new ObjectVar(new byte[4], 0, null, null, "pippo"),
                new ObjectVar(new byte[4], 0, null, null, "pippo"),
                new ObjectVar(new byte[4], 0, null, null, "pippo"),
                new ObjectVar(new byte[4], 0, null, null, "pippo") };
        ova[0].setId("Jane ");
        ova[1].setId("Doe ");
        ova[2].setId("Example ");
        ova[3].setId("Street ");
        ova[4].setId("42");

        System.out.println("[" + ova[0].getId() + ova[1].getId()
                + ova[2].getId() + ova[3].getId() + ova[4].getId() + "]");

    }
}
