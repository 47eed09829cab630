/*
 * Keeps one LoggerFactory per VelteraSystem, registered under its class, holding a trace-level bit
 * mask and a single Logger built from configuration properties. get(type) builds the logger on
 * first use and returns it only when the mask has a bit of type set. setTraceLevel and setLogFile
 * change the level and the file later, and trace-level changes are announced to property-change
 * listeners. decodeName expands time and directory placeholders in log file names and creates the
 * parent directory.
 */
package com.veltera.logger;

import com.veltera.rts.Config;
import com.veltera.rts.Finalizable;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.Version;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class LoggerFactory implements Finalizable {

	/**
	 * Bit flags for traceLevel that combine with OR, e.g. TR_IO | TR_ESQL = 8 | 256 = 264 turns on
	 * both categories.
	 */
	public final static int TR_NONE        = 0;
	public final static int TR_ENV         = (1 << 0);
	public final static int TR_C_STACK     = (1 << 1);
	public final static int TR_P_STACK     = (1 << 2);
	public final static int TR_IO          = (1 << 3);
	public final static int TR_IO_KEY      = (1 << 4);
	public final static int TR_IO_RECORD   = (1 << 5);
	public final static int TR_TC_PROBLEMS = (1 << 6);
	public final static int TR_TC_RPC_CALL = (1 << 7);
	public final static int TR_ESQL        = (1 << 8);
	public final static int TR_GUI         = (1 << 9);
	public final static int TR_LIB_STACK   = (1 << 10);
	
	private int logLen;
	private int count = 1;
	private boolean append;
	private PropertyChangeSupport changeListeners;
	/**
	 * Names of files already opened by this factory; opening one of them again appends instead of
	 * truncating.
	 */
	private Set logFiles = new HashSet();
	private Logger logger;
	/**
	 * Stays true until the first get or setTraceLevel, and until then each get call runs
	 * createLogger.
	 */
	private boolean firstTime = true;
	
	private int traceLevel = 0;
	
	public void myFinalize() {
		intCloseLog();
	}
	
	public void finalize() {
		intCloseLog();
	}
	
	private void intCloseLog() {
		if (logger != null) {
			logger.close();
			logger = null;
		}
	}
	
	/**
	 * The listener support is created lazily while holding the factory's lock.
	 */
	public static void addPropertyChangeListener(PropertyChangeListener l) {
		if (l == null) {
			return;
		}
		LoggerFactory lf = get();
		synchronized (lf) {
			if (lf.changeListeners == null) {
				lf.changeListeners = new PropertyChangeSupport(lf);
			}
			lf.changeListeners.addPropertyChangeListener(l);
		}

	}

	public static void removePropertyChangeListener(PropertyChangeListener l) {
		if (l == null) {
			return;
		}
		LoggerFactory lf = get();
		if (lf.changeListeners != null) {
			synchronized (lf) {
				lf.changeListeners.removePropertyChangeListener(l);
			}
		}
	}

	/**
	 * Looks up the factory registered in VelteraSystem and creates and registers one when there is
	 * none.
	 */
	private static LoggerFactory get() {
		LoggerFactory factory = (LoggerFactory)VelteraSystem.get(LoggerFactory.class);
		if (factory == null) {
			VelteraSystem.set(LoggerFactory.class, factory = new LoggerFactory());
		}
		return factory;
	}

	/**
	 * Reads the trace level from cf, or from the global config only on the first call, so a level
	 * set through setTraceLevel survives. At level zero nothing is built and any existing logger
	 * stays.
	 */
	private static void createLogger(Config cf, LoggerFactory lf) {
		if (cf == null) {
			if (lf.firstTime)
				lf.traceLevel = Config.getProperty(".tracelevel", TR_NONE);
		} else {
			lf.traceLevel = Config.getProperty(cf, ".tracelevel", TR_NONE);
		}
		if (lf.traceLevel != 0) {
			String name = Config.getPrefix();
			int l = 0;
			
			// Drops a trailing dot from the prefix, e.g. "veltera." becomes "veltera", so the
			// default file is "%t/veltera%g.log".
			if((name != null) && ((l = name.length()) > 0)) {
				if (name.charAt(l - 1) == '.') {
					name = name.substring(0, l - 1);
				}
			}
			else
				name = "";
			
			String logClass;
			String logFile;
			if (cf == null) {
				logClass = Config.getProperty(".logclass", "com.veltera.logger.Java14Logger");
				logFile = Config.getProperty(".logfile", "%t/"+name+"%g.log");
				
				lf.logLen = Config.getProperty(".logfile.maxlen", -1);
				lf.count = Config.getProperty(".logfile.number", 1);
				lf.append = Config.getProperty(".logfile.append", false);
			} else {
				logClass = Config.getProperty(cf, ".logclass", "com.veltera.logger.Java14Logger");
				logFile = Config.getProperty(cf, ".logfile", "%t/"+name+"%g.log");
				
				lf.logLen = Config.getProperty(cf, ".logfile.maxlen", -1);
				lf.count = Config.getProperty(cf, ".logfile.number", 1);
				lf.append = Config.getProperty(cf, ".logfile.append", false);

			}
			logFile = decodeName(logFile);
			try {
				Class cls = Class.forName(logClass);
				if (cls == null) {
					throw new InstantiationException(logClass+" is not found!!!");
				}
				// Rejects a configured class that does not implement Logger; this and any other
				// failure is rethrown at the end as VelteraRuntimeException.
				if (!Logger.class.isAssignableFrom(cls)) {
					throw new InstantiationException(logClass+"!="+Logger.class);
				}
				// Closes the old logger's file before the new instance replaces it.
				if (lf.logger != null) {
					//if there is already a logger, close the file in use! 
					lf.logger.setFileName(null);
				}
				lf.logger = (Logger)Class.forName(logClass).newInstance();
				boolean logFileAlreadyExists = lf.logFiles.contains(logFile);
				// Appends when configured or when this file was already opened, so a logger
				// rebuilt by setTraceLevel does not wipe earlier output.
				lf.logger.setFileName(logFile, lf.logLen, lf.count, 
						lf.append || logFileAlreadyExists);
				// I cannot use !lf.append because of the case:
				// traceLevel == 0 at startup and then with setTraceLevel(!= 0)
				// lf.append == false (default)
				if (!logFileAlreadyExists) {
					// The header line is written once per file name: the product version for the
					// "veltera." prefix, else the prefix name in upper case.
					lf.logFiles.add(logFile);
					// the default prefix logs the product version, any other prefix logs its own name
					if ("veltera.".equals(Config.getPrefix())){
						lf.logger.info("VELTERA "+Version.getVersion());
					}else
						lf.logger.info(name.toUpperCase());
				}
			} catch (Exception e) {
				throw new VelteraRuntimeException(e);
			}
		}
	}
	
	public static Logger get(int type) {
		return get(null, type);
	}

	public static Logger get(Config cf, int type) {
		return get(cf, type, false);
	}

	/**
	 * createNew forces a rebuild from cf. Type -99 skips the mask check. With traceLevel 8, TR_IO
	 * (8) returns the logger and TR_ESQL (256) returns null.
	 */
	public static Logger get(Config cf, int type, boolean createNew) {
		LoggerFactory lf = get();
		if (createNew || lf.firstTime) {
			createLogger(cf, lf);
		}
		lf.firstTime = false;
		if (((lf.traceLevel & type) == 0) && (type != -99)) {
			return null;
		} else {
			return lf.logger;
		}
	}

	/**
	 * Level zero detaches the file and drops the logger. A nonzero level builds a logger only if
	 * none exists, and firstTime is cleared first so createLogger keeps t instead of rereading
	 * ".tracelevel".
	 */
	public static void setTraceLevel(int t) {
		LoggerFactory lf = get();
		int oldValue = lf.traceLevel;
		lf.traceLevel = t;
		lf.firstTime = false;
		if (t == 0) {
			if (lf.logger != null) {
				setLogFile(lf, null);
				lf.logger = null;
			}
		} else {
			if (lf.logger == null) {
				createLogger(null, lf);
			}
		}
        // The event name is the config prefix plus "tracelevel", e.g. "veltera.tracelevel".
        if (lf.changeListeners != null) {
            lf.changeListeners.firePropertyChange(Config.getPrefix()+"tracelevel", 
            		oldValue, t);
        }
	}

	public static int getTraceLevel() {
		return get().traceLevel;
	}
	
	public static void setLogFile(String fileName) {
		setLogFile(get(), fileName);
	}

	/**
	 * Rotation settings are reread from the global config on each call. A null name closes the
	 * current file but keeps the logger object.
	 */
	private static void setLogFile(LoggerFactory lf, String fileName) {
		Logger l = lf.logger;
		lf.logLen = Config.getProperty(".logfile.maxlen", -1);
		lf.count = Config.getProperty(".logfile.number", 1);
		lf.append = Config.getProperty(".logfile.append", false);

		try {
			if (l != null) {
				if (fileName != null) {
					l.setFileName(fileName, lf.logLen, lf.count, 
							lf.append || lf.logFiles.contains(fileName));
					lf.logFiles.add(fileName);
				} else {
					l.setFileName(null);
				}
			}
		} catch (IOException e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	public static String getLogFile() {
		Logger l;
		if ((l = get().logger) != null ) {
			return l.getFileName();
		}
		return null;
	}

	/**
	 * Does not create a factory when none is registered.
	 */
	public static void closeLog() {
		LoggerFactory lf = (LoggerFactory)VelteraSystem.get(LoggerFactory.class);
		if (lf != null) {
			lf.intCloseLog();
		}
	}
	
	/**
	 * Backslashes become '/' first, then date and time tokens are replaced. "%hh" is handled
	 * before "%h", so the hour token is not taken for the home directory. Tokens such as "%g" are
	 * left for FileHandler.
	 */
	public static String decodeName(String name) {
		String result = name;
	
		GregorianCalendar gc = new GregorianCalendar();
		
		String tempDir = System.getProperty("java.io.tmpdir");
		String userDir = System.getProperty("user.home");
	
		
		String yyyy = ""+gc.get(Calendar.YEAR);
		// Month is zero-based in Calendar, so 1 is added and then padded, e.g. 2 becomes "03".
		String mm = (gc.get(Calendar.MONTH) + 1) > 9 ? (""+ (gc.get(Calendar.MONTH) + 1)): ("0" + (gc.get(Calendar.MONTH)+1));
		String dd = (gc.get(Calendar.DAY_OF_MONTH)) > 9 ? (""+ (gc.get(Calendar.DAY_OF_MONTH))): ("0" + (gc.get(Calendar.DAY_OF_MONTH)));
		
		String hh = (gc.get(Calendar.HOUR_OF_DAY)) > 9 ? (""+ (gc.get(Calendar.HOUR_OF_DAY))): ("0" + (gc.get(Calendar.HOUR_OF_DAY)));
		String nn = (gc.get(Calendar.MINUTE)) > 9 ? (""+ (gc.get(Calendar.MINUTE))): ("0" + (gc.get(Calendar.MINUTE)));
		String ss = (gc.get(Calendar.SECOND)) > 9 ? (""+ (gc.get(Calendar.SECOND))): ("0" + (gc.get(Calendar.SECOND)));
		
		String cc = ""+gc.get(Calendar.MILLISECOND);
		switch (cc.length()) {
		case 1:
		case 2: cc = "00"; break;
		case 3: cc = "0" + cc.charAt(0); break;
		case 4: cc = cc.substring(0, 2); break;		
		}		
		
		result = result.replace('\\', '/');
		result = result.replace("%yyyy", yyyy);
		result = result.replace("%mm", mm);
		result = result.replace("%dd", dd);
		result = result.replace("%hh", hh);
		result = result.replace("%nn", nn);
		result = result.replace("%ss", ss);
		result = result.replace("%cc", cc);
		
		result = result.replace("%t", tempDir);
		result = result.replace("%h", userDir);
		
		// make sure the parent directory of the log file exists
		String dir = "";
		
		// Only the part before the last '/' is created as a directory; a name without a slash
		// leaves dir empty.
		if(result.contains("/"))
			dir = result.substring(0, result.lastIndexOf('/'));
		
		File dirs = new File(dir);
		
		if(!dirs.exists())
			dirs.mkdirs();
		
		
		return result;
	}	
	
	/**
	 * Uses type -99 to get the current logger whatever the mask, passing the Config registered in
	 * VelteraSystem.
	 */
	public static Logger getCurrLog()   {
		return get((Config) VelteraSystem.get(Config.class), -99, false);
	}

}
