package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * A breakpoint as exchanged with the debugger's user interface.
 */
public interface IBreakpoint extends Serializable {
}
