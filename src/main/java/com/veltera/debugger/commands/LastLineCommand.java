/*
 * Describes the last-line command typed as wb. It is stateless, and every getter returns a fixed
 * constant for ID, keyword, description and help page, with empty usage and isWholeWord true.
 */
package com.veltera.debugger.commands;

public class LastLineCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 36;
	public static final String SHORT_DESCRIPTION = " : last line";
	public static final String STRING_ID = "wb";
	public static final String HELP_PAGE = "wb.html";

	public LastLineCommand() {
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
