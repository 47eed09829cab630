package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;

import java.io.File;

/**
 * A breakpoint is set at a line in a specific source file. The filename
 * 	is supplied as a string, linenumber as an integer.
 *
 *  You can create objects of this type and register with the BreakpointManager.<br>
 *
 *  @see         com.veltera.debugger.BreakpointManager
 */
public class Breakpoint implements IBreakpoint {

	private static final long serialVersionUID = 12L;
	
	/**
	 * Paragraph breakpoints leave this at zero, and getDebugCommand and toString read zero as
	 * meaning no line.
	 */
	private int lineNumber;

	private String cobolFile;
	
	/**
	 * Paragraph constructors leave this negative, so their file index matches any index.
	 */
	private int cobolFileIndex = -1;

	private String paragraph;

	private String progName;

	private Expression condition;

	private boolean enabled = true;
	
	private boolean programBreakpoint;

	/*
	 * Creates a Breakpoint that is enabled.
	 */
	public Breakpoint(CobolRef lineRef) {
		lineNumber = lineRef.lineNo();
		cobolFile = lineRef.filename();
		progName = lineRef.progname();
		this.cobolFileIndex = lineRef.getFileIndex();
	}

	/**
	 * Creates a Breakpoint with attributes based on parameters passed. 
	 *
	 * @param line	the source code line at which the breakpoint is set
	 * @param file	the source file name in which the breakpoint is set
	 * @param fileIndex	the index of the file in which the breakpoint is set
	 * @param prog	the program name in which the breakpoint is set
	 * @param en	enabled: indicates whether the new breakpoint is enabled or disabled
	 *
	 */
	public Breakpoint(int line, String file, int fileIndex, String prog, boolean en) {
		lineNumber = line;
		cobolFile = file;
		progName = prog;
		enabled = en;
		cobolFileIndex = fileIndex;
	}

	/**
	 * Creates a conditional Breakpoint with attributes based on parameters passed. 
	 *
	 * @param line	the source code line at which the breakpoint is set
	 * @param file	the source file name in which the breakpoint is set
	 * @param fileIndex	the index of the file in which the breakpoint is set
	 * @param prog	the program name in which the breakpoint is set
	 * @param cond the breakpoint condition
	 * @param en	enabled: indicates whether the new breakpoint is enabled or disabled
	 *
	 */
	public Breakpoint(int line, String file, int fileIndex, String prog, Expression cond, boolean en) {
		lineNumber = line;
		cobolFile = file;
		progName = prog;
		enabled = en;
		cobolFileIndex = fileIndex;
		condition = cond;
	}

	/**
	 * Creates a Breakpoint with attributes based on parameters passed. 
	 *
	 * @param paragraph	the paragraph at which the breakpoint is set
	 * @param file	the source file name in which the breakpoint is set
	 * @param prog	the program name in which the breakpoint is set
	 * @param en	enabled: indicates whether the new breakpoint is enabled or disabled
	 *
	 */
	public Breakpoint(String paragraph, String file, String prog, boolean en) {
		this.paragraph = paragraph;
		cobolFile = file;
		progName = prog;
		enabled = en;
	}

	/**
	 * Creates a conditional Breakpoint with attributes based on parameters passed. 
	 *
	 * @param paragraph	the paragraph at which the breakpoint is set
	 * @param file	the source file name in which the breakpoint is set
	 * @param prog	the program name in which the breakpoint is set
	 * @param cond the breakpoint condition
	 * @param en	enabled: indicates whether the new breakpoint is enabled or disabled
	 *
	 */
	public Breakpoint(String paragraph, String file, String prog, Expression cond, boolean en) {
		this.paragraph = paragraph;
		cobolFile = file;
		progName = prog;
		enabled = en;
		condition = cond;
	}

	/**
	 * Returns the condition of this breakpoint or null if no condition is set.
	 *
	 * @return the condition of this breakpoint or null
	 */
	public Expression getCondition() {
		return condition;
	}

	/**
	 * Returns the line number this breakpoint is set at.
	 *
	 * @return the line number this breakpoint is set at
	 *
	 */
	public int getLine() { return lineNumber;   }

	/**
	 * Returns the paragraph name this breakpoint is set at.
	 *
	 * @return the paragraph name this breakpoint is set at
	 *
	 */
	public String getParagraph() { return paragraph;   }

	/**
	 * Returns the filename this breakpoint is set at.
	 *
	 * @return the filename this breakpoint is set at
	 *
	 */
	public String getFile() { return cobolFile; }

	/**
	 * Returns the program name this breakpoint is set at.
	 *
	 * @return the program name this breakpoint is set at
	 *
	 */
	public String getProgram() { return progName; }

	/**
	 * Returns whether this Breakpoint is enabled.
	 *
	 * @return whether this Breakpoint is enabled
	 */
	public boolean isEnabled() { return enabled; }

	/**
	 * Enables/disables this Breakpoint.
	 *
	 * @param en indicates whether this Breakpoint is enabled
	 *
	 */
	public void setEnabled(boolean en) { enabled = en; }

	/**
	 * Returns the index of the source file in which this breakpoint is set
	 *
	 * @return the index of the source file in which this breakpoint is set
	 *
	 */	
	public int getFileIndex() {
		return cobolFileIndex;
	}

	/**
	 * Get whether this breakpoint is a program breakpoint
	 * @return true if this is a program breakpoint
	 */
	public boolean isProgramBreakpoint() {
		return programBreakpoint;
	}

	/**
	 * Set whether this breakpoint is a generic breakpoint (on program)
	 * @param programBreakpoint true if it is a program breakpoint
	 */
	public void setProgramBreakpoint(boolean programBreakpoint) {
		this.programBreakpoint = programBreakpoint;
	}

	/**
	 * Equality is loose on purpose: file names compare by base name ignoring case, a negative file
	 * index matches any index, and a null program name on either side matches any program. Lookups
	 * build probe breakpoints with a null program name, so they match stored breakpoints for every
	 * program. hashCode is not overridden, so instances should not be used as hash keys.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Breakpoint)) {
			return false;
		}

		Breakpoint bp = (Breakpoint)other;
		// A paragraph breakpoint keeps a line number of zero, so it can only equal another
		// paragraph breakpoint, never a line breakpoint.
		if (lineNumber != bp.lineNumber) {
			return false;
		}
		if (paragraph == null) {
			if (bp.paragraph != null) {
				return false;
			}
		} else {
			// Paragraph names compare ignoring case, matching the lower-cased key that
			// BreakpointManager builds for them.
			if (bp.paragraph == null || !paragraph.equalsIgnoreCase(bp.paragraph)) {
				return false;
			}
		}
		// A null file equals only a null file.
		if (cobolFile == null ? bp.cobolFile != null : !getBasename(cobolFile).equalsIgnoreCase(getBasename(bp.cobolFile))) {
			return false;
		}
		// a negative file index matches any index
		if (cobolFileIndex != bp.cobolFileIndex && cobolFileIndex >= 0 && bp.cobolFileIndex >= 0) {
			return false;
		}
		// Program names compare case-sensitively, unlike file and paragraph names.
		if (progName != null && bp.progName != null) {
			return progName.equals(bp.progName);
		}
		return true;
	}


	/**
	 * Directories separated by '/' or '\' are stripped, so "src/A.cbl", "src\A.cbl" and "A.cbl"
	 * have the same base name.
	 */
	private static String getBasename(String f) {
		if (f == null) return f;
		return new File(f.replace('\\', '/')).getName();
	}
	/**
	 * Debug helper method.
	 *
	 * @return	a string representation of this object
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		if (lineNumber>0) {
			ret.append("[line: " + lineNumber);
		} else {
			ret.append("[paragraph: "+ paragraph);
		}
		ret.append(", file: " + cobolFile);
		if (cobolFileIndex>=0) {
			ret.append(", index: " + cobolFileIndex);
		}

		if (condition != null) {
			ret.append(". ").append(Condition.WHEN);
			if(condition.isEnvProperty()){
				ret.append(" ").append("-env");
			} else if(condition.isHex()){
				ret.append(" ").append("-x");
			}
			ret.append(" ");
			ret.append(condition);
		}
		ret.append("]");
		return ret.toString();
	}
	
	/**
	 * Get the debug monitor command
	 * @return the debug monitor command
	 */
	public String getDebugCommand() {
		StringBuffer ret = new StringBuffer();
		// A program breakpoint writes only its program name, so its line, file and condition are
		// not part of the command.
		if (programBreakpoint) {
			ret.append("b0");
			if (!enabled) {
				ret.append(" -d ");
			}
			ret.append(" " + progName);
		} else {
			ret.append("break");
			if (!enabled) {
				ret.append(" -d ");
			}
			if (lineNumber > 0) {
				ret.append(" " + lineNumber);
			} else {
				ret.append(" " + paragraph);
			}
			// The file name is quoted so a path that contains spaces stays one argument.
			ret.append(" \"" + cobolFile + "\"");
			if (cobolFileIndex >= 0) {
				ret.append(" -fi " + cobolFileIndex);
			}
			if (progName != null) {
				ret.append(" " + progName);
			}
			if (condition != null) {
				ret.append(" ").append(Condition.WHEN);
				if (condition.isEnvProperty()) {
					ret.append(" ").append("-env");
				} else if (condition.isHex()) {
					ret.append(" ").append("-x");
				}
				ret.append(" ").append(condition);
			}
		}
		return ret.toString();
	}
}
