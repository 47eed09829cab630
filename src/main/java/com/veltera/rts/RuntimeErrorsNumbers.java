package com.veltera.rts;

/**
 * Numbers of the runtime errors, carried by VelteraRuntimeException.
 */
public interface RuntimeErrorsNumbers {
	/** subscript or reference modification out of range */
	int SUBSCRIPT_OUT_OF_RANGE = 1;
	/** called program not found or not callable */
	int PROGRAM_NOT_FOUND = 2;
	/** program compiled for another runtime version */
	int VERSION_MISMATCH = 13;
	/** native library not loaded */
	int NATIVE_LIBRARY_NOT_LOADED = 32;
	/** any other Java exception */
	int JAVA_EXCEPTION = 99;
}
