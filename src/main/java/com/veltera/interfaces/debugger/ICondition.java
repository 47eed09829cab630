package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * A condition of a breakpoint or a monitor as exchanged with the debugger's user interface.
 */
public interface ICondition extends Serializable {
}
