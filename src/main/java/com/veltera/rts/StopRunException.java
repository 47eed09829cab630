/*
 * An unchecked Error that carries a program exit code; building it with a code first calls
 * Factory.stopRun with that code.
 */
package com.veltera.rts;

public class StopRunException extends Error {
	protected int exitCode;

	public StopRunException() { this(0); }

	public StopRunException(int exitCode) {
		this.exitCode = exitCode;
		Factory.stopRun(exitCode);
	}

	protected StopRunException(String dummy) {
	}
	
	public int getExitCode() { return exitCode; }
}
