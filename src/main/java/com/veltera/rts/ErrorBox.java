/*
 * Reports a throwable by wrapping it in LayoutExceptionCobol and offering it to Factory.errorShow
 * first. When that declines, it prints the stack trace and stops the run with code 255. The
 * exception message property chooses where the trace goes: 1 means standard output, 3 means a new
 * numbered dump file, and any other value means standard error.
 */
package com.veltera.rts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorBox{
    public static final String DUMP_EXT = ".ads.log";
    public static void show (Throwable ex) {
	LayoutExceptionCobol e = new LayoutExceptionCobol (ex);
	if (! Factory.errorShow (e)){
	    showDirect (e, true);
	}
    }
    public static void showDirect (Throwable ex){
	showDirect (new LayoutExceptionCobol (ex), true);
    }

    public static void showError(String prg, String stack){
	showError(prg, prg, stack);
    }
    
    private static void showError(String prg, String msg, String stack){
    	switch (Config.getProperty (".exception.message",
    			                    ".exception_message", 0)) {
    	case 1:
    		System.out.println (stack);
    		break;
    	case 3:
    		dumpfile (prg, stack);
    		break;
    	default:
    		System.err.println (stack);
    	}
    }
    
    public static void showDirect (LayoutExceptionCobol e, boolean exit) {
	StringWriter sw = new StringWriter();
	e.printStackTrace( new PrintWriter (sw));	
	String prg = e.getName();
	String msg = e.getLocalizedMessage ();
	if (msg == null || msg.length() == 0) {
		msg = e.getClass().getName () + " caught!";
	}
	showError(prg, msg, sw.getBuffer().toString ());
    Factory.stopRun (255, exit);
    }
    
    /**
     * Adds the exception prefix property to the name, then tries name0000.ads.log,
     * name0001.ads.log and so on. It writes to the first file that createNewFile can create, so
     * existing dumps are kept; past 9999 the number is unpadded, e.g. name10000.ads.log.
     */
    public static void dumpfile(String name, String content) {
    	name = Config.getProperty (".exception.prefix", "") + name;
    	try {
    		for (int i=0; i>=0; i++) {
    			String fileName;
    			if (i < 10) {
    				fileName = name + "000"+i+DUMP_EXT;
    			} else if (i < 100) {
    				fileName = name + "00"+i+DUMP_EXT;
    			} else if (i < 1000) {
    				fileName = name + "0" +i+DUMP_EXT;
    			} else {
    				fileName = name + i +DUMP_EXT;
    			}
    			File f;
    			if ((f = new File(fileName)).createNewFile()) {
    				PrintWriter pf = new PrintWriter(new FileOutputStream(f));
    				pf.print(content);
    				pf.close();
    				return;
    			}
    		}
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
