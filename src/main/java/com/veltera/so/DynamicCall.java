package com.veltera.so;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.Pic9Comp_4;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class implements the dynamic call machinery.
 **/
public class DynamicCall
	implements RuntimeErrorsNumbers, VelteraCall
{

	public static final int STDC_CALL_CONV = 0;
	public static final int PASCAL_CALL_CONV = 1;
	public static final int MAX_ARGS = 256;

	private static boolean loaded;
	private final int callConv;
	private final String name;
	private Pic9Comp_4 ret = new Pic9Comp_4(new byte[4], 0, 4,
			true, 10, 0,null, null,
			null, false, true);

	/**
	 * Library load failure is fatal unless the ignore_errors property is true; then loaded stays
	 * false and every later call fails.
	 */
	static
	{
		try
		{
			System.loadLibrary("dyncall");
		        loaded = true;
			init();
		}
		catch (UnsatisfiedLinkError ex)
		{
			if (!Config.getProperty("veltera.runtime.native.ignore_errors", "veltera.runtime.native.dynamic.ignore_errors", true))
				throw new VelteraRuntimeException (NATIVE_LIBRARY_NOT_LOADED, ex);
		}
		// preload shared library list
		open (null);	         
		String sll;
		if((sll = Config.getProperty("veltera.shared_library_list", null)) != null)
		{
			// Entries split on newlines or the platform path separator, e.g. "a.so:b.so" on Unix
			// opens two libraries.
			StringTokenizer st = new StringTokenizer(sll,
					"\n" + File.pathSeparatorChar);
			while(st.hasMoreTokens())
				open(st.nextToken());
		}
		
	}

	private static native void init();
	private static native boolean peerOpen(String name);
	private static native int peerCall(String name, int callConv, Object argv[]);
        private static native String peerClose(String name);

	public DynamicCall( String name, int callConv )
	{
		this.name = name;
		this.callConv = callConv;
	}

	/**
	 * Wraps the native return code in the shared ret field, so each call overwrites the value
	 * returned by the previous one.
	 */
	public Object call(Object[] arg)
	{
		if (!loaded)
		{
			throw new VelteraRuntimeException(PROGRAM_NOT_FOUND,name);
		}
		int rc;
		try
		{
			rc = call(name, callConv, arg);
		}
		catch (IllegalArgumentException ex)
		{
		    throw ex;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
		    throw ex;
		}
		catch (RuntimeException ex)
		{
			// On any other failure a call with no arguments is retried as a library open; success
			// counts as return code 0.
			if (arg != null && arg.length != 0 || !open(name))
			{
				throw new VelteraRuntimeException(PROGRAM_NOT_FOUND,name);
			}
			rc = 0;
		}
		ret.set( rc );
		return ret;
	}

	public void finalize()
	{
	}

	/**
	 * Open the shared library for future calls.
	 * @return true if the library is successfully opened.
	 **/
	public static final boolean open( String name )
	{
		return loaded && DynamicCall.peerOpen(name);
	}

    /**
     * Load and perform a dynamic call. This operation is the same
     * as call of <CODE>open</CODE> followed by the call of
     * <CODE>call</CODE>
     * @param  argv  list containing object for arguments pass
     * @return the return code of invoked procedure
     **/
    public final Object openAndLoad(Object[] argv)
    {
        // The name is mapped to the platform file name, e.g. "foo" becomes "libfoo.so" on Linux.
        String lib = System.mapLibraryName(name);
        if (DynamicCall.open(lib))
        {
            ret.set(DynamicCall.call(name, callConv, argv));
            return ret;
        }
        throw new VelteraRuntimeException(PROGRAM_NOT_FOUND, name);
    }

	/**
	 * Call the shared library.
	 * @return the return code of invoked procedure.
	 **/
	public static final int call( String name, int call_conv, Object[] argv )
	{
		if (loaded)
		{
			int result;
		    Object[] argvMax = null;
		    if (argv != null && argv.length > MAX_ARGS)
		    {
		    	argvMax = new Object[MAX_ARGS];
				java.lang.System.arraycopy(argv, 0, argvMax, 0, MAX_ARGS);
		        result = DynamicCall.peerCall(name, call_conv, argvMax);
		    }
		    else
		    {
			    result = DynamicCall.peerCall(name, call_conv, argv);				
			}
			if (argvMax != null)
			{
			    throw new IllegalArgumentException("Too many arguments:"
				        + argv.length
						+ " (max allowed: "
						+ MAX_ARGS
						+ ")");			
			}
			return result;
		}
		// Caught by the instance call method, which turns it into runtime error 2 or an open
		// retry.
		throw new RuntimeException("Native call not found");
	}



	/**
  	 * Unload a shared library.
	 * Unload the shared library from memory.
	 **/
	public static final String unload(String lib)
	{
		// Returns an empty string when the native library never loaded.
		return loaded ? peerClose(lib) : "";
	}

    public void perform(int begin, int end)
    {

    }

}
