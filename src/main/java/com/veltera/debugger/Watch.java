package com.veltera.debugger;

import com.veltera.rts.INumericVar;

import java.util.Objects;

/**
 * A monitor: it follows the value of a variable, of an environment property or of a control
 * property, and tells when that value changes while its condition holds. It comes in four forms:
 * <ul>
 * <li>a variable of a class not loaded yet, known by its name only;</li>
 * <li>an environment property;</li>
 * <li>a field of a loaded program;</li>
 * <li>a property of a control; controls live in the GUI runtime, so the monitor keeps the value
 * it was given.</li>
 * </ul>
 */
public class Watch {

	private VarName varName;
	private Debugger.VelteraField field;
	private String envProperty;
	private final String fullName;
	private final String propertyName;
	private final String classname;
	private final Condition condition;
	private final boolean hex;
	private final boolean enabled;
	/**
	 * A monitor counts as part of the running program until told otherwise.
	 */
	private boolean active = true;
	/** the value read last */
	private String value;

	private Watch(String fullName, Condition cond, String cls, String prop, String value, boolean hex, boolean enabled) {
		this.fullName = fullName;
		this.condition = cond;
		this.classname = cls;
		this.propertyName = prop;
		this.value = value;
		this.hex = hex;
		this.enabled = enabled;
	}

	/**
	 * A monitor of a variable of a class not loaded yet.
	 * @param vn the variable name
	 * @param cond the condition
	 * @param cls the class name
	 * @param prop the property name, for a control property
	 * @param hex whether the value is shown in hexadecimal
	 * @param enabled whether it is enabled
	 */
	public Watch(VarName vn, Condition cond, String cls, String prop, boolean hex, boolean enabled) {
		// The value stays null until the class is loaded and the variable can be read.
		this(vn.toString(), cond, cls, prop, null, hex, enabled);
		this.varName = vn;
	}

	/**
	 * A monitor of an environment property.
	 * @param envProp the property name
	 * @param currValue its current value
	 * @param cond the condition
	 * @param enabled whether it is enabled
	 */
	public Watch(String envProp, String currValue, Condition cond, boolean enabled) {
		this(envProp, cond, null, null, currValue, false, enabled);
		this.envProperty = envProp;
	}

	/**
	 * A monitor of a field of a loaded program; its value is read at once.
	 * @param field the field
	 * @param fullName the full variable name
	 * @param cond the condition
	 * @param cls the class name
	 * @param hex whether the value is shown in hexadecimal
	 * @param enabled whether it is enabled
	 */
	public Watch(Debugger.VelteraField field, String fullName, Condition cond, String cls, boolean hex, boolean enabled) {
		// Read at once, in hexadecimal when hex is set.
		this(fullName, cond, cls, null, field.getValue(hex), hex, enabled);
		this.field = field;
	}

	/**
	 * A monitor of a property of a control.
	 * @param control the control's handle; the control itself lives in the GUI runtime
	 * @param fullName the full name of the control
	 * @param cond the condition
	 * @param cls the class name
	 * @param propName the property name
	 * @param currValue the property's current value
	 * @param hex whether the value is shown in hexadecimal
	 * @param enabled whether it is enabled
	 */
	public Watch(INumericVar control, String fullName, Condition cond, String cls, String propName, String currValue, boolean hex, boolean enabled) {
		// The handle is not kept. current() returns the stored value for this form, so the value
		// only changes when a new monitor is built.
		this(fullName, cond, cls, propName, currValue, hex, enabled);
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * @return the class name, null for an environment monitor
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * @return the environment property, null for the other monitors
	 */
	public String getEnvProperty() {
		return envProperty;
	}

	/**
	 * @return the value read last, null when it could not be read yet
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Marks whether the monitor belongs to the program running; an inactive monitor does not
	 * notify changes.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Reads the current value. A control property keeps its value, and a variable whose class is
	 * not loaded yet keeps the value it had.
	 * @param dbg the debugger
	 */
	public void refresh(Debugger dbg) {
		read(dbg);
	}

	/**
	 * Reads the current value and tells whether it changed since it was read last and the
	 * condition holds on it. A disabled or inactive monitor never notifies.
	 * @param dbg the debugger
	 * @return true when the change should break
	 */
	public boolean shouldNotifyChange(Debugger dbg) {
		// Returns before reading, so an inactive monitor's value is not updated. A change made
		// meanwhile is reported at the first check after it becomes active again.
		if (!enabled || !active) {
			return false;
		}
		// Kept before read() overwrites value.
		String old = value;
		Object obj = read(dbg);
		// The first successful read of a not yet loaded variable counts as a change, from null to
		// a value.
		if (Objects.equals(old, value)) {
			return false;
		}
		// an environment property that is no longer set compares as empty
		return condition == null || condition.evaluate(obj == null ? "" : obj);
	}

	/**
	 * Reads the current value as refresh tells, and returns the object read.
	 */
	private Object read(Debugger dbg) {
		Object obj = current(dbg);
		// A variable that cannot be read keeps its last value. An environment property that is no
		// longer set turns the value to null.
		if (obj != null || envProperty != null) {
			// The text of an environment property is a String and is kept as it is.
			value = obj == null ? null : Debugger.toText(obj, hex);
		}
		return obj;
	}

	/**
	 * The object now followed: the data item or condition-name, the property's text, or null when
	 * it cannot be read.
	 */
	private Object current(Debugger dbg) {
		if (envProperty != null) {
			return dbg.getEnvProperty(envProperty);
		} else if (field != null) {
			return field.getObject();
		} else if (varName != null && propertyName == null) {
			try {
				// Looked up again on each read, by class name; until that program is met this
				// fails and gives null.
				return dbg.getField(classname, varName).getObject();
			} catch (DebuggerException ex) {
				return null;
			}
		}
		// A control property gives its stored text back as the current object.
		return value;
	}
}
