package com.veltera.rts;

/**
 * Implemented by compiled programs: the runtime build they were compiled with and the oldest
 * build they need.
 */
public interface VelteraClass {
	/**
	 * The build the program was compiled with.
	 */
	int velteraVersion();

	int velteraRequired();
}
