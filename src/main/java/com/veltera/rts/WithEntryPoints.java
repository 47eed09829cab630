package com.veltera.rts;

/**
 * A program with several entry points, numbered from 0.
 */
public interface WithEntryPoints extends VelteraCall {
	Object call(int entry, Object[] argv);
}
