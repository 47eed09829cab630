/*
 * Describes the continue command, which resumes execution until a breakpoint is hit. It holds no
 * state, and every getter returns a fixed constant, with empty usage text and isWholeWord false.
 */
package com.veltera.debugger.commands;

public class ContinueCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 1;
	public static final String SHORT_DESCRIPTION = " : continue execution until a breakpoint is hit";
	public static final String STRING_ID = "continue";
	public static final String HELP_PAGE = "continue.html";

	public ContinueCommand() {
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
