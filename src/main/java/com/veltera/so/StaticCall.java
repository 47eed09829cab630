/*
 * Calls named native routines through the stacall library, which the static initializer loads once
 * for the class before calling the native init. If loading fails, a configuration flag that
 * defaults to true decides whether the failure is tolerated. Each call passes the arguments and a
 * fresh four-byte numeric result to peerCall, then turns its return code into that result, a
 * stop-run or an error.
 */
package com.veltera.so;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.StopRunException;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic9Comp_N;

/**
 * This class implements the static call machinery.
 */
public class StaticCall
	implements RuntimeErrorsNumbers, VelteraCall
{

	public static final int OKAY = 0;
	public static final int HALT = 1;
	public static final int NOTFOUND = -1;

	private static boolean loaded;
	private String name;

	static
	{
		try
		{
			System.loadLibrary("stacall");
			// If loadLibrary throws, this line is skipped and loaded stays false, so every later
			// call throws PROGRAM_NOT_FOUND instead of reaching native code.
			loaded = true;
			init();
		}
		catch (UnsatisfiedLinkError ex)
		{
			if (!Config.getProperty("veltera.runtime.native.static.ignore_errors", true))
				throw new VelteraRuntimeException (NATIVE_LIBRARY_NOT_LOADED, ex);
		}
	}

	private static native void init();
	private static native int peerCall(String name, Object argv[], NumericVar result);

	public StaticCall( String name )
	{
		this.name = name;
	}

	public Object call(Object[] argv)
	{
		Pic9Comp_N result = new Pic9Comp_N(new byte[4],0,4,
			10, 0, null, null, true,
			"FILLER",false);
		if (!loaded)
		{
			throw new VelteraRuntimeException(PROGRAM_NOT_FOUND,name);
		}
		switch(StaticCall.peerCall( name, argv, result ))
		{
			case OKAY:
				return result;
			// HALT ends the run through StopRunException with status 0 instead of returning the
			// result.
			case HALT:
				throw new StopRunException(0);
			// NOTFOUND and any other code not listed end up here.
			default:
				throw new VelteraRuntimeException(PROGRAM_NOT_FOUND,name);
		}
	}

	public void finalize()
	{
	}

    public void perform(int begin, int end)
    {

    }

}
