package com.veltera.rts;

/**
 * A callable program: CALL passes its arguments to call, PERFORM runs a range of its
 * paragraphs, and finalize releases it (CANCEL).
 */
public interface VelteraCall {
	Object call(Object[] argv);

	void perform(int paraFrom, int paraTo);

	/**
	 * CANCEL releases the program through this method.
	 */
	void finalize() throws Throwable;
}
