/*
 * Treats a line-sequential file as an IndexFile with no record keys and picks its driver class. A
 * class given at construction wins; otherwise isInConfig can map the file's base name to a named
 * driver through configuration, and getClazz falls back to FileTypeManager's line-sequential
 * default.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;

import java.io.File;

public class LineSequentialDFile extends IndexFile
{
	public static final KeyDescription[] KEYS = new KeyDescription[0];
	
	public LineSequentialDFile(String nam, int maxLen, ICobolVar memBuf,
	int minLen, boolean opt, int am)
	{
		super(nam, maxLen, memBuf, minLen, opt, am);
	}

       public LineSequentialDFile(String nam, int maxLen, ICobolVar memBuf,
	int minLen, boolean opt, int am, Class clazz)
	{
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
	}
       
       public LineSequentialDFile(String nam, int maxLen, ICobolVar memBuf,
   			int minLen, boolean opt, int am, String clazz) {
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
	}

	/**
	 * _clazz is set when a class was passed to the constructor, and the superclass then resolves
	 * it; otherwise the line-sequential default class is returned.
	 */
	protected Class getClazz() {
		if (_clazz != null) {
			return super.getClazz();
		}
		return FileTypeManager.getLineSequential();
	}

   	/**
   	 * One shared empty array, so the file has no keys.
   	 */
   	protected KeyDescription[] getKeys() {
    	return KEYS;
   	}

	/**
	 * Cerco nella configurazione dell'ambiente se c'e' un driver da utilizzare al posto del default.
	 * Le proprieta' sono del tipo:
	 * -.file.linesequential.nomefile=lineseq
	 */
	protected DynamicFile isInConfig(String n) {
		// The property key uses only the last path element, lowercased and with '-' turned into
		// '_'; for example "/data/CUST-LIST" looks up ".file.linesequential.cust_list".
		if (n != null) {
			n = new File(n).getName();
        	String prop = Config.getProperty(".file.linesequential."+n.toLowerCase().replace('-','_'), null);
        	if (prop != null) {
        		try {
        			// Any failure while loading or instantiating the named driver is rethrown as
        			// VelteraRuntimeException, with no fallback to the default.
        			return (DynamicFile)FileTypeManager.getLineSequential(prop).newInstance();
        		} catch (Exception e) {
        			throw new VelteraRuntimeException(e);
        		}
        	}
        }
        // Null when there is no name or no matching property.
        return null;
    }
}
