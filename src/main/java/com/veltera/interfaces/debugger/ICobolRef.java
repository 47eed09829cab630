package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * A reference to a line of a COBOL source as exchanged with the debugger's user interface.
 */
public interface ICobolRef extends Serializable {
}
