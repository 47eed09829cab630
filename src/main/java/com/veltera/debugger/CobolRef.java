package com.veltera.debugger;

import com.veltera.interfaces.debugger.ICobolRef;

/**
 * 	Describes a line in an iCOBOL source program.
 *
 */
public class CobolRef implements ICobolRef {
	private int lineNo;			
	private String filename;	
	private String progname;
    /**
     * Index values are stored as short, so callers must narrow int indexes before building the
     * reference.
     */
    private short fileIndex;
    private byte copyDeep;
    private short copyFileIndex;

    /**
     * Creates a new reference to a source code line.
     * 
     * @param line the line number of this line
     * @param file the name of the sourcefile to which this line belongs
     * @param fileIndex the index of the sourcefile
     * @param copyFileIndex the index of the copy file
     * @param progname the (root) program name of this line
     */
    public CobolRef (int line, String file, short fileIndex, short copyFileIndex, String progname) {
        this.lineNo     = line;
        this.filename   = file;
        this.progname   = progname;
        this.fileIndex  = fileIndex;
        this.copyFileIndex = copyFileIndex;
    }
    
    public void setCopyDeep(byte copyDeep) {
    	this.copyDeep = copyDeep;
    }
    
    public byte getCopyDeep() {
    	return copyDeep;
    }
    
    public short getFileIndex() {
    	return fileIndex;
    }

    /**
     * Get the line number of this line
     * 
     * @return the line number of this line
     */
    public int lineNo() {
        return lineNo;
    }

    /**
     * Returns the name of the sourcefile to which this line belongs
     * 
     * @return the name of the sourcefile to which this line belongs
     */
    public String filename() {
        return filename;
    }

    /**
     * Return the (root) program name
     * 
     * @return the (root) program name
     */
    public String progname() { return progname; }

    /**
     * Set the  program name of this ref
     * 
     * @param p the program name
     */
    public void setProgname(String p) {
        progname = p;
    }
    
    public short getCopyFileIndex() {
    	return copyFileIndex;
    }
    
	/**
	 * Only a copy file index above zero counts as a COPY statement, so zero and negative values
	 * both mean that it is not one.
	 */
	public boolean isCopyStatement() {
		return copyFileIndex > 0;
	}
}
