/*
 * Unmonitor command built in one of three shapes that match its USAGE lines: a variable with class
 * and property names, an environment variable name, or clear-all. Each constructor fills only its
 * own fields and leaves the rest null or false. The shapes are therefore told apart by which
 * getter returns a non-null value, or by isClearAll.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;

public class ClearMonitorCommand implements DebugCommand,IVariableCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 14;
	public static final String SHORT_DESCRIPTION = " : clear the monitor on a specified variable";
	public static final String STRING_ID = "unmonitor";
	public static final String HELP_PAGE = "unmonitor.html";
	/**
	 * Starts with a space, unlike the other usage texts here, and takes its line breaks from the
	 * inherited eol.
	 */
	public static final String USAGE = " usage:"+eol+
						"   unmonitor variable-name"+eol+
						"or unmonitor control-name|control-handle|window-handle "+"prop"+"|"+"property"+" property-name"+eol+
						"or unmonitor "+"-env"+" env-name"+eol+
						"or unmonitor "+"-a"+" (to clear all monitors)"+eol;

	private VarName varname;
	private String propertyName;
	private String className;
	private String envName;
	private boolean clearAll;

	/**
	 * Serves both the variable form and the control property form; which one applies depends only
	 * on the values passed in.
	 */
	public ClearMonitorCommand(VarName vn, String cls, String prop) {
		this.varname = vn;
		this.className = cls;
		this.propertyName = prop;
	}

	/**
	 * Environment form; getVarName, getClassName and getPropertyName all return null.
	 */
	public ClearMonitorCommand(String envProp) {
		this.envName = envProp;
	}

	/**
	 * Clear-all form; every name getter returns null and only isClearAll is true.
	 */
	public ClearMonitorCommand() {
		this.clearAll = true;
	}

	public VarName getVarName() {
		return varname;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getClassName() {
		return className;
	}

	public String getEnvName() {
		return envName;
	}

	public boolean isClearAll() {
		return clearAll;
	}

	public int getId() {
		return ID;
	}

	public String getStringId() {
		return STRING_ID;
	}

	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	public String getUsage() {
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}
}
