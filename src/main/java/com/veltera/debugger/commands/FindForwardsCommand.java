/*
 * Find-forwards command, typed as ff, that carries the search text. The text is fixed at
 * construction because there is no setter. The no-argument constructor leaves getText returning
 * null. The remaining getters return constants, and isWholeWord is true.
 */
package com.veltera.debugger.commands;

public class FindForwardsCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	private String text;

	public static final int ID = 31;
	public static final String SHORT_DESCRIPTION = " : find forwards";
	public static final String STRING_ID = "ff";
	public static final String HELP_PAGE = "ff.html";
	public static final String USAGE = "usage: ff text"+eol;

	public FindForwardsCommand() {
	}

	public FindForwardsCommand(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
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
		return true;
	}
}
