package com.veltera.lib;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.types.NumericVar;

/**
 * Returns the ordinal of the current com.veltera.rts.RuntimeEnvironmentType,
 * or the ordinal of UNKNOWN when none is set.
 */
public class C$GETRUNENV implements VelteraCall {
	public void finalize() {
	}

	public void perform(int _goFrom, int _goTo) {
	}

	public Object call(Object[] args) {
    // The numeric result is the enum ordinal, so reordering RuntimeEnvironmentType constants
    // changes what callers see.
    RuntimeEnvironmentType rt = (RuntimeEnvironmentType) VelteraSystem.get(RuntimeEnvironmentType.class);
    if (rt == null) {
    	rt = RuntimeEnvironmentType.UNKNOWN;
    }
		return NumericVar.literal(Integer.toString(rt.ordinal()), false);
	}
}
