package com.veltera.debugger;

import com.veltera.rts.INumericVar;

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
	private String fullName;
	private String envProperty;
	private String propertyName;
	private String classname;
	private Condition condition;
	private boolean hex;
	private boolean enabled;
	private boolean active = true;
	private String value;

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
		this.varName = vn;
		this.fullName = vn.toString();
		this.condition = cond;
		this.classname = cls;
		this.propertyName = prop;
		this.hex = hex;
		this.enabled = enabled;
	}

	/**
	 * A monitor of an environment property.
	 * @param envProp the property name
	 * @param currValue its current value
	 * @param cond the condition
	 * @param enabled whether it is enabled
	 */
	public Watch(String envProp, String currValue, Condition cond, boolean enabled) {
		this.envProperty = envProp;
		this.fullName = envProp;
		this.value = currValue;
		this.condition = cond;
		this.enabled = enabled;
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
		this.field = field;
		this.fullName = fullName;
		this.condition = cond;
		this.classname = cls;
		this.hex = hex;
		this.enabled = enabled;
		this.value = field.getValue(hex);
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
		this.fullName = fullName;
		this.condition = cond;
		this.classname = cls;
		this.propertyName = propName;
		this.value = currValue;
		this.hex = hex;
		this.enabled = enabled;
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
		Object obj = current(dbg);
		if (obj != null || envProperty != null) {
			value = obj == null ? null : Debugger.toText(obj, hex);
		}
	}

	/**
	 * Reads the current value and tells whether it changed since it was read last and the
	 * condition holds on it. A disabled or inactive monitor never notifies.
	 * @param dbg the debugger
	 * @return true when the change should break
	 */
	public boolean shouldNotifyChange(Debugger dbg) {
		if (!enabled || !active) {
			return false;
		}
		Object obj = current(dbg);
		if (obj == null && envProperty == null) {
			return false;
		}
		String v = obj == null ? null : Debugger.toText(obj, hex);
		if (v == null ? value == null : v.equals(value)) {
			return false;
		}
		value = v;
		// an environment property that is no longer set compares as empty
		return condition == null || condition.evaluate(obj == null ? "" : obj);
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
				return dbg.getField(classname, varName).getObject();
			} catch (DebuggerException ex) {
				return null;
			}
		}
		return value;
	}
}
