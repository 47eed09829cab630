/*
 * Display command whose constructors map to the USAGE forms: a variable with hex and tree flags, a
 * control property, an environment variable, and the class-version query. Fields that the chosen
 * constructor does not set stay null or false. Hex and text display and the deferred flag can also
 * change after construction through setters. The deferred flag has no constructor argument and
 * starts false.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;

public class DisplayCommand implements DebugCommand,IVariableCommand {

	private static final long serialVersionUID = 12L;
	private VarName varname;
	private String propertyName;
	private boolean showHex;
	private boolean showText;
	private boolean tree;
	private boolean deferredIfNotRunning;
	private boolean displayClassVersion;
	private String envName;

	public static final int ID = 5;
	public static final String SHORT_DESCRIPTION = " : display value of variable (-x display in base 16)";
	public static final String STRING_ID = "display";
	public static final String HELP_PAGE = "display.html";
	public static final String USAGE = "usage:"+eol+
						"   display ["+"-tree"+"] ["+"-x"+"] variable-name"+eol+
						"or display control-name|control-handle|window-handle "+"prop"+"|"+"property"+" property-name"+eol+
						"or display "+"-env"+" env-name"+eol+
						"or display "+"-classversion";

	/**
	 * The -classversion form: only displayClassVersion is true and every name getter returns null.
	 */
	public DisplayCommand() {
		this.displayClassVersion = true;
	}

	/**
	 * Delegates to the two-argument form before setting tree, so new DisplayCommand(v, true, true)
	 * gives displayAsHex and displayAsTree both true.
	 */
	public DisplayCommand(VarName vn, boolean hex, boolean tr) {
		this(vn, hex);
		this.tree = tr;
	}

	/**
	 * Property form; showHex and tree stay false.
	 */
	public DisplayCommand(VarName vn, String propName) {
		this.varname = vn;
		this.propertyName = propName;
	}

	public DisplayCommand(VarName vn, boolean hex) {
		this.varname = vn;
		this.showHex = hex;
	}

	/**
	 * Environment form; getVarName and getPropertyName return null.
	 */
	public DisplayCommand(String envProp) {
		envName = envProp;
	}

	public VarName getVarName() {
		return varname;
	}

	public String getEnvName() {
		return envName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * displayAsHex and displayAsText read two independent flags, and nothing here keeps them from
	 * both being true.
	 */
	public boolean  displayAsHex() {
		return showHex;
	}
	
	public void setDisplayAsText(boolean set){
		showText = set;
	}

	public boolean  displayAsText() {
		return showText;
	}

	public void setDisplayAsHex(boolean set){
		showHex = set;
	}

	public boolean displayAsTree() {
		return tree;
	}
	
	public boolean  displayClassVersion() {
		return displayClassVersion;
	}

	public boolean isDeferredIfNotRunning() {
		return deferredIfNotRunning;
	}
	
	public void setDeferredIfNotRunning(boolean deferredIfNotRunning) {
		this.deferredIfNotRunning = deferredIfNotRunning;
	}
	
	public int getId() {
		return ID;
	}

	public String getStringId() {
		return STRING_ID;
	}

	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	public String getUsage() {
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}
}
