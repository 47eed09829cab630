/*
 * Adapts SLF4J to the Logger interface, prefixing each message with its level and passing it to an
 * SLF4J logger obtained for this class. Where output goes is decided by the SLF4J binding; the
 * file name is only kept for getFileName.
 */
package com.veltera.logger;

import com.veltera.as.ClientInfo;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.util.logging.Handler;

public class Slf4jLogger implements Logger {
	private String filename = "System.err";
	/**
	 * These static fields are shared by all instances, and log stays null until setFileName runs,
	 * so it must be called before any logging method.
	 */
	private static org.slf4j.Logger log = null;
	private static org.slf4j.Logger err = null;
	private Handler handler;
	
	Slf4jLogger() {

	}

 
	public void setFileName(String fileName) throws IOException {
		setFileName(fileName, false);
	}

	public void setFileName(String fileName, boolean append) throws IOException {
		setFileName(fileName, -1, 1, append);
	}

	/**
	 * A null name is replaced by the configured ".logfile" pattern, e.g. prefix "veltera." gives
	 * "%t/veltera%g.log", and a ClientInfo thread id is appended. The filename field keeps the
	 * argument as passed, including null.
	 */
	public void setFileName(String fileName, int logLen, int count, boolean append) throws IOException {
		filename = fileName;
		if (fileName == null) {
    		String name = Config.getPrefix();
    		int l = 0;
    		
    		if((name != null) && ((l = name.length()) > 0)) {
    			if (name.charAt(l - 1) == '.') {
    				name = name.substring(0, l - 1);
    			}
    		}
    		else
    			name = "";
    		fileName = Config.getProperty(".logfile", "%t/"+name+"%g.log");
    	}
		ClientInfo info = 
			(ClientInfo)VelteraSystem.get(ClientInfo.class);
		if (info != null) {
			fileName += "." + info.getThreadId();
		}
		log = org.slf4j.LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * severe maps to SLF4J error and warning maps to warn, with a text prefix marking the original
	 * level.
	 */
	public void severe(String msg) {
		log.error("SEVERE Slf4j: "+msg);
	}

	public void info(String msg) {
		log.info("INFO Slf4j: "+msg);
	}

	public void warning(String msg) {
		log.warn("WARNING Slf4j:"+msg);
	}

	public String getFileName() {
		return filename;
	}
	
	/**
	 * Nothing is closed here because this class opens no handler.
	 */
	public void close() {
		
	}

}
