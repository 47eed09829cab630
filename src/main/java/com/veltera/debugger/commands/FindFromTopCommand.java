/*
 * Find-from-top command, typed as ft, that holds the text to look for. The text is assigned only
 * by the one-argument constructor, and getText returns null after the no-argument one. The other
 * getters return constants, with isWholeWord true.
 */
package com.veltera.debugger.commands;

public class FindFromTopCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	private String text;

	public static final int ID = 33;
	public static final String SHORT_DESCRIPTION = " : find from top";
	public static final String STRING_ID = "ft";
	public static final String HELP_PAGE = "ft.html";
	public static final String USAGE = "usage: ft text"+eol;

	public FindFromTopCommand() {
	}

	public FindFromTopCommand(String text) {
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
