/*
 * Checks FuzzyRegexp.isInDistance, which accepts a text when it lies within the given number of
 * edits of the pattern. In the pattern, ? stands for one character and * for any string, a
 * backslash makes either one literal, and a true second constructor argument makes the match
 * ignore case.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FuzzyRegexpTest {
	@Test
	void matchesWithinAnEditDistance() {
		FuzzyRegexp r = new FuzzyRegexp("MILLER", false);
		assertTrue(r.isInDistance(0, "MILLER"));
		assertFalse(r.isInDistance(0, "MILER"));
		assertTrue(r.isInDistance(1, "MILER"));
		assertTrue(r.isInDistance(1, "MULLER"));
		assertFalse(r.isInDistance(1, "MOLLAR"));
		// Case counts unless the pattern is built with true.
		assertFalse(r.isInDistance(1, "miller"));
		assertTrue(new FuzzyRegexp("miller", true).isInDistance(0, "MiLLeR"));
	}

	@Test
	void wildcardsStandForACharacterOrAnyString() {
		FuzzyRegexp one = new FuzzyRegexp("M?LLER", false);
		assertTrue(one.isInDistance(0, "MULLER"));
		// ? needs exactly one character, so leaving it out costs an edit.
		assertFalse(one.isInDistance(0, "MLLER"));
		FuzzyRegexp any = new FuzzyRegexp("MI*ER", false);
		assertTrue(any.isInDistance(0, "MIER"));
		assertTrue(any.isInDistance(0, "MILLER"));
		assertTrue(any.isInDistance(1, "MILLEN"));
		// The star can take LL, but the final N still costs one substitution.
		assertFalse(any.isInDistance(0, "MILLEN"));
		assertTrue(new FuzzyRegexp("A\\*B", false).isInDistance(0, "A*B"));
		// An escaped star matches only a star.
		assertFalse(new FuzzyRegexp("A\\*B", false).isInDistance(0, "AXXB"));
		// escapes without a wildcard string: one character more or less
		assertTrue(new FuzzyRegexp("A\\*B", false).isInDistance(1, "A*BC"));
		assertTrue(new FuzzyRegexp("A\\*B", false).isInDistance(1, "A*"));
		assertTrue(new FuzzyRegexp("WHAT\\?", false).isInDistance(1, "WHAT?!"));
		assertTrue(new FuzzyRegexp("A\\*\\*", false).isInDistance(1, "A**X"));
		// an escaped character followed by a wildcard
		assertTrue(new FuzzyRegexp("A\\??", false).isInDistance(0, "A?X"));
		FuzzyRegexp star = new FuzzyRegexp("A\\**", false);
		assertTrue(star.isInDistance(0, "A*XYZ"));
		assertTrue(star.isInDistance(0, "A*"));
		// a leading wildcard: drop X, add D
		assertTrue(new FuzzyRegexp("*ABCD", false).isInDistance(2, "QXABC"));
	}
}
