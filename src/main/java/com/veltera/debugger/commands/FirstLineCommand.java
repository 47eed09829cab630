/*
 * Describes the first-line command typed as wt. It is stateless, and its getters return fixed
 * constants for ID, keyword, description and help page, with empty usage and isWholeWord true.
 */
package com.veltera.debugger.commands;

public class FirstLineCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 35;
	public static final String SHORT_DESCRIPTION = " : first line";
	public static final String STRING_ID = "wt";
	public static final String HELP_PAGE = "wt.html";

	public FirstLineCommand() {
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
