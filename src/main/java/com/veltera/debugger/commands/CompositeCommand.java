/*
 * Wraps a list of other commands in a single command. The Vector is stored as given and is
 * raw-typed, so its element type is unchecked. The descriptive getters return placeholder text.
 */
package com.veltera.debugger.commands;

import java.util.Vector;

public class CompositeCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	private Vector commandList;

	public CompositeCommand(Vector commandList) {
		this.commandList = commandList;
	}

	public Vector getCommandList() {
		return commandList;
	}

	public String getStringId() {
		return "???";
	}

	public String getShortDescription() {
		return "???";
	}

	public String getUsage() {
		return "???";
	}

	public String getHelpPage() {
		return "???";
	}

	public boolean isWholeWord() {
		return false;
	}

	/**
	 * Returns 1000, a value apart from every ID constant declared in these command classes.
	 */
	public int getId() {
		return 1000;
	}
}
