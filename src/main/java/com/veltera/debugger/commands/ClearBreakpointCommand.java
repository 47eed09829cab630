/*
 * Clear-breakpoint command that either reuses the base locator fields to name one breakpoint or,
 * through the no-argument constructor, asks for every breakpoint to be cleared.
 */
package com.veltera.debugger.commands;

public class ClearBreakpointCommand extends BreakpointCommand {

	private static final long serialVersionUID = 12L;
	/**
	 * True only when the no-argument constructor built the object.
	 */
	private boolean clearAll;

	public static final int ID = 9;
	public static final String STRING_ID = "clear";
	public static final String SHORT_DESCRIPTION = " : clear breakpoint at a line or in a method (-a clear all bps)";
	/**
	 * Mirrors the two forms below: a line number or paragraph with an optional file, or -a for
	 * all.
	 */
	public static final String USAGE = "usage:"+eol+
						"   clear line-number|paragraph [cobol-file]"+eol+
						"or clear -a (to clear all breakpoints)"+eol;
	public static final String HELP_PAGE = "clear.html";

	public ClearBreakpointCommand(int line, String file, int fileIndex,String prog, String path) {
		super(line, file, fileIndex, prog,path);
	}

	public ClearBreakpointCommand(String par, String file, int fileIndex,String prog, String path) {
		super(par, file, fileIndex, prog,path);
	}

	public ClearBreakpointCommand() {
		super(0, null, -1, null,null);
		this.clearAll = true;
	}

	public boolean isClearAll() {
		return clearAll;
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
		return false;
	}
}
