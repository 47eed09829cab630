/*
 * Describes the first-executable-line command typed as w0. It holds no state, so each getter
 * returns a fixed constant: ID, keyword, description and help page, with empty usage and
 * isWholeWord true.
 */
package com.veltera.debugger.commands;

public class FirstExLineCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 38;
	public static final String SHORT_DESCRIPTION = " : first executable line";
	public static final String STRING_ID = "w0";
	public static final String HELP_PAGE = "w0.html";

	public FirstExLineCommand() {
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
