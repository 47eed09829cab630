package com.veltera.io;

/**
 * A file of a program that the runtime can close on its own, as it does with the external files
 * at the end of the run.
 */
public interface CobolFile {
	/**
	 * Closes the file if it is open.
	 */
	void finalize() throws Throwable;
}
