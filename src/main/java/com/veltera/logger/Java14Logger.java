/*
 * Adapts java.util.logging to the Logger interface, sending messages through one anonymous logger
 * that holds at most one file handler at a time.
 */
package com.veltera.logger;

import com.veltera.as.ClientInfo;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

public class Java14Logger implements Logger {
	private java.util.logging.Logger log;
	private String filename;
	private Handler handler;
	
	public Java14Logger() {
		log = java.util.logging.Logger.getAnonymousLogger();
	}

 
	public void setFileName(String fileName) throws IOException {
		setFileName(fileName, false);
	}

	public void setFileName(String fileName, boolean append) throws IOException {
		setFileName(fileName, -1, 1, append);
	}

	/**
	 * Any previous handler is detached and closed first, so a null name only stops file output.
	 * When a ClientInfo is registered, its thread id is appended, e.g. "trace.log" with id 7
	 * becomes "trace.log.7". A positive logLen selects a rotating handler with count files.
	 */
	public void setFileName(String fileName, int logLen, int count, boolean append) throws IOException {
		filename = fileName;
		if (handler != null) {
			log.removeHandler(handler);
			handler.close();
		}
		if (fileName != null) {
			log.setLevel(Level.FINEST);
			// Parent handlers are turned off so records go only to this file and not also to the
			// console.
			log.setUseParentHandlers(false);
			ClientInfo info = 
				(ClientInfo)VelteraSystem.get(ClientInfo.class);
			if (info != null) {
				fileName += "." + info.getThreadId();
			}
			if (logLen > 0) {
				log.addHandler(handler = new FileHandler(fileName, logLen, count, append));
			} else {
				log.addHandler(handler = new FileHandler(fileName, append)); 
			}
			handler.setFormatter(new VelteraFormatter());
		}
	}

	public void severe(String msg) {
		log.severe(msg);
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void warning(String msg) {
		log.warning(msg);
	}

	public String getFileName() {
		return filename;
	}
	
	/**
	 * The handler reference is kept after closing, so a later setFileName closes it again before
	 * adding a new one.
	 */
	public void close() {
		if (handler != null) {
			log.removeHandler(handler);
			handler.close();
		}
	}

}
