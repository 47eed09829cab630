package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.print.SpoolPrinterInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A sequential device file: a file on disk read and written through streams or, when the file
 * is given a class, a graphic printer whose output goes to an instance of that class (a
 * SpoolPrinterInterface). The subclasses write the record and its line end.
 */
public abstract class DeviceFile extends BaseFile {
	/** writeAdvancing: the advancing goes after or before the record */
	public static final int AFTER = 1, BEFORE = 2;
	/** writeAdvancing: advance to the next page instead of by lines */
	public static final int PAGE = -1;
	/** the encoding text is read and national records are written in */
	static final Charset CHARSET = Charset.forName(Config.getProperty(".encoding", Charset.defaultCharset().name()));

	/** the class the output of a graphic printer goes to; null for a file on disk */
	private final Class clazz;
	/** the output, while open for output or extend */
	protected Output outFile;
	/** the input, while open for input; null when an optional file is missing */
	protected Input inpFile;

	/**
	 * @param isAnsi ANSI carriage control asked for a printer file; records are written as they
	 * are.
	 */
	public DeviceFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi) {
		// The cast picks the Class constructor; a bare null would be ambiguous with the String
		// one.
		this(nam, maxLen, memBuf, minLen, opt, isAnsi, (Class) null);
	}

	public DeviceFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi,
			Class clazz) {
		super(nam, maxLen, memBuf, minLen, opt);
		this.clazz = clazz;
	}

	public DeviceFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, boolean isAnsi,
			String clazz) {
		this(nam, maxLen, memBuf, minLen, opt, isAnsi, forName(clazz));
	}

	private static Class forName(String clazz) {
		try {
			// A null class name means a file on disk.
			return clazz == null ? null : Class.forName(clazz);
		} catch (ClassNotFoundException ex) {
			// An unknown printer class fails when the file is built, not when it is opened.
			throw new VelteraRuntimeException(ex);
		}
	}

	/**
	 * Opens for input (a missing optional file reads at end), output or extend; a device file
	 * cannot be opened i-o (status 37).
	 */
	public void peerOpen(String path, int openType, int lockType) {
		java.io.File f = new java.io.File(path);
		// Checked first, so IO gives 37 even when the file is missing.
		if (openType == IO)
			CobolIOException.get(37, "device files open for input, output or extend", this, OP_OPEN);
		// OPTIONAL_MISSING goes on. For INPUT, inpFile stays null; for EXTEND, the append stream
		// creates the file.
		if (openStatus(f, openType, optional) == DynamicFile.FILE_MISSING)
			CobolIOException.get(DynamicFile.FILE_MISSING, path, this, OP_OPEN);
		try {
			if (openType == INPUT) {
				if (f.exists())
					inpFile = new Input(new FileInputStream(f));
			} else if (clazz != null)
				outFile = new Output(spool((SpoolPrinterInterface) clazz.getDeclaredConstructor().newInstance()));
			else
				outFile = new Output(new FileOutputStream(f, openType == EXTEND));
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_OPEN);
		} catch (ReflectiveOperationException ex) {
			throw new VelteraRuntimeException(ex);
		}
	}

	/**
	 * The output of a graphic printer: set up at open, printed at close.
	 */
	private static OutputStream spool(SpoolPrinterInterface sp) throws IOException {
		// setup runs before any byte is written.
		sp.setup();
		return new OutputStream() {
			public void write(int b) throws IOException {
				sp.writeBytes(new byte[] {(byte) b});
			}

			public void write(byte[] b, int off, int len) throws IOException {
				sp.writeBytes(b, off, len);
			}

			public void flush() throws IOException {
				sp.flush();
			}

			public void close() throws IOException {
				// printAndClose returns its failure instead of throwing; it is rethrown so that
				// close reports status 30.
				IOException ex = sp.printAndClose();
				if (ex != null)
					throw ex;
			}
		};
	}

	protected void peerClose(int lockType) {
		try {
			// Closing the buffered stream flushes the records it still holds; for a printer, this
			// is what prints. peerOpen sets only one of outFile and inpFile.
			if (outFile != null)
				outFile.out.close();
			if (inpFile != null)
				inpFile.in.close();
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_CLOSE);
		} finally {
			// Cleared even on failure, so a closed file never keeps a stream.
			outFile = null;
			inpFile = null;
		}
	}

	/**
	 * Writes the record with the bits of cod each device gives.
	 */
	public abstract boolean write(boolean lock, int len, int cod);

	/**
	 * Writes the record AFTER or BEFORE advancing data lines (line feeds) or a PAGE (a form feed).
	 * cod bit 2: keep trailing spaces; bit 1: no line feed.
	 */
	public boolean writeAdvancing(int direction, int data, boolean lock, int len, int cod) {
		// Throws 48 unless the file is open for output or extend.
		super.write(lock, len);
		// AFTER advances before the record, and BEFORE after it. rc 1 means success, and any other
		// value stops the remaining steps.
		int rc = direction == AFTER ? advance(data, cod) : 1;
		if (rc == 1)
			rc = outFile.write(getBufferAsVar(), len, (cod & 2) == 0);
		if (rc == 1 && direction == BEFORE)
			rc = advance(data, cod);
		if (rc != 1)
			CobolIOException.get(outFile.getCobErrno(), "", this, OP_WRITE);
		// A device file has no invalid key.
		return false;
	}

	private int advance(int data, int cod) {
		// cod bit 1 suppresses all advancing, PAGE included.
		if ((cod & 1) != 0)
			return 1;
		if (data == PAGE)
			return outFile.write(0xc);
		int rc = 1;
		// data 0 writes nothing; AFTER 2 writes two line feeds before the record.
		for (int i = 0; i < data && rc == 1; i++)
			rc = outFile.write('\n');
		return rc;
	}

	/**
	 * A national record area gets the characters of the text read.
	 */
	protected void updateBuffer(byte[] rec) {
		// Records of a national area are decoded in CHARSET.
		if (memBuf instanceof IPicN)
			memBuf.set(new String(rec, CHARSET));
		else
			super.updateBuffer(rec);
	}

	/**
	 * The record area's bytes as characters of the file encoding.
	 */
	public char[] getBufferAsChars() {
		return new String(memBuf.getBytes(), CHARSET).toCharArray();
	}

	/**
	 * The item the record is written from.
	 */
	protected ICobolVar getBufferAsVar() {
		return memBuf;
	}

	/**
	 * The length a read fills: the record length in bytes, or in characters for a national
	 * record area.
	 */
	public int getBufferLength() {
		return isBinary() ? maxLen : memBuf.getLength();
	}

	/**
	 * True when records are read as bytes; a national record area is read as characters.
	 */
	public boolean isBinary() {
		return !(memBuf instanceof IPicN);
	}

	/**
	 * True when the output goes to a graphic printer rather than to a file.
	 */
	public boolean isGraphicPrinter() {
		return clazz != null;
	}

	/**
	 * Writes records and control characters to the file.
	 */
	public static class Output {
		private final OutputStream out;
		private int minRecSize;
		private int cobErrno;

		Output(OutputStream out) {
			// Buffered: records reach the file or printer on flush or close.
			this.out = new BufferedOutputStream(out);
		}

		/**
		 * A record stripped of trailing spaces keeps at least this many characters.
		 */
		public void setMinRecSize(int size) {
			minRecSize = size;
		}

		/**
		 * The file status of the last write that failed.
		 */
		public int getCobErrno() {
			return cobErrno;
		}

		/**
		 * Writes len bytes of the record, or len characters of a national one in the file
		 * encoding, with trailing spaces stripped if asked. Returns 1, or 0 when the write failed.
		 */
		public int write(ICobolVar record, int len, boolean stripTrailingSpaces) {
			byte[] b;
			int n;
			if (record instanceof IPicN) {
				String s = ((IPicN) record).basicToString();
				// For a national record, len counts characters. n then becomes the encoded byte
				// count, for example 2 for "É" in UTF-8.
				n = Math.min(len, s.length());
				if (stripTrailingSpaces)
					while (n > minRecSize && s.charAt(n - 1) == ' ')
						n--;
				b = s.substring(0, n).getBytes(CHARSET);
				n = b.length;
			} else {
				b = record.getBytes();
				// A len beyond the record is cut to the record's length.
				n = Math.min(len, b.length);
				if (stripTrailingSpaces)
					while (n > minRecSize && b[n - 1] == ' ')
						n--;
			}
			try {
				out.write(b, 0, n);
				return 1;
			} catch (IOException ex) {
				// Only the status is kept; the caller reads it through getCobErrno.
				cobErrno = CobolIOException.PERMANENT_ERROR;
				return 0;
			}
		}

		/**
		 * Writes one byte, such as a carriage return or a form feed. Returns 1, or 0 when it
		 * failed.
		 */
		public int write(int ch) {
			try {
				out.write(ch);
				return 1;
			} catch (IOException ex) {
				cobErrno = CobolIOException.PERMANENT_ERROR;
				return 0;
			}
		}
	}

	/**
	 * Reads lines, bytes or characters of the file.
	 */
	public static class Input {
		private final InputStream in;
		private Reader reader;

		Input(InputStream in) {
			this.in = new BufferedInputStream(in);
		}

		/**
		 * The next line without its line end (LF or CR LF), in the file encoding; null at the end.
		 */
		public String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			// The LF is consumed but not returned.
			while ((c = in.read()) != -1 && c != '\n')
				line.write(c);
			// A last line without LF is still returned. An empty line gives "", and null is
			// returned only at the end with nothing read.
			if (c == -1 && line.size() == 0)
				return null;
			byte[] b = line.toByteArray();
			// Only one CR just before the line end is dropped.
			int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
			return new String(b, 0, n, CHARSET);
		}

		/**
		 * Reads up to len bytes; -1 at the end.
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			int n = in.readNBytes(b, off, len);
			// readNBytes waits for len bytes or the end, so 0 with len > 0 means the end. len 0
			// returns 0.
			return n == 0 && len > 0 ? -1 : n;
		}

		/**
		 * Reads up to len characters of the file encoding; -1 at the end.
		 */
		public int read(char[] c, int off, int len) throws IOException {
			// Created on first use. InputStreamReader reads ahead, so after this, readLine and the
			// byte read may miss bytes it already took.
			if (reader == null)
				reader = new InputStreamReader(in, CHARSET);
			int n = 0, r;
			// Fills up to len characters until the reader reports the end.
			while (n < len && (r = reader.read(c, off + n, len - n)) > 0)
				n += r;
			return n == 0 && len > 0 ? -1 : n;
		}
	}
}
