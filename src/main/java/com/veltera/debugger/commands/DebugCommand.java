package com.veltera.debugger.commands;

import java.io.Serializable;

/**
 * A command sent to the debugger. Every command knows its id, the word that invokes it and the
 * texts the help shows for it.
 */
public interface DebugCommand extends Serializable {

	/**
	 * The line separator used by the usage texts.
	 */
	String eol = System.lineSeparator();

	/**
	 * @return the numeric id of the command
	 */
	int getId();

	/**
	 * @return the word that invokes the command
	 */
	String getStringId();

	/**
	 * @return the one-line description shown after the command word
	 */
	String getShortDescription();

	/**
	 * @return the usage text, empty when the command has none
	 */
	String getUsage();

	/**
	 * @return the name of the help page of the command
	 */
	String getHelpPage();

	/**
	 * @return whether the command word must be typed as a whole word
	 */
	boolean isWholeWord();
}
