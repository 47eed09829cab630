/*
 * Treats a sequential file as an IndexFile with no record keys and picks its driver class. A class
 * given at construction wins; otherwise a per-file ".file.sequential." property can name a driver,
 * and getClazz falls back to FileTypeManager's sequential default for fixed or variable-length
 * records.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;

import java.io.File;

public class SequentialDFile extends IndexFile
{
	public static final KeyDescription[] KEYS = new KeyDescription[0];
	/**
	 * Set only when minLen is non-zero and differs from maxLen; for example, 10..80 is variable,
	 * while 0..80 and 80..80 are fixed.
	 */
	private final boolean varLen;
	
	public SequentialDFile(String nam, int maxLen, ICobolVar memBuf,
	int minLen, boolean opt, int am)
	{
		super(nam, maxLen, memBuf, minLen, opt, am);
		this.varLen = minLen!=0 && maxLen!=minLen;
	}

    /**
     * This constructor takes minLen second and maxLen fourth, the reverse of the first one, and
     * passes them to super as maxLen, minLen.
     */
    public SequentialDFile(String nam, int minLen, ICobolVar memBuf,
	int maxLen, boolean opt, int am, Class clazz)
	{
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
		this.varLen = minLen!=0 && maxLen!=minLen;
	}
    
    public SequentialDFile(String nam, int minLen, ICobolVar memBuf,
			int maxLen, boolean opt, int am, String clazz) {
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
		this.varLen = minLen!=0 && maxLen!=minLen;
	}

	protected Class getClazz() {
		if (_clazz != null) {
			return super.getClazz();
		}
		// The default driver depends on whether records have variable length.
		return FileTypeManager.getSequential(varLen);
	}

   	protected KeyDescription[] getKeys() {
    	return KEYS;
   	}

	/**
	 * Cerco nella configurazione dell'ambiente se c'e' un driver da utilizzare al posto del default.
	 * Le proprieta' sono del tipo:
	 * -.file.sequential.nomefile=sequential
	 */
	protected DynamicFile isInConfig(String n) {
		if (n != null) {
			n = new File(n).getName();
        	// The key is built from the lowercased base name with '-' turned into '_'; for example
        	// "PAY-LOG" looks up ".file.sequential.pay_log".
        	String prop = Config.getProperty(".file.sequential."+n.toLowerCase().replace('-','_'), null);
        	if (prop != null) {
        		try {
        			// Load or instantiation failures become VelteraRuntimeException.
        			return (DynamicFile)FileTypeManager.getSequential(prop).newInstance();
        		} catch (Exception e) {
        			throw new VelteraRuntimeException(e);
        		}
        	}
        }
        // Null when there is no name or no matching property.
        return null;
    }
}
