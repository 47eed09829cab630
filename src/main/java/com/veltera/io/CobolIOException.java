package com.veltera.io;

import java.io.IOException;

/**
 * An I/O error on a file: carries the file status the program reads.
 */
public class CobolIOException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/** permanent error, the status of a failed read or write */
	public static final int PERMANENT_ERROR = 30;

	private final int status;

	protected CobolIOException(int status, String info, BaseFile file, int operation, Throwable cause) {
		// For example "file DATA: status 35 on open (path)". A null or empty info omits the
		// parentheses.
		super("file " + file.name + ": status " + status + " on " + BaseFile.operationName(operation)
				+ (info == null || info.isEmpty() ? "" : " (" + info + ")"), cause);
		// file.name is read in the message, so file must not be null.
		this.status = status;
	}

	/**
	 * Throws the permanent error that an IOException gives in an operation on the file.
	 */
	public static void get(IOException ex, BaseFile file, int operation) {
		// Every IOException maps to status 30. Its message becomes the info, and it is kept as the
		// cause.
		throw new CobolIOException(PERMANENT_ERROR, ex.getMessage(), file, operation, ex);
	}

	/**
	 * Throws the error with the file status.
	 */
	public static void get(int status, String info, BaseFile file, int operation) {
		// Always throws; callers never continue past this call.
		throw new CobolIOException(status, info, file, operation, null);
	}

	/**
	 * The file status, for example 35 for a missing file.
	 */
	public int getStatus() {
		return status;
	}
}
