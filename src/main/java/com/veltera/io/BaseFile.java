package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.FactoryData;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraSystem;

/**
 * A file as the program sees it: the name it is assigned to, its record area and the verbs. The
 * subclasses open and close the file itself (peerOpen, peerClose) and do the reads and writes.
 * Errors throw CobolIOException, the end of the file AtEndException, with the file status.
 */
public abstract class BaseFile {
	/** open modes */
	public static final int INPUT = 1, OUTPUT = 2, IO = 3, EXTEND = 4;
	/** operations, as the exceptions report them */
	public static final int OP_OPEN = 1, OP_CLOSE = 2, OP_WRITE = 3, OP_REWRITE = 4, OP_DELETE = 5,
			OP_READ = 6;
	/**
	 * Index 0 is empty so that the OP_ codes index the names directly.
	 */
	private static final String[] OPERATIONS = {"", "open", "close", "write", "rewrite", "delete", "read"};

	/** the name the file is assigned to */
	protected final String name;
	/** the record area */
	protected final ICobolVar memBuf;
	protected final int maxLen;
	protected final int minLen;
	/** declared OPTIONAL: a missing file opens with status 05 */
	protected final boolean optional;
	/** the mode the file is open in, 0 when closed */
	protected int openMode;
	/** the lock flags of a read that the file honours; set by the subclasses at open */
	protected int lockMask;

	protected BaseFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt) {
		this.name = nam;
		this.maxLen = maxLen;
		this.memBuf = memBuf;
		this.minLen = minLen;
		this.optional = opt;
	}

	static String operationName(int op) {
		// An unknown operation prints as its number, for example "9".
		return op > 0 && op < OPERATIONS.length ? OPERATIONS[op] : String.valueOf(op);
	}

	/**
	 * The path of the file a name is assigned to: trailing spaces dropped, a relative name taken
	 * from the working directory.
	 */
	public static String expandFileName(String name) {
		// COBOL names come padded, so "DATA.TXT  " is looked up as DATA.TXT.
		return com.veltera.rts.File.get(name.stripTrailing()).getPath();
	}

	/**
	 * The status of opening a file at f in a mode: 0 when it is there or the mode is OUTPUT, which
	 * creates it; when it is missing, 05 for an OPTIONAL file, else 35.
	 */
	static int openStatus(java.io.File f, int openMode, boolean optional) {
		// EXTEND on a missing file gives 05 or 35, just like INPUT and IO.
		if (openMode == OUTPUT || f.exists())
			return 0;
		return optional ? DynamicFile.OPTIONAL_MISSING : DynamicFile.FILE_MISSING;
	}

	/**
	 * Opens the file in a mode (INPUT, OUTPUT, IO, EXTEND) with a lock mode (0: no record locks).
	 */
	public void open(int openType, int lockType) {
		used();
		// Status 41 is thrown before peerOpen, so the open file stays as it was.
		if (openMode != 0)
			CobolIOException.get(41, "already open", this, OP_OPEN);
		peerOpen(expandFileName(name), openType, lockType);
		// Set only after peerOpen returns, so a failed open leaves the file closed.
		openMode = openType;
	}

	/**
	 * Closes the file; the bits of lockType are the subclass's close options.
	 */
	public void close(int lockType) {
		used();
		if (openMode == 0)
			CobolIOException.get(42, "not open", this, OP_CLOSE);
		// The finally marks the file closed even when peerClose throws, so a second close gets 42
		// rather than a retry.
		try {
			peerClose(lockType);
		} finally {
			openMode = 0;
			lockMask = 0;
		}
	}

	/**
	 * Opens the file itself at path.
	 */
	public abstract void peerOpen(String path, int openType, int lockType);

	/**
	 * Closes the file itself.
	 */
	protected abstract void peerClose(int lockType);

	/**
	 * Checks that the file is open for output; the subclasses write the record. Returns true on
	 * an invalid key.
	 */
	public boolean write(boolean lock, int len) {
		used();
		// I-O mode does not pass here: the status is 48. false means no invalid key at this level.
		if (openMode != OUTPUT && openMode != EXTEND)
			CobolIOException.get(48, "not open for output", this, OP_WRITE);
		return false;
	}

	/**
	 * Checks that the file is open for input; the subclasses read the record into the record
	 * area and into, when not null, and return its length.
	 */
	public int readNext(int lock, ICobolVar into) {
		used();
		// Status 47 for any mode other than INPUT or IO.
		if (openMode != INPUT && openMode != IO)
			CobolIOException.get(47, "not open for input", this, OP_READ);
		return 0;
	}

	/**
	 * Moves a record read into the record area.
	 */
	protected void updateBuffer(byte[] rec) {
		memBuf.setUsingMaxLen(rec);
	}

	/**
	 * Closes the file if it is still open.
	 */
	public void finalize() {
		// close may throw CobolIOException from here too.
		if (openMode != 0)
			close(0);
	}

	/**
	 * Records the file as the thread's last used one.
	 */
	private void used() {
		// Recorded before the checks, so a verb that fails still marks the file as last used.
		// Without FactoryData this step is skipped.
		FactoryData fd = (FactoryData) VelteraSystem.get(FactoryData.class);
		if (fd != null)
			fd.getTdd().lastUsedFile = this;
	}
}
