/*
 * Checks whether a string is within a given edit distance of a wildcard pattern, where '?' matches
 * one character, '*' matches any run and a backslash makes the next character literal. The
 * constructor reduces the pattern to its shortest form, with each '?' turned into a joker
 * character. For longer inputs, getExpansion builds every '*' expansion of exactly the input's
 * length and caches it. isInDistance runs a bounded edit distance against each candidate, with
 * jokers matching any character.
 */
package com.veltera.rts;

import java.util.ArrayList;

public class FuzzyRegexp 
{
	/**
	 * Any pattern character equal to it is treated as a joker too.
	 */
	private static final char WC_INT_CHAR = 0; // character used internally to simulate joker
	private static final char WC_CHAR     = '?';
	private static final char WC_STRING   = '*';
	private static final char WC_ESC      = '\\';

	private final String pattern;
	private final String shortestString;     // the shortest string derived from the pattern
	private final int shortestLen;           // the length of the shortest string
	private final boolean hasWCString;       // the regexp contains a wildcard string
	private final boolean caseInsensitive;

	/**
	 * One candidate plus its core: subStart counts leading jokers, subLen runs to the last
	 * non-joker. Example: jokers at 0, 1 and 4 around "ab" give subStart 2, subLen 2, subString
	 * "ab". subString stays null when nothing is trimmed or every character is a joker.
	 */
	static class WCString
	{
		final String theString;
		final String subString;
		final int subStart;
		final int subLen;

		WCString(String s)
		{
			theString = s;
			if (theString.length() > 0)
			{
				int len = theString.length();
				if (s.charAt(0) == WC_INT_CHAR)
				{
					int i = 1;
					for (; i < len && s.charAt(i) == WC_INT_CHAR; i++);
					subStart = i;
				}
				else
					subStart = 0;
				if (s.charAt(len - 1) == WC_INT_CHAR)
				{
					int i = len - 2;
					for (; i > subStart && s.charAt(i) == WC_INT_CHAR; i--);
					subLen = i - subStart + 1;
				}
				else
					subLen = len - subStart;
				if (subLen > 0 && subLen < len)
					subString = theString.substring(subStart, subStart + subLen);
				else
					subString = null;
			}
			else
			{
				subString = null;
				subStart = 0;
				subLen = 0;
			}
		}
	}

	/**
	 * Candidate lists indexed by target length, where null means not built yet; without '*' only
	 * index 0 is read.
	 */
	private ArrayList expByLen = new ArrayList();

	public FuzzyRegexp(String pattern, boolean caseInsensitive)
	{
		this.caseInsensitive = caseInsensitive;
		if (caseInsensitive)
			this.pattern = pattern.toUpperCase();
		else
			this.pattern = pattern;
		shortestString = getShortestString();
		shortestLen = shortestString.length();
		// Escaped pairs are removed first, so a literal "\*" is not taken as a wildcard.
		hasWCString = pattern.replaceAll("\\\\.", "").indexOf(WC_STRING) >= 0;
		ArrayList shst = new ArrayList();
		if (hasWCString)
		{
			shst.add(new WCString(shortestString));
			for (int i = 0; i <= shortestLen; i++)
				expByLen.add(shst);
		}
		else
		{
			shst.add(new WCString(shortestString));
			expByLen.add(shst);
		}
	}

	/**
	 * After a backslash is removed, the loop increment steps over the escaped character, so it
	 * stays literal. Example: "a\*b?*" becomes "a*b" plus one joker.
	 */
	private String getShortestString()
	{
		String Return = pattern;
		int len = Return.length();
		for (int i = 0; i < len; i++)
		{
			char c = Return.charAt(i);
			switch (c)
			{
			case WC_STRING:
				String prefix = Return.substring(0, i);
				String suffix = Return.substring(i + 1);
				Return = prefix + suffix;
				len--;
				// Re-examines position i, which now holds the character that followed the '*'.
				i--;
				break;
			case WC_CHAR:
				Return = Return.substring(0, i) + WC_INT_CHAR + Return.substring(i + 1);
				break;
			case WC_ESC:
				Return = Return.substring(0, i) + Return.substring(i + 1);
				len--;
			}
		}
		return Return;
	}

	/**
	 * Expands the '*' at position i into 0 to len-i jokers, resuming each recursive call at i
	 * because earlier characters are already processed; only strings of exactly len characters are
	 * kept. Example: "a*b" with len 4 keeps only "a", two jokers, "b".
	 */
	private void buildStrings(ArrayList result, String match, int offs, int len)
	{
		for (int i = offs; i < match.length(); i++)
		{
			char c = match.charAt(i);
			switch (c)
			{
			case WC_STRING:
				String prefix = match.substring(0, i);
				String suffix = match.substring(i + 1);
				for (int j = 0; j <= len - i; j++)
				{
					buildStrings(result, prefix + suffix, i, len);
					prefix += WC_INT_CHAR;
				}
				// No break
				return;
			case WC_CHAR:
				match = match.substring(0, i) + WC_INT_CHAR + match.substring(i + 1);
				break;
			case WC_ESC:
				match = match.substring(0, i) + match.substring(i+1);
				break;
			default:
				break;
			}
		}
		if (len == match.length())
			result.add(new WCString(match));
	}

	/**
	 * Builds and caches candidates on first request when len exceeds shortestLen and a '*' exists;
	 * otherwise returns the shortest candidate.
	 */
	public ArrayList getExpansion(int len)
	{
		ArrayList Return;
		if (len > shortestLen && hasWCString)
		{
			// Pads with nulls so set(len) has a slot; shortestLen 2 and len 4 add slots 3 and 4.
			for (int size = expByLen.size(); size <= len; size++)
				expByLen.add(null);
			if ((Return = (ArrayList)expByLen.get(len)) == null)
			{
				Return = new ArrayList();
				expByLen.set(len, Return);
				buildStrings(Return, this.pattern, 0, len);
			}
		}
		else
			Return = (ArrayList)expByLen.get(0);
		return Return;
	}

	/**
	 * Two-row edit distance over str's strLen characters from strStart; it returns early, above
	 * maxDist, once a whole row exceeds the bound.
	 */
	private int distance(String pat, String str, int strStart, int strLen, int maxDist)
	{
		int len0 = pat.length()+1;
		int len1 = strLen + 1;

		// the array of distances
		int[] cost = new int[len0];
		int[] newcost = new int[len0];

		// initial cost of skipping prefix in String pat
		for (int i = 0; i < len0; i++) cost[i] = i;

		// dynamically computing the array of distances

		// transformation cost for each letter in str
		for (int j = strStart + 1, end = strStart + len1; j < end; j++)
		{
			// initial cost of skipping prefix in String str
			newcost[0] = j - strStart;
			int minRowDist = maxDist + 1;

			// transformation cost for each letter in pat
			for(int i = 1; i < len0; i++)
			{
				// matching current letters in both strings
				char c = pat.charAt(i-1);
				// A joker costs nothing against any character.
				int match = (c == WC_INT_CHAR || c == str.charAt(j - 1)) ? 0 : 1;

				// computing cost for each transformation
				int cost_replace = cost[i-1] + match;
				int cost_insert  = cost[i] + 1;
				int cost_delete  = newcost[i - 1] + 1;

				// keep minimum cost
				newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
				if (newcost[i] < minRowDist)
					minRowDist = newcost[i];
			}

			// stop early when the whole row exceeds maxDist, else swap cost/newcost arrays
			if (minRowDist > maxDist)
				return minRowDist;
			int[] swap = cost; cost = newcost; newcost = swap;
		}

		// the distance is the cost for transforming all letters in both strings
		return cost[len0 - 1];
	}

	/**
	 * Tries each candidate until one is within maxDist, comparing only a trimmed core against the
	 * same offset in s.
	 */
	public boolean isInDistance(int maxDist, String s)
	{
		if (caseInsensitive)
			s = s.toUpperCase();
		if (hasWCString)
		{
			ArrayList list = getExpansion(s.length());
			for (int size = list.size(), i = 0; i < size; i++)
			{
				WCString wcs = (WCString)list.get(i);
				int dist;
				if (wcs.subString != null)
					dist = distance(wcs.subString, s, wcs.subStart, wcs.subLen, maxDist);
				else
					dist = distance(wcs.theString, s, 0, s.length(), maxDist);
				if (dist <= maxDist)
					return true;
			}
		}
		else
		{
			int dist = distance(shortestString, s, 0, s.length(), maxDist);
			if (dist <= maxDist)
				return true;
		}
		return false;
	}
}
