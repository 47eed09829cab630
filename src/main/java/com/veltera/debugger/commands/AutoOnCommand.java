/*
 * Carries the start-autostep command in one of the three forms listed in USAGE: a plain start with
 * a delay, a query built by Get(), or a change built by Set(delay). The getters getDelay, isGet
 * and isSet expose which form was built and its value.
 */
package com.veltera.debugger.commands;

public class AutoOnCommand implements DebugCommand {

	private static final long serialVersionUID = 12L;
	public static final int ID = 39;
	public static final String SHORT_DESCRIPTION = " : start autostep";
	public static final String STRING_ID = "ston";
	public static final String HELP_PAGE = "ston.html";
	/**
	 * The eol used for line breaks is not declared here, so it is inherited through DebugCommand.
	 */
	public static final String USAGE = "usage:"+eol+
						"   ston [delay]"+eol+
						"or ston -get"+eol+
						"or ston -set delay";

	/**
	 * Defaults to 1.0 when no delay is given; Get() keeps this default.
	 */
	private double delay=1.0;
	/**
	 * At most one is true: Get() sets get, Set(delay) sets set, and both constructors leave them
	 * false, which marks the plain start form.
	 */
	private boolean get,set;
	
	public AutoOnCommand(){
	}

	/**
	 * Plain start form with an explicit delay; new AutoOnCommand(0.5) gives getDelay 0.5 with
	 * isGet and isSet both false.
	 */
	public AutoOnCommand(double delay) {
		this.delay = delay;
	}

	public static AutoOnCommand Get() {
		AutoOnCommand ret=new AutoOnCommand();
		ret.get=true;
		return ret;
	}

	public static AutoOnCommand Set(double delay) {
		AutoOnCommand ret=new AutoOnCommand();
		ret.set=true;
		ret.delay=delay;
		return ret;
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

	/**
	 * This returns USAGE, the usage text defined above.
	 */
	public String getUsage() {
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return true;
	}

	public double getDelay() {
		return delay;
	}
	
	public boolean isGet() {
		return get;
	}
	
	public boolean isSet() {
		return set;
	}
}
