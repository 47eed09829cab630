/*
 * Help command holding an optional name of the command to show help for, following the usage
 * help|? [command]. The name can be given at construction or later through setCommand, and when it
 * is absent getCommand returns null. The other getters return fixed constants.
 */
package com.veltera.debugger.commands;

public class HelpCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 20;
	public static final String SHORT_DESCRIPTION = " : show help";
	public static final String STRING_ID = "help";
	public static final String HELP_PAGE = "help.html";
	public static final String USAGE = "usage:"+eol+
						"   help|? [command]";

	private String command;

	public HelpCommand() {
	}

	public HelpCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * The only setter among these classes' argument fields, so the help target can change after
	 * construction.
	 */
	public void setCommand(String command) {
		this.command = command;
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
