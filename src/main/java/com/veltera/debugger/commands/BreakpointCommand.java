/*
 * Base for breakpoint commands that locate a spot either by line number or by paragraph name,
 * together with a file name, file index, program name and absolute path. The two constructors
 * differ only in which locator they fill, and the other locator is left at 0 or null.
 */
package com.veltera.debugger.commands;

public abstract class BreakpointCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	int lineNo;
	int fileIndex;
	String paragraph;
	String filename;
	String progName;
	private String absolutePath;


	public BreakpointCommand(int line, String file, int fileIndex, String prog,String path) {
		this.lineNo = line;
		this.filename = file;
		this.progName = prog;
		this.absolutePath=path;
		this.fileIndex=fileIndex;
	}
	

	/**
	 * Built this way, getLineNumber returns 0, the int default, since lineNo is never assigned.
	 */
	public BreakpointCommand(String par, String file, int fileIndex, String prog, String path) {
		this.paragraph=par;
		this.filename = file;
		this.progName = prog;
		this.absolutePath=path;
		this.fileIndex=fileIndex;
	}


	public int getFileIndex() {
		return fileIndex;
	}

	
	public int getLineNumber() {
		return lineNo;
	}

	public String getFilename() {
		return filename;
	}

	public String getProgName() {
		return progName;
	}

	public String getParagraph() {
		return paragraph;
	}

	public String getPath() {
		return absolutePath;
	}
	
}
