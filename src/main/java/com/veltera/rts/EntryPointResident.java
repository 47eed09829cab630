/*
 * EntryPoint variant that also implements IsResident, adding no behavior.
 */
package com.veltera.rts;

public class EntryPointResident extends EntryPoint implements IsResident {
    public EntryPointResident (WithEntryPoints wep, int entry) {
	super (wep, entry);
    }
}
