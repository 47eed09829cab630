/*
 * Describes the gc command that asks for a garbage collection. It has no state and no arguments:
 * fixed ID, keyword, description and help page, empty usage, and isWholeWord false.
 */
package com.veltera.debugger.commands;

public class GCCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 24;
	public static final String SHORT_DESCRIPTION = " : force garbage collector";
	public static final String STRING_ID = "gc";
	public static final String HELP_PAGE = "gc.html";

	public GCCommand() {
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
		return "";
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}
}
