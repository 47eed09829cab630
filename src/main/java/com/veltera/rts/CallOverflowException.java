package com.veltera.rts;

public class CallOverflowException extends VelteraRuntimeException {
	
	public CallOverflowException(String name, Exception ex) {
		// Error code 2, with the program name and the cause in the message.
		super (PROGRAM_NOT_FOUND, ""+name+" ("+ex+")");
	}
}
