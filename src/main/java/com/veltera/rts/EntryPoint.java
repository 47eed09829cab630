/*
 * Exposes one numbered entry of a WithEntryPoints object as a standalone VelteraCall. call
 * forwards the arguments together with the entry number, and perform does nothing. getName prefers
 * the target's own name over its class name, and finalize runs the target's finalizer and rethrows
 * any throwable unchecked.
 */
package com.veltera.rts;

public class EntryPoint implements VelteraCall, WithName{
    protected final WithEntryPoints wep;
    protected final int entry;

    public EntryPoint (WithEntryPoints wep, int entry) {
	this.wep = wep;
	this.entry = entry;
    }
    public Object call (Object argv[]) {
	return wep.call (entry, argv);
    }
    public void perform (int paraFrom, int paraTo) {
	// inesistente
    }

    public void finalize() {
    	try {
    	    wep.finalize();
    	} catch (Throwable t) {
    	    throw sneakyThrow(t);
    	}
    }
    public VelteraCall getCall (){
	return wep;
    }
    public String getName (){
	if (wep instanceof WithName) return ((WithName)wep).getName ();
	return wep.getClass ().getName ();
    }

    // rethrows any throwable unchecked, so finalize keeps its signature
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
	throw (T) thrown;
    }
}
