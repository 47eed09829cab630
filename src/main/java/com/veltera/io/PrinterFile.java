/*
 * Printer-style device file that writes each record, by default followed by a carriage return, and
 * reads raw blocks back into the record buffer. When the record area is a national (IPicN)
 * variable, its text is used in place of the default buffer view. peerOpen applies the configured
 * minimum record size, and writeAdvancing sets the no-carriage-return bit for graphic printers.
 * peerClose can emit a form feed.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.IOException;

public class PrinterFile extends DeviceFile implements CobolFile,RuntimeErrorsNumbers {
	private final IPicN nationalBuffer;
	/**
	 * @param nam the file name being newFile.
	 * @param maxLen the length of the memory buffer.
	 * @param memBuf the veltera buffer for data.
	 * @param minLen the minimum length for data.
	 * @param opt true if file is being declared optional.
	 * @param clazz the implementing class for the file.
	 */
	public PrinterFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi, Class clazz) {
		super(nam, maxLen, memBuf, minLen, opt, isAnsi, clazz);
		// Keeping the national variable lets getBufferAsVar and getBufferAsChars return it in
		// place of the superclass view.
		if (memBuf instanceof IPicN) {
			nationalBuffer = (IPicN) memBuf;
		} else {
			nationalBuffer = null;
		}
	}
	
	public PrinterFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi, String clazz) {
		super(nam, maxLen, memBuf, minLen, opt, isAnsi, clazz);
		if (memBuf instanceof IPicN) {
			nationalBuffer = (IPicN) memBuf;
		} else {
			nationalBuffer = null;
		}
	}
	
	public PrinterFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi) {
		super(nam, maxLen, memBuf, minLen, opt, isAnsi);
		if (memBuf instanceof IPicN) {
			nationalBuffer = (IPicN) memBuf;
		} else {
			nationalBuffer = null;
		}
	}

	
	public PrinterFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt) {
		super(nam, maxLen, memBuf, minLen, opt, false);
		if (memBuf instanceof IPicN) {
			nationalBuffer = (IPicN) memBuf;
		} else {
			nationalBuffer = null;
		}
	}
	
	public void peerOpen(String path, int openType, int lockType) {
		super.peerOpen(path, openType, lockType);
		if (outFile != null) {
			// Reads ".file.min_rec_size", falling back to ".min_rec_size", with a default of 1;
			// negative values become 0.
			int minRecSize = Config.getProperty(".file.min_rec_size",".min_rec_size", 1);
			if (minRecSize < 0) minRecSize = 0;
			outFile.setMinRecSize(minRecSize);
		}
	}
	
	/**
	 * Writing without a code means cod 0: strip trailing spaces and add a carriage return.
	 */
	public final boolean write(boolean lock, int len) {
		return write(lock,len,0);
	}
	
	public boolean write(boolean lock, int len, int cod) {
		super.write(lock, len);
		// bit 2: keep trailing spaces, bit 1: no line feed
		boolean strip = (cod & 2) == 0;
		int rc;
		if ((cod & 1) == 0 && !isGraphicPrinter()) {
			rc = outFile.write(getBufferAsVar(), len, strip);
			// ^M is written only when the record write returned non-zero, and the result of
			// writing ^M becomes the rc checked below.
			if (rc != 0)
				rc = outFile.write(0xd); // ^M
		} else
			rc = outFile.write(getBufferAsVar(), len, strip);
		// Any rc other than 1 raises CobolIOException with outFile's error number.
		if (rc != 1)
			CobolIOException.get(outFile.getCobErrno(), "",this, OP_WRITE);
		return false;
	}

	public boolean writeAdvancing(int direction, int data, boolean lock, int len, int cod) {
        // Setting bit 1 makes write skip the carriage return on graphic printers.
        if (isGraphicPrinter())
            cod |= 1;
		return super.writeAdvancing(direction,data,lock,len,cod);
	}
	
	public int readNext(boolean lock, ICobolVar into) {
	   return readNext(lock ? 1 : 0, into);
	}
	
	public int readNext(int lock, ICobolVar into) {
		int result = 0;
		super.readNext(lock&=lockMask, into);
		if (inpFile==null)
			AtEndException.get(this, OP_READ);
		else
		{
			try
			{
				byte[] in;
				// A binary read takes up to the buffer length in bytes, and the array is trimmed
				// to the count actually read.
				if (isBinary())
				{
					in = new byte[getBufferLength()];
					result = inpFile.read(in, 0, getBufferLength());
					if(result <= 0)
					{
						// A count of zero or less is treated as end of file.
						AtEndException.get(this, OP_READ);
						return result;
					}
					in = java.util.Arrays.copyOf(in, result);
				}
				else
				{
					char[] inc = new char[getBufferLength()];
					// result counts chars; getBytes uses the platform default charset, so
					// in.length can differ from result.
					result = inpFile.read(inc, 0, getBufferLength());
					if(result <= 0)
					{
						AtEndException.get(this, OP_READ);
						return result;
					}
					in = new String(inc, 0, result).getBytes();
				}
				updateBuffer(in);
				if(into != null)
					into.setUsingMaxLen(in);
			}
			catch (IOException ex)
			{
				CobolIOException.get(ex, this, OP_READ);
			}
		}
		return result;
	}
	
	protected void peerClose(int lockType) {
		if (outFile != null && Config.getProperty(".file.page_eject_on_close", false)) {
			// A form feed is written only when ".file.page_eject_on_close" is true and bit 1 of
			// lockType is clear.
			if ((lockType & 1) == 0) {
		       outFile.write(0xc);        // ^L
			}
	    }
	    super.peerClose(lockType);
	}
	
	public char[] getBufferAsChars() {
		if (nationalBuffer != null) {
			return nationalBuffer.basicToString().toCharArray();
		} else {
			return super.getBufferAsChars();
		}
	}

	protected ICobolVar getBufferAsVar() {
		if (nationalBuffer != null) {
			return nationalBuffer;
		} else {
			return super.getBufferAsVar();
		}
	}
}
