package com.veltera.rts;

/**
 * A national item, two bytes per character.
 */
public interface IPicN extends ICobolVar {

	/**
	 * Returns the item's characters.
	 */
	String basicToString();
}
