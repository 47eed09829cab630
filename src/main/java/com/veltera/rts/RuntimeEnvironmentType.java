package com.veltera.rts;

/**
 * The kind of environment the run belongs to; C$GETRUNENV returns its ordinal.
 */
public enum RuntimeEnvironmentType {
	/**
	 * The only constant, so C$GETRUNENV returns 0.
	 */
	UNKNOWN
}
