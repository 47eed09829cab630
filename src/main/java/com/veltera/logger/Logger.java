package com.veltera.logger;

import java.io.IOException;

/**
 * A trace log of the runtime, created by LoggerFactory.
 */
public interface Logger {
	/**
	 * Writes to the file; null closes the file in use.
	 */
	void setFileName(String fileName) throws IOException;

	void setFileName(String fileName, boolean append) throws IOException;

	/**
	 * logLen bytes at most in each of count rotating files when logLen is positive.
	 */
	void setFileName(String fileName, int logLen, int count, boolean append) throws IOException;

	void severe(String msg);

	void info(String msg);

	void warning(String msg);

	String getFileName();

	void close();
}
