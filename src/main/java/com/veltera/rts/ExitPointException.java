package com.veltera.rts;

/**
 * Extends Error, not Exception, so ordinary catch (Exception) blocks do not intercept it. num
 * carries the exit point number.
 */
public class ExitPointException extends Error {

	public int num;

	/**
	 * Instantiates a new exit point exception
	 */
	public ExitPointException() {
	}

	/**
	 * Instantiates a new exit point exception
	 * 
	 * @param n
	 *            the number of the exit point
	 */
	public ExitPointException(int n) {
		num = n;
	}
}
