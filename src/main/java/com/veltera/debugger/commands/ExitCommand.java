/*
 * Describes the exit command that ends debugging. It holds no state and has a fixed ID, keyword,
 * description and help page name, with empty usage text and isWholeWord false.
 */
package com.veltera.debugger.commands;

public class ExitCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 27;
	public static final String SHORT_DESCRIPTION = " : exit debug";
	public static final String STRING_ID = "exit";
	public static final String HELP_PAGE = "exit.html";

	public ExitCommand() {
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
