package com.veltera.debugger;

import com.veltera.rts.ICobolVar;

/**
 * A condition-name (level 88): it is true when its data item holds one of its values.
 */
public class Level88 {

	private final ICobolVar var;
	private final String[] values;

	/**
	 * @param var the data item the condition-name belongs to
	 * @param values the values that make it true; a value that reads as a number is compared
	 * numerically, any other as right-trimmed text
	 */
	public Level88(ICobolVar var, String... values) {
		this.var = var;
		this.values = values;
	}

	/**
	 * @return whether the data item currently holds one of the values
	 */
	public boolean getValue() {
		// With no values, the condition-name is always false; the first matching value ends the
		// loop.
		for (int i = 0; i < values.length; i++) {
			// Not hexadecimal, so setValue takes any text.
			Condition c = new Condition(Condition.EQUAL, false, null);
			try {
				c.setValue(false, values[i]);
			} catch (DebuggerException ex) {
				// not thrown for a value that is not hexadecimal
			}
			if (c.evaluate(var)) {
				return true;
			}
		}
		return false;
	}
}
