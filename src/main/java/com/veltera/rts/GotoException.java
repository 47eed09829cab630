/*
 * Throwable carrying a paragraph number; set retargets a reused instance.
 */
package com.veltera.rts;

public class GotoException extends Throwable
{
	public int parNum;

	public GotoException()
	{
		parNum = 0;
	}

	public GotoException(int n)
	{
		parNum = n;
	}

	public GotoException set(int n)
	{
		parNum = n;
		return this;
	}
}
