package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.PicX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LineSeqFile extends DeviceFile implements CobolFile,RuntimeErrorsNumbers
{
/**The end of line terminator.*/
private static final PicX eol;
/**
 * Set only when the record area is a national item, so reads and writes go through its character
 * form.
 */
private final IPicN nationalBuffer;
/**The encoding used to convert the lines read into bytes.
 * If not defined in the property, the system default encoding is used.*/
public static final String encoding = Config.getProperty(".encoding",new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
int minRecSize;
boolean stripTrailingSpace;
static
{
	eol =new PicX(System.getProperty("line.separator", "\n"));
}

/**
 * @param nam the file name being newFile.
 * @param maxLen the length of the memory buffer.
 * @param memBuf the veltera buffer for data.
 * @param minLen the minimum length for data.
 * @param opt true if file is being declared optional.
 * @param clazz the implementing class for the file.
 */
public LineSeqFile(String nam, int maxLen, ICobolVar memBuf, int minLen,
		boolean opt, Class clazz)
{
	super(nam, maxLen, memBuf, minLen, opt, false,clazz);
	if (memBuf instanceof IPicN) { 
		nationalBuffer = (IPicN) memBuf;
	} else {
		nationalBuffer = null;
	}
}
public LineSeqFile(String nam, int maxLen, ICobolVar memBuf, int minLen,
		boolean opt, String clazz) {
	super(nam, maxLen, memBuf, minLen, opt, false,clazz);
	if (memBuf instanceof IPicN) { 
		nationalBuffer = (IPicN) memBuf;
	} else {
		nationalBuffer = null;
	}
}
public LineSeqFile(String nam, int maxLen, ICobolVar memBuf, int minLen,
        boolean opt) {
    super(nam, maxLen, memBuf, minLen, opt, false);
    if (memBuf instanceof IPicN) { 
    	nationalBuffer = (IPicN) memBuf;
    } else {
    	nationalBuffer = null;
    }
}

@Override
public void peerOpen(String path, int openType, int lockType) {
	// Read on every open, so a property change takes effect at the next open rather than at
	// construction.
	stripTrailingSpace = Config.getProperty(".file.strip_trailing_spaces",".strip_trailing_spaces", false);
	super.peerOpen(path, openType, lockType);
	// The minimum record size is applied only when trailing spaces are stripped and the file is
	// open for output.
	if (stripTrailingSpace && outFile != null) {
		minRecSize = Config.getProperty(".file.min_rec_size",".min_rec_size", 1);
		// A negative configured size is clamped to zero.
		if (minRecSize < 0)
			minRecSize = 0;
		outFile.setMinRecSize(minRecSize);
	}
}

public boolean write(boolean lock,int len) {
	super.write(lock,len);
	// The record and then the platform line separator are written; the separator itself is never
	// stripped.
	outFile.write(getBufferAsVar(),len,stripTrailingSpace);
	outFile.write(eol,eol.length(),false);
	// Always returns false.
	return false;
}

@Override
public boolean write(boolean lock, int len, int cod) {
	return this.write(lock, len);
}

@Override
public boolean writeAdvancing(int direction, int data, boolean lock, int len, int cod) {
	// Bit 2 of cod is set from the strip setting, overriding whatever the caller passed, so
	// advancing writes strip exactly like plain writes.
	super.write(lock,len);
	// bit 2: keep trailing spaces
	if (stripTrailingSpace)
		cod &= ~2;
	else
		cod |= 2;
    // The caller's advancing arguments are replaced by fixed values 2 and 1.
    return super.writeAdvancing(BEFORE,1, lock, len,cod);
}

public int readNext(boolean lock, ICobolVar into) {
    return readNext(lock ? 1 : 0, into);
}

public int readNext(int lock, ICobolVar into) {
	int result = 0;
    byte[] in;
	// Lock flags outside lockMask are dropped before the base read.
	super.readNext(lock&=lockMask, into);
	if (inpFile==null)
            AtEndException.get(this, OP_READ);
        else
        {
           try
       		{
        	   // The returned line has no terminator; a null means end of file.
        	   String s = inpFile.readLine();
       		   if (s==null)
                       AtEndException.get(this, OP_READ);
              else
              {
                 in = s.getBytes(encoding);
                 // The result is the byte length in the configured encoding, which can differ from
                 // the character count.
                 result = in.length;
                 updateBuffer(in);
                 if(into != null)
                    into.setUsingMaxLen(in);
              }
       		}
       		catch (IOException ex)
       		{
            CobolIOException.get(ex, this, OP_READ);
       		}
        }
	return result;
}

private void writeChars(char[] ca) throws IOException
{
		for(int i = 0; i< ca.length; i++)
			outFile.write(ca[i]);
}

public char[] getBufferAsChars()
{
	if (nationalBuffer != null) {
		return nationalBuffer.basicToString().toCharArray();
	} else {
		return super.getBufferAsChars();
	}
}

protected ICobolVar getBufferAsVar()
{
	if (nationalBuffer != null) {
		return nationalBuffer;
	} else {
		return super.getBufferAsVar();
	}
}
}
