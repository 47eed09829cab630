/*
 * Treats a relative file as an IndexFile with no record keys and picks its driver class. A class
 * given at construction wins; otherwise a per-file ".file.relative." property can name a driver,
 * and getClazz falls back to FileTypeManager's relative default.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;

import java.io.File;

public class RelativeDFile extends IndexFile{
	public static final KeyDescription[] KEYS = new KeyDescription[0];
	
	public RelativeDFile(String nam, int maxLen, ICobolVar memBuf,
	int minLen, boolean opt, int am) {
		super(nam, maxLen, memBuf, minLen, opt, am);
	}

	public RelativeDFile(String nam, int maxLen, ICobolVar memBuf,
	int minLen, boolean opt, int am, Class clazz)
	{
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
	}
	
	public RelativeDFile(String nam, int maxLen, ICobolVar memBuf,
			int minLen, boolean opt, int am, String clazz) {
		super(nam, maxLen, memBuf, minLen, opt, am, clazz);
	}
	
	/**
	 * An explicit class goes to the superclass; otherwise the relative default is used.
	 */
	protected Class getClazz() {
		if (_clazz != null) {
			return super.getClazz();
		}
		return FileTypeManager.getRelative();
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
	 * -.file.relative.nomefile=relative
	 */
	protected DynamicFile isInConfig(String n) {
		if (n != null) {
			n = new File(n).getName();
        	// The key is built from the lowercased base name with '-' turned into '_'; for example
        	// "ORD-HIST" looks up ".file.relative.ord_hist".
        	String prop = Config.getProperty(".file.relative."+n.toLowerCase().replace('-','_'), null);
        	if (prop != null) {
        		try {
        			// Load or instantiation failures become VelteraRuntimeException.
        			return (DynamicFile)FileTypeManager.getRelative(prop).newInstance();
        		} catch (Exception e) {
        			throw new VelteraRuntimeException(e);
        		}
        	}
        }
        // Null when there is no name or no matching property.
        return null;
    }
}
