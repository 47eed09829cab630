package com.veltera.debugger;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The runtime side of the debugger: it knows the programs being debugged, finds their data items
 * by name and reads the environment. The user interface and its connection live elsewhere.
 */
public class Debugger {

	/** The programs met so far, by class name. */
	private final Map<String, Object> programs = new HashMap<>();
	private Object current;

	/**
	 * @param program the program being debugged
	 */
	public Debugger(Object program) {
		setCurrentProgram(program);
	}

	/**
	 * Makes a program the current one, as when it is called. The debugger keeps knowing the
	 * programs met before by their class name.
	 * @param program the program now running
	 */
	public void setCurrentProgram(Object program) {
		current = program;
		// A later program of the same class replaces the earlier one under that name.
		programs.put(program.getClass().getName(), program);
	}

	/**
	 * Finds a variable of the current program.
	 * @param vn the variable name
	 * @return the field holding the variable
	 * @throws DebuggerException when the program has no such variable
	 */
	public VelteraField getField(VarName vn) throws DebuggerException {
		return getField(current, vn);
	}

	/**
	 * Finds a variable of a program by the program's class name.
	 * @param cls the class name of the program
	 * @param vn the variable name
	 * @return the field holding the variable
	 * @throws DebuggerException when the program is not known or has no such variable
	 */
	public VelteraField getField(String cls, VarName vn) throws DebuggerException {
		Object prog = programs.get(cls);
		if (prog == null) {
			// An unknown program reports UNKNOWN_VARIABLE too, with "name in class" as the detail.
			throw new DebuggerException(DebuggerException.UNKNOWN_VARIABLE, vn + " in " + cls);
		}
		return getField(prog, vn);
	}

	/**
	 * The fields of a compiled program are named after the COBOL names with '-' written as '_';
	 * the match ignores case, and the qualifiers are not needed since field names are unique.
	 * An occurrence of a table cannot be read as a field, so a name with subscripts is not found.
	 */
	private static VelteraField getField(Object prog, VarName vn) throws DebuggerException {
		// Subscripts are rejected before any lookup, even when the field exists.
		if (vn.getSubscripts().length > 0) {
			throw new DebuggerException(DebuggerException.UNKNOWN_VARIABLE, vn.toString());
		}
		// For example WS-COUNT becomes WS_COUNT, which matches a field ws_count.
		String javaName = vn.getName().replace('-', '_');
		// Walks from the class up through its superclasses, so a subclass field hides a superclass
		// field of the same name. Within one class, getDeclaredFields has no set order, so the
		// first case-insensitive match wins.
		for (Class<?> c = prog.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(javaName)) {
					// Needed so that private fields of the program can be read.
					f.setAccessible(true);
					return new VelteraField(prog, f);
				}
			}
		}
		throw new DebuggerException(DebuggerException.UNKNOWN_VARIABLE, vn.toString());
	}

	/**
	 * @param name the property name (a leading '.' stands for the runtime's prefix)
	 * @return the value of an environment property, or null when it is not set
	 */
	public String getEnvProperty(String name) {
		// The null default lets callers tell an unset property from an empty one.
		return Config.getProperty(name, null);
	}

	/**
	 * Returns the text of a value: a data item's content (or its bytes in hexadecimal), "true" or
	 * "false" for a condition-name.
	 */
	static String toText(Object obj, boolean hex) {
		if (obj instanceof ICobolVar) {
			return hex ? DebugUtilities.toHexString((ICobolVar) obj) : obj.toString();
		} else if (obj instanceof Level88) {
			return Boolean.toString(((Level88) obj).getValue());
		}
		// Anything else, such as the String of an environment property, is returned as it is; null
		// gives "null".
		return String.valueOf(obj);
	}

	/**
	 * A variable of a program: a data item or a condition-name, whose current value can be read.
	 */
	public static class VelteraField {
		private final Object owner;
		private final Field field;

		VelteraField(Object owner, Field field) {
			this.owner = owner;
			this.field = field;
		}

		/**
		 * @return the data item or the condition-name the field currently holds
		 */
		public Object getObject() {
			try {
				// The field is read on every call, so a reassigned field shows its new object.
				return field.get(owner);
			} catch (IllegalAccessException ex) {
				// The field was made accessible in getField, so this is not expected; it is
				// wrapped to stay unchecked.
				throw new IllegalStateException(ex);
			}
		}

		/**
		 * @param hex whether a data item is shown as its bytes in hexadecimal
		 * @return the current value as text
		 */
		public String getValue(boolean hex) {
			return toText(getObject(), hex);
		}
	}
}
