/*
 * Find-backwards command, typed as fb, that carries the text to search for. The text is set only
 * through the one-argument constructor and never changes afterwards. With the no-argument
 * constructor getText returns null. The other getters return fixed constants, and isWholeWord is
 * true.
 */
package com.veltera.debugger.commands;

public class FindBackwardsCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	private String text;

	public static final int ID = 32;
	public static final String SHORT_DESCRIPTION = " : find backwards";
	public static final String STRING_ID = "fb";
	public static final String HELP_PAGE = "fb.html";
	public static final String USAGE = "usage: fb text"+eol;

	public FindBackwardsCommand() {
	}

	public FindBackwardsCommand(String text) {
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
