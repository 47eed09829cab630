package com.veltera.rts;

import java.util.LinkedList;

/**
 * The stack of a thread's active calls, walkable from either end.
 */
public class CallBiStack extends LinkedList {
	/**
	 * Kept constant so that serialized stacks stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
