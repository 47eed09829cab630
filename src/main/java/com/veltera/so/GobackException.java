/*
 * Checked exception with no state beyond the optional message handed to Exception.
 */
package com.veltera.so;

public class GobackException extends Exception
{
	public GobackException()
	{
		super();
	}

	public GobackException(String msg)
	{
		super(msg);
	}
}
