/*
 * Describes the stop-autostep command typed as stoff. It holds no state, so each getter returns a
 * fixed constant: ID, keyword, short description and help page name, with empty usage text and
 * isWholeWord true.
 */
package com.veltera.debugger.commands;

public class AutoOffCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 40;
	public static final String SHORT_DESCRIPTION = " : stop autostep";
	public static final String STRING_ID = "stoff";
	public static final String HELP_PAGE = "stoff.html";

	public AutoOffCommand() {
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
