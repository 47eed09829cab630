package com.veltera.interfaces.debugger;

import com.veltera.debugger.VarName;

/**
 * A debugger command that acts on a variable.
 */
public interface IVariableCommand {

	/**
	 * @return the name of the variable, as typed
	 */
	VarName getVarName();
}
