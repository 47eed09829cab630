package com.veltera.rts;

/**
 * A program that knows its name.
 */
public interface WithName {
	/**
	 * Returns the name the program reports for itself.
	 */
	String getName();
}
