package com.veltera.rts;

import com.veltera.io.BaseFile;

import java.util.Hashtable;

/**
* Class used to collect TDD
* (thread dependend data)
*/
public class ThreadDependingData {
	/**
	* table of calls
	*/
	public Hashtable calls = new Hashtable();
	/**
	* stack of active calls
	*/
	public CallBiStack activeCalls = new CallBiStack();
	/**
	 * Both stay null until other code assigns a procedure name.
	 */
	public String errorProc;
	public String exitProc;
	/**
	* pointer to thread's last used file
	*/
	public BaseFile lastUsedFile;
	public long pidLock = 0;
	/**
	* embedded sql fields
	*/
	public Object sqlca = null, sqlca_n = null;
	/**
	 * Starts null, and numEsqlTdd starts at 0; nothing in this class fills them.
	 */
	public Hashtable connectionPool = null;
	public int numEsqlTdd = 0;
}
