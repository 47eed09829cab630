package com.veltera.debugger;

import com.veltera.rts.INumericVar;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 *	This is the repository for breakpoints and monitors.
 *
 *  To check if a breakpoint is stored use <code>BreakpointManager.checkBreakpoint</code>.<br>
 *  To get all the stored breakpoints use <code>BreakpointManager.getBreakpoints()</code>.<br>
 *  To add a breakpoint use <code>BreakpointManager.addBreakpoint</code>.<br>
 *  To remove a breakpoint use <code>BreakpointManager.removeBreakpoint</code>.<br><br>
 *
 *  @see         com.veltera.debugger.Breakpoint
 *
 */
public class BreakpointManager {
	protected static final String EXTERNAL_KEY = "external";
	private static Map breakpoints = new LinkedHashMap();
	private static Map monitors = new LinkedHashMap();
	private static Map monitorToAdd = new LinkedHashMap();
	/**
	 * Only one temporary breakpoint and one jump point exist at a time, and setting a new one
	 * replaces the old.
	 */
	private static Breakpoint temporary = null;
	private static Breakpoint jump = null;


	/**
	 * The key is the lower-cased file name without any directory part, then "$", then the line or
	 * the paragraph. For example, ("Src/Main.CBL", "120") gives "main.cbl$120". Directories are
	 * stripped at '/' or '\', as in Breakpoint.equals. Throws NullPointerException for a null file.
	 */
	private static String getKey(String file, String lineOrParagraph) {
		file = file.toLowerCase();
		int idx;
		if ((idx = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'))) != -1) {
			file = file.substring(idx + 1);
		}
		file = file +"$"+ lineOrParagraph;
		return file;
	}

	/**
	 * Sets a temporary breakpoint. Breakpoint is removed
	 * the first time <code>checkTempBreakpoint</code> is called 
	 * with the same line and file as here.
	 *
	 * @param lineNo The line for the temporary breakpoint.
	 * @param file The file for the temporary breakpoint.
	 * @param fileIndex The index of the file for the temporary breakpoint.
	 * 
	 */
	public static void addTempBreakpoint(int lineNo, String file, int fileIndex) {
		temporary = new Breakpoint(lineNo, file, fileIndex, null, true);
	}


	/**
	 * Sets a jump point. It is removed
	 * the first time <code>checkJumppoint</code> is called 
	 * with the same line and file as here.
	 *
	 * @param lineNo The line for the jump breakpoint.
	 * @param file The file for the jump breakpoint.
	 * @param fileIndex The index of the file for the jump breakpoint.
	 * 
	 */
	public static void addJumppoint(int lineNo, String file, int fileIndex) {
		jump = new Breakpoint(lineNo, file, fileIndex, null, true);
	}
	
	/**
	 * Sets a jump point. It is removed
	 * the first time <code>checkJumppoint</code> is called 
	 * with the same paragraph and file as here.
	 *
	 * @param paragraph The paragraph for the jump breakpoint.
	 * @param file The file for the jump breakpoint.
	 * 
	 */
	public static void addJumppoint(String paragraph, String file) {
		jump = new Breakpoint(paragraph, file, null, true);
	}
	/**
	 * Checks the temporary breakpoint to match the line
	 * number and file name. If they match, true is returned and
	 * the breakpoint cleared.
	 *
	 * @param lineNo A line number to be check.
	 * @param file A file to be check.
	 * @param fileIndex A file index to be checked.
	 * 
	 * @return	is this line number and file temporary breakpoint
	 */
	public static boolean checkTempBreakpoint(int lineNo, String file, int fileIndex) {
		// The probe has a null program name, so a match depends only on line, file base name and
		// file index, and the temporary breakpoint is cleared on the first match.
		if (temporary != null && temporary.equals(new Breakpoint(lineNo, file, fileIndex, null, true))) {
			temporary = null;
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Checks the jump point to match the line
	 * number and file name. If they match, true is returned and
	 * the jump point cleared.
	 *
	 * @param lineNo A line number to be checked.
	 * @param file A file to be checked.
	 * @param fileIndex A file index to be checked.
	 * 
	 * @return	is this line number and file the jump point.
	 */
	public static boolean checkJumppoint(int lineNo, String file, int fileIndex) {
		if (jump != null && jump.equals(new Breakpoint(lineNo, file, fileIndex, null, true))) {
			jump = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the jump point to match the paragraph
	 * and file name. If they match, true is returned and
	 * the jump point cleared.
	 *
	 * @param paragraph A paragraph to be checked.
	 * @param file A file to be checked.
	 * 
	 * @return	is this paragraph and file the jump point.
	 */
	public static boolean checkJumppoint(String paragraph, String file) {
		if (jump != null && jump.equals(new Breakpoint(paragraph, file, null, true))) {
			jump = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds a new breakpoint to the BreakpointManager's breakpoint
	 * list.
	 *
	 * @param lineNo	the line number to break
	 * @param file	the source file to break in
	 * @param fileIndex	the index of the source file
	 * @param progName	the program name to break in
	 * @param enabled	whether the breakpoint is enabled
	 * @return Breakpoint added
	 *
	 */
	public static Breakpoint addBreakpoint(int lineNo, String file, int fileIndex, String progName, boolean enabled) {
		return addBreakpoint(lineNo, file, fileIndex, progName, null, enabled);
	}
	
	/**
	 * Adds a new conditional breakpoint to the BreakpointManager's breakpoint
	 * list.
	 *
	 * @param lineNo	the line number to break
	 * @param file	the source file to break in
	 * @param fileIndex	the index of the source file
	 * @param progName	the program name to break in
	 * @param condition the breakpoint condition
	 * @param enabled	whether the breakpoint is enabled
	 * @return Breakpoint added
	 *
	 */
	public static Breakpoint addBreakpoint(int lineNo, String file, int fileIndex, String progName, 
			Expression condition, boolean enabled) {
		// The line number is part of the key, so a paragraph breakpoint at the same file can never
		// share a key with a line breakpoint.
		String key = getKey(file, ""+lineNo);
		Vector bpList = (Vector)breakpoints.get(key);
		if (bpList == null) {
			bpList = new Vector();
		}
		Breakpoint ret = new Breakpoint(lineNo, file, fileIndex, progName, condition, enabled);
		// An equal breakpoint is replaced rather than duplicated, so adding again updates its
		// enabled flag and condition. Because equality is loose, an entry with a null program name
		// or a negative index can be the one replaced. Only the first match is removed.
		Enumeration en = bpList.elements();
		while (en.hasMoreElements()) {
			Breakpoint tmp = (Breakpoint)en.nextElement();
			if (tmp.equals(ret)) {
				bpList.removeElement(tmp);
				break;
			}
		}
		bpList.addElement(ret);
		breakpoints.put(key, bpList);
		return ret;
	}
	
	/**
	 * Adds a new breakpoint to the BreakpointManager's breakpoint
	 * list.
	 *
	 * @param paragraph	the paragraph line to break
	 * @param file	the source file to break in
	 * @param progName	the program name to break in
	 * @param enabled	whether the breakpoint is enabled
	 * @return Breakpoint added
	 *
	 */
	public static Breakpoint addBreakpoint(String paragraph, String file, String progName, boolean enabled) {
		return addBreakpoint(paragraph, file, progName, null, enabled);
	}
	
	/**
	 * Adds a new breakpoint to the BreakpointManager's breakpoint
	 * list.
	 *
	 * @param paragraph	the paragraph line to break
	 * @param file	the source file to break in
	 * @param progName	the program name to break in
	 * @param condition the breakpoint condition
	 * @param enabled	whether the breakpoint is enabled
	 * @return Breakpoint added
	 *
	 */
	public static Breakpoint addBreakpoint(String paragraph, String file, String progName, 
			Expression condition, boolean enabled) {
		// The paragraph is lower-cased for the key, which throws NullPointerException when the
		// paragraph is null.
		String key = getKey(file, paragraph.toLowerCase());
		Vector bpList = (Vector)breakpoints.get(key);
		if (bpList == null) {
			bpList = new Vector();
		}
		Breakpoint ret = new Breakpoint(paragraph, file, progName, condition, enabled);
		Enumeration en = bpList.elements();
		while (en.hasMoreElements()) {
			Breakpoint tmp = (Breakpoint)en.nextElement();
			if (tmp.equals(ret)) {
				bpList.removeElement(tmp);
				break;
			}
		}
		bpList.addElement(ret);
		breakpoints.put(key, bpList);
		return ret;
	}
	

	/**
	 * Removes the breakpoint from the BreakpointManager's
	 * breakpoint list
	 *
	 * @param lineNo	the line breakpoint to remove
	 * @param file	the file breakpoint line to remove
	 * @param fileIndex	the file index breakpoint line to remove
	 * @param prog	the program breakpoint to remove
	 * @return	the breakpoint removed if it existed, or null 
	 * 			when it did not exists.
	 *
	 */
	public static Breakpoint removeBreakpoint(int lineNo, String file, int fileIndex,String prog) {
		return intRemoveBreakpoint(
				getKey(file, ""+lineNo), 
				new Breakpoint(lineNo, file, fileIndex, prog, true));
	}

	/**
	 * Removes the breakpoint from the BreakpointManager's
	 * breakpoint list
	 *
	 * @param paragraph	the paragraph breakpoint to remove
	 * @param file	the file breakpoint line to remove
	 * @param prog	the program breakpoint to remove
	 * @return	the breakpoint removed if it existed, or null 
	 * 			when it did not exists.
	 *
	 */
	public static Breakpoint removeBreakpoint(String paragraph, String file, String prog) {
		return intRemoveBreakpoint(
				getKey(file, paragraph.toLowerCase()), 
				new Breakpoint(paragraph, file, prog, true));
	}

	/**
	 * Only the first equal entry is removed. When the list becomes empty its key is dropped, so
	 * getBreakpoints never holds empty lists.
	 */
	private static Breakpoint intRemoveBreakpoint(String key, Breakpoint target) {
		Vector bpList = (Vector)breakpoints.get(key);
		if (bpList == null) {
			return null;
		}
		Enumeration en = bpList.elements();
		int i=0;
		while (en.hasMoreElements()) {
			Breakpoint bp = (Breakpoint)en.nextElement();
			if (bp.equals(target)) {
				// Removing by the index tracked beside the enumeration is fine here because the
				// method returns at once after removing.
				bpList.removeElementAt(i);
				if (bpList.isEmpty()) {
					breakpoints.remove(key);
				}
				return bp;
			}
			i++;
		}
		return null;
	}


	/**
	 * Returns true if, and only if the BreakpointManager's
	 * breakpoint list contains an enabled breakpoint for the item passed
	 * whose condition, if any, is satisfied.
	 * The item is a representation of a source code line (line number and
	 * resource).
	 * 
	 * @param lineNo The breakpoint line to check.
	 * @param file The breakpoint file to check.
	 * @param fileIndex The breakpoint file index to check.
	 * @param progName The program name
	 * @param dbg the debugger
	 * 
	 * @return	whether the breakpoint exists.
	 *
	 */
	public static boolean checkBreakpoint(int lineNo, String file, int fileIndex, String progName, Debugger dbg) {
		return intCheckBreakpoint(
				getKey(file, ""+lineNo), 
				new Breakpoint(lineNo, file, fileIndex, progName, true), dbg);
	}

	/**
	 * Returns true if, and only if the BreakpointManager's
	 * breakpoint list contains an enabled breakpoint for the item passed
	 * whose condition, if any, is satisfied.
	 * The item is a representation of a paragraph in a source file.
	 * 
	 * @param paragraph The breakpoint paragraph to check.
	 * @param file The breakpoint file to check.
	 * @param progName the program name
	 * @param dbg the debugger
	 *
	 * 
	 * @return	whether the breakpoint exists.
	 *
	 */
	public static boolean checkBreakpoint(String paragraph, String file, String progName, Debugger dbg) {
		return intCheckBreakpoint(
				getKey(file, paragraph.toLowerCase()), 
				new Breakpoint(paragraph, file, progName, true), dbg);
	}

	/**
	 * Only the first enabled equal entry decides the result, so a later matching breakpoint is not
	 * tried when its condition is false. An evaluation error or a value that is not Boolean counts
	 * as no break.
	 */
	private static boolean intCheckBreakpoint(String key, Breakpoint target, Debugger dbg) {
		Vector bpList = (Vector)breakpoints.get(key);
		if (bpList == null) {
			return false;
		}
		Enumeration en = bpList.elements();
		while (en.hasMoreElements()) {
			Breakpoint bp = (Breakpoint)en.nextElement();
			if (bp.isEnabled() && bp.equals(target)) {
				Expression condition;
				if ((condition = bp.getCondition()) != null) {
					try {
						Object val = condition.evaluate(dbg, false, condition.isHex());
						return (val instanceof Boolean && ((Boolean)val).booleanValue());
					} catch (DebuggerException dex) {
						return false;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Removes all the breakpoints
	 */
	public static void removeAllBreakpoints() {
		breakpoints.clear();
	}
	
	
	/**
	 * Set information on monitor to add.
	 * A monitor is request to add and it is identified by the class name
	 * 
	 * @param cls the class name
	 * @param vn the var name
	 * @param cond the condition
	 * @param prop the property name
	 * @param hex whether the method property is an hex string
	 * @param enabled whether it is enabled
	 */
	public static void setMonitorToAdd(String cls, VarName vn, Condition cond, String prop, boolean hex, boolean enabled) {
		// Watches waiting for a class are queued per class name. Duplicates are not checked, so
		// adding the same variable twice queues two watches.
		Vector v = (Vector) monitorToAdd.get(cls);
		if(v==null) {
			monitorToAdd.put(cls, v=new Vector());
		}
		v.addElement(new Watch(vn, cond, cls, prop, hex, enabled));
	}
	
	/**
	 * Get monitor to add.
	 * @param cls the class name
	 * @return the monitors to added
	 */
	public static Watch[] getMonitorToAdd(String cls) {
		Vector v = (Vector)monitorToAdd.get(cls);
		if(v==null) return new Watch[0];
		Watch[] result = new Watch[v.size()];
		v.toArray(result);
		return result;
	}
	
	/**
	 * Add an environment monitor by the environment name
	 * @param envProp the environment property
	 * @param currValue the current value
	 * @param cond the condition
	 * @param enabled whether it is enabled
	 */
	public static void addEnvMonitor(String envProp, String currValue, Condition cond, boolean enabled) {
		// Environment monitor keys are upper-cased, so property names match ignoring case, and
		// adding the same name replaces the earlier monitor.
		String key = "ENV$$" + envProp.toUpperCase();
		monitors.put(key, new Watch(envProp, currValue, cond, enabled));
	}

	/**
	 * Removes an environment monitor by the environment name
	 * @param envProp the environment property
	 * @return true if it was removed
	 */
	public static boolean removeEnvMonitor(String envProp) {
		String key = "ENV$$" + envProp.toUpperCase();
		return monitors.remove(key) != null;
	}

	/**
	 * Add a general monitor
	 * @param field the field to monitor
	 * @param fullName the full variable name
	 * @param cond the condition
	 * @param cls the class Name
	 * @param hex whether the value is an hex string
	 * @param enabled whether it is enabled
	 */
	public static void addMonitor(Debugger.VelteraField field, String fullName, Condition cond, String cls, boolean hex, boolean enabled) {
		// The key is the upper-cased variable name, then "@", then the class name, and the class
		// name keeps its case. For example, ("ws-a", "PROG") gives "WS-A@PROG". Property monitors
		// add "::" and the upper-cased property name, and intRemoveMonitor must rebuild exactly
		// the same form.
		String key = fullName.toUpperCase()+ "@" + cls;
		monitors.put(key, new Watch(field, fullName, cond, cls, hex, enabled));
	}

	/**
	 * Add a method property monitor
	 * @param manageable the variable to monitor
	 * @param fullName the full variable name
	 * @param cond the condition
	 * @param cls the class name
	 * @param propName the property name
	 * @param currValue the current value
	 * @param hex whether the method property is an hex string
	 * @param enabled whether it is enabled
	 */
	public static void addMonitor(INumericVar manageable, String fullName, Condition cond, String cls, String propName, String currValue, boolean hex, boolean enabled) {
		String key = fullName.toUpperCase()+ "@" + cls +"::"+propName.toUpperCase();
		monitors.put(key, new Watch(manageable, fullName, cond, cls, propName, currValue, hex, enabled));		
	}

	private static boolean intRemoveMonitor(String fullName, String cls, String propName) {
		String key = fullName.toUpperCase()+ "@" + cls;
		if(propName != null) {
			key += "::"+propName.toUpperCase();
		}
		return monitors.remove(key) != null;
	}

	/**
	 * Removes all the monitors to add for the class 
	 * @param cls the class name
	 */
	public static void removeMonitorToAdd(String cls) {
		monitorToAdd.remove(cls);
	}
	
	/**
	 * Removes the monitor
	 * @param cls the class name
	 * @param fullname the full name
	 * @param propName the property to remove
	 * @return true when the monitor was removed
	 */
	public static boolean removeMonitor(String cls, String fullname, String propName) {
		// The live monitors are tried first, and the pending list is searched only when none was
		// removed. There the match is by full name ignoring case, and the property name is
		// ignored.
		if(intRemoveMonitor(fullname, cls, propName)) {
			return true;
		}
		Vector v = (Vector)monitorToAdd.get(cls);
		if(v!=null) {
			for(Enumeration e = v.elements();e.hasMoreElements();) {
				Watch w = (Watch) e.nextElement();
				if(w.getFullName().equalsIgnoreCase(fullname)) {
					v.remove(w);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get all the monitors without changing their active state.
	 * Refresh the value
	 * @param dbg the debugger
	 * @return all monitors
	 */
	public static Watch[] getMonitors(Debugger dbg) {
		return getMonitors(null, dbg);
	}

	/**
	 * Get all the active monitor. 
	 * Refresh the value
	 * @param classname the class name 
	 * @param dbg the debugger
	 * @return active monitor
	 */
	public static Watch[] getMonitors(String classname, Debugger dbg) {
		// The result is null rather than an empty array when there are no monitors, and only
		// non-null results are refreshed.
		Watch[] result = checkMonitors(classname, false, dbg);
		if(result!=null) {
			for(int i=0; i<result.length; i++) {
				result[i].refresh(dbg);
			}
		}
		return result;
	}
	
	/**
	 * Get all the active monitor in the specified class name. 
	 * Return only the monitor that can "get activated"
	 * @param classname the class name 
	 * @param dbg the debugger
	 * @return active monitor with breakpoints
	 */
	public static Watch[] checkBreakMonitors(String classname, Debugger dbg) {
		return checkMonitors(classname, true, dbg);
	}

	private static Watch[] checkMonitors(String classname, boolean onlyBreak,  Debugger dbg) {
		Iterator it = monitors.values().iterator();
		Vector v = new Vector();
		while(it.hasNext()) {
			Watch m = (Watch)it.next();
			// When a class name is given, each non-environment monitor is marked active or
			// inactive as a side effect. Monitors keyed "external" stay active for every class.
			if(m.getEnvProperty() == null && classname!=null) {
				m.setActive(m.getClassname().equals(classname) || m.getClassname().equals(EXTERNAL_KEY));
			}
			if(onlyBreak && !m.shouldNotifyChange(dbg)) {
				continue;
			}
			v.addElement(m);
		}
		// Pending monitors are included only when listing, never when checking for a break.
		if(!onlyBreak) {
			for(it = monitorToAdd.values().iterator();it.hasNext();) {
				v.addAll((Vector)it.next());
			}
		}
		// The method returns null rather than an empty array, so callers must check for null.
		if(v.size() == 0) {
			return null;
		}
		Watch[] result = new Watch[v.size()];
		v.toArray(result);
		return result;
	}
	/**
	 * Remove all monitors.
	 */
	public static void removeAllMonitors() {
		monitors.clear();
		monitorToAdd.clear();
	}

	/**
	 * Returns all breakpoints from BreakpointManager's storage.
	 *
	 * @return	an array of all breakpoints, empty when no breakpoints are found
	 */
	public static Breakpoint[] getBreakpoints() {
		Vector allBps = new Vector();
		Iterator iterator = breakpoints.values().iterator();
		while (iterator.hasNext()) {
			allBps.addAll((Vector)iterator.next());
		}
		Breakpoint[] result = new Breakpoint[allBps.size()];
		allBps.toArray(result);
		return result;
	}


}
