/*
 * Command holding a file path under the keyword _getfile. It has no description, usage or help
 * page, each returned as an empty string. getPath returns null when the no-argument constructor
 * was used.
 */
package com.veltera.debugger.commands;

public class GetFileCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 53;
	public static final String STRING_ID = "_getfile";

	private String path;
	
	public GetFileCommand() {
	}

	public GetFileCommand(String path) {
		this.path=path;
	}

	public String getPath() {
		return path;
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
