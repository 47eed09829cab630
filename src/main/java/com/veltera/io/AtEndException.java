package com.veltera.io;

/**
 * The at-end condition of a read: there is no next record (file status 10).
 */
public class AtEndException extends CobolIOException {
	private static final long serialVersionUID = 1L;
	public static final int AT_END = 10;

	/**
	 * Private: the condition is only raised through get.
	 */
	private AtEndException(BaseFile file, int operation) {
		super(AT_END, null, file, operation, null);
	}

	/**
	 * Throws the at-end condition of the file.
	 */
	public static void get(BaseFile file, int operation) {
		// get never returns normally; it always throws, with status 10.
		throw new AtEndException(file, operation);
	}
}
