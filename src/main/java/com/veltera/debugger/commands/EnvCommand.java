/*
 * Env command that holds the name of one environment variable to print. The name comes from the
 * one-argument constructor, and the no-argument constructor leaves getEnvName returning null. The
 * remaining getters return fixed constants.
 */
package com.veltera.debugger.commands;

public class EnvCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	private String envname;

	public static final int ID = 26;
	public static final String SHORT_DESCRIPTION = " : print the value of the environment variable";
	public static final String STRING_ID = "env";
	public static final String HELP_PAGE = "env.html";
	public static final String USAGE = "usage:"+eol+
						"   env property-name"+eol;

	public EnvCommand() {
	}

	public EnvCommand(String name) {
		this.envname = name;
	}

	public String getEnvName() {
		return envname;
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
