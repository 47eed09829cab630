package com.veltera.so;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.veltera.types.NumericVar;

/**
 * Calls functions linked into the process the way a compiled program does, through libstacall.
 */
class StaticCallTest {

	@Test
	void linkedFunctionResultIsReturned() {
		// strtol("  42x", NULL, 10): a data item, null as a null pointer, a number by value
		Object r = new StaticCall("strtol")
				.call(new Object[] { DynamicCallTest.cString("  42x"), null, 10 });
		// strtol skips the leading spaces and stops at 'x', giving 42.
		assertEquals(42, ((NumericVar) r).toint());
	}

	@Test
	void unknownNameIsRuntimeError2() {
		// An unknown name gives the same error 2 as a dynamic call.
		assertEquals(2, DynamicCallTest.errorNumber(
				() -> new StaticCall("no_such_function_here").call(new Object[0])));
	}
}
