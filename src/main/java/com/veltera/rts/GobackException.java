/*
 * Error carrying an optional return value; the shared instance go carries none.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;

public class GobackException extends Error
{
	public final static GobackException go = new GobackException();
	private CobolVar returnValue = null;
	
	public GobackException()
	{}
	
	public GobackException(CobolVar rval)
	{
		returnValue = rval;
	}
	
	public CobolVar getReturnValue()
	{
		return returnValue;
	}
}
