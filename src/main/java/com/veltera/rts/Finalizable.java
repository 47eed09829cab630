package com.veltera.rts;

/**
 * A value of VelteraSystem that releases its resources when its environment is destroyed.
 */
public interface Finalizable {
	/**
	 * Called for each entry holding the value when its thread's environment is destroyed.
	 */
	void myFinalize();
}
