/*
 * Declares the operations of a spool printer: a setup step that reports success, overloads for
 * writing characters, bytes or single values, flush, close, and printAndClose, which both returns
 * an IOException and may throw one. Every method declares IOException.
 */
package com.veltera.rts.print;

import java.io.IOException;

public interface SpoolPrinterInterface
{
	public boolean setup() throws IOException;
	public void close() throws IOException;
	public IOException printAndClose() throws IOException;
	public void flush() throws IOException;
	public void write(char cbuf[])throws IOException;
	public void write(char cbuf[], int off, int len)throws IOException;
	public void writeBytes(byte cbuf[])throws IOException;
	public void writeBytes(byte cbuf[], int off, int len)throws IOException;
	public void write(int c)throws IOException;
	public void write(byte cbuf[])throws IOException;
	public void write(byte cbuf[], int off, int len)throws IOException;
	public void write(byte cbuf)throws IOException;		
}
