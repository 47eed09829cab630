package com.veltera.rts;

/**
 * A program with several numbered entry points.
 */
public interface WithEntryPoints extends VelteraCall {
	/**
	 * Runs the numbered entry point with argv, as call does for the main one.
	 */
	Object call(int entry, Object[] argv);
}
