package com.veltera.lib;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.io.IOException;

/**
 * Create a temporary File
 * 
 * INPUT-OUTPUT
 * 1: [filename] PIC X (OUTPUT)--
 * 2: [prefix] PIC X
 * 3: [suffix] PIC X
 * 4: [directory] PIC x
 * 
 * ERROR CODE
 * 1: cannot create the temporary file.
 * 2: invalid parameters or filename
 */

public class C$CREATE_TMP_FILE implements VelteraCall {

	/**
	 * Has to be 00
	 */ 
	public final long SUCCESS=0;

	/**
	 * Cannot create the temporary file
	 */
	public final long CANNOT_CREATE=1;
	
	/**
	 * Invalid parameters or file name not storable in the output field
	 */
	public final long INVALID_PARAMETERS=2;
	
	public Object call(Object[] args) {
		// The output field must be the first argument; without it there is nowhere to put the
		// name.
		if(args == null || args.length <= 0 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
		}
		
		CobolVar returnName = (CobolVar)args[0];
		
		String prefix;
		if(args.length>1 && args[1] != null) {
			prefix = args[1].toString().trim();
			while(prefix.length()<3) prefix+="_";
		} else {
			prefix = "___";
		}
		
		String suffix;
		if(args.length>2 && args[2] != null) {
			suffix = args[2].toString().trim();
			// A blank suffix becomes null so createTempFile uses its default suffix.
			if("".equals(suffix)) {
				suffix = null;
			}
		} else {
			suffix = null;
		}
		
		java.io.File directory;
		if(args.length>3 && args[3] != null) {
			String dirName = args[3].toString().trim();
			// A blank directory becomes null, which makes createTempFile use the system temporary
			// directory.
			if("".equals(dirName)) {
				directory = null;
			} else {
				directory = com.veltera.rts.File.get(dirName);
			}
		} else {
			directory = null;
		}
		
		try {
			File tmpFile = File.createTempFile(prefix, suffix, directory);
			String canonicalPath = tmpFile.getCanonicalPath();
			returnName.set(canonicalPath);
			// If the output field is too short to hold the whole path, the read-back differs; the
			// new file is deleted and 2 is returned.
			if(!canonicalPath.equals(returnName.toString().trim())) {
				tmpFile.delete();
				return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
			} else {
				return Factory.getNumLiteral(SUCCESS, 1, 0, false);
			}
		} catch (IOException e) {
			Logger log = LoggerFactory.get(LoggerFactory.TR_IO);
			if (log != null) {
				log.severe("C$CREATE_TMP_FILE "+prefix+" "+suffix+" "+directory+" "+e);
			}
			return Factory.getNumLiteral(CANNOT_CREATE, 1, 0, false);
		}
	}

	
	public void finalize() {
		
	}


	public void perform(int _goFrom, int _goTo) {

	}

}
