/*
 * Command pairing an int code with an optional class name under the keyword _getinfo. Description,
 * usage and help page are all empty strings. The no-argument constructor leaves the code at 0 and
 * the class name null.
 */
package com.veltera.debugger.commands;

public class GetInfoCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 30;
	public static final String STRING_ID = "_getinfo";

	private int code;
	private String className;
	
	public GetInfoCommand() {
	}

	/**
	 * Leaves the class name null, so GetInfoCommand(3) builds the same state as GetInfoCommand(3,
	 * null).
	 */
	public GetInfoCommand(int c) {
		this(c,null);
	}
	
	public GetInfoCommand(int c,String cls) {
		code=c;
		className=cls;
	}

	public int getCode() {
		return code;
	}

	public String getClassName() {
		return className;
	}
	
	public int getId() {
		return ID;
	}

	public String getStringId() {
		return STRING_ID;
	}

	public String getShortDescription() {
		return "";
	}

	public String getUsage() {
		return "";
	}

	public String getHelpPage() {
		return "";
	}

	public boolean isWholeWord() {
		return false;
	}
}
