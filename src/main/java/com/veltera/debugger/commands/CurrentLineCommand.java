/*
 * Describes the current-line command typed as w@. It carries no arguments, so the class is only
 * fixed constants: ID, keyword, short description and help page name, with empty usage and
 * isWholeWord true.
 */
package com.veltera.debugger.commands;

public class CurrentLineCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 37;
	public static final String SHORT_DESCRIPTION = " : current line";
	public static final String STRING_ID = "w@";
	public static final String HELP_PAGE = "w@.html";

	public CurrentLineCommand() {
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
		return true;
	}

}
