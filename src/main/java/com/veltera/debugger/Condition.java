/*
 * Holds one comparison, a type and a constant, and tests values against it. The package-private
 * constructor reads the operator and value from the debugger's token stream, and the public one
 * takes them ready-made. setValue keeps the right-trimmed text and, unless hex is set, also tries
 * to parse it as a number. evaluate then chooses a numeric, hex or string comparison and maps its
 * sign through the type, while toString rebuilds the text form.
 */
package com.veltera.debugger;

import com.veltera.gui.ScreenUtility;
import com.veltera.interfaces.debugger.ICondition;
import com.veltera.rts.ICobolVar;
import com.veltera.types.CobolNum;

import java.math.BigDecimal;

/**
 * A comparison of a monitored value against a constant value.
 * 
 */
public class Condition implements ICondition {

	private static final long serialVersionUID = 12L;

	public static final int ALWAYS = 0;
	public static final int EQUAL = 2;
	public static final int NOT_EQUAL = 3;
	public static final int GREATER = 4;
	public static final int LESS = 5;
	public static final int GREATER_OR_EQUAL = 6;
	public static final int LESS_OR_EQUAL = 7;
	public static final String WHEN = "when";
	public static final String ALWAYS_STR = "always";
	public static final String NEVER_STR = "never";
	public static final String EQUAL_STR = "=";
	public static final String NOT_EQUAL_STR = "!=";
	public static final String GREATER_STR = ">";
	public static final String LESS_STR = "<";
	public static final String GREATER_OR_EQUAL_STR = ">=";
	public static final String LESS_OR_EQUAL_STR = "<=";
	/**
	 * This array is ordered differently from the numeric type constants, so an index into it is
	 * not a type value.
	 */
	public static final String[] conditionStrings = new String[] {ALWAYS_STR, EQUAL_STR, NOT_EQUAL_STR,
				LESS_STR, LESS_OR_EQUAL_STR, GREATER_STR,
				GREATER_OR_EQUAL_STR};
	/**
	 * Stays -1 only if the constructor throws first; evaluate gives false for it and getTypeStr
	 * gives "always".
	 */
	private int type = -1;
	private String stringValue;
	private boolean isHex;
	private CobolNum numericValue;

	Condition(DebugTM tm, boolean hex) throws DebuggerException {
		isHex = hex;
		String tk = tm.getToken();
		if(tk==null) {
			throw new DebuggerException(DebuggerException.SYNTAX_ERROR);
		}
		if(tk.equalsIgnoreCase(ALWAYS_STR)) {
			type = ALWAYS;
		} else if(tk.equals(EQUAL_STR)) {
			type = EQUAL;
		} else if(tk.equals("!")) {
			type = NOT_EQUAL;
		} else if(tk.equals(GREATER_STR)) {
			type = GREATER;
		} else if(tk.equals(LESS_STR)) {
			type = LESS;
		} else {
			throw new DebuggerException(DebuggerException.SYNTAX_ERROR);
		}
		if(type != ALWAYS) {
			if(type == GREATER) {
				// Looks ahead one raw token for ">=" and pushes it back when it is not "=", so
				// value parsing still sees it.
				tk = tm.getAllToken();
				if((tk!=null) && tk.equals("=")) {
					type = GREATER_OR_EQUAL;
				} else {
					tm.ungetAllToken();
				}
			} else if(type == LESS) {
				tk = tm.getAllToken();
				if((tk!=null) && tk.equals("=")) {
					type = LESS_OR_EQUAL;
				} else {
					tm.ungetAllToken();
				}
			} else if(type == NOT_EQUAL) {
				tk = tm.getAllToken();
				if((tk==null) || !tk.equals("=")) {
					throw new DebuggerException(DebuggerException.SYNTAX_ERROR);
				}
			}
			tk = tm.getToken();
			if(tk!=null) {
				StringBuffer v = new StringBuffer(tk);
				// The rest of the tokens are joined as returned, then one pair of surrounding
				// quotes is removed, so "\"AB C\"" becomes AB C; a lone quote is left as it is.
				while((tk = tm.getAllToken())!=null) {
					v.append(tk);
				}
				if(v.length()>=2 && (v.charAt(0) == '"' && v.charAt(v.length()-1)=='"')) {
					v.deleteCharAt(0);
					v.deleteCharAt(v.length()-1);
				}
				
				setValue(hex, v.toString());
			} else {
				// An operator with no value compares against the empty string.
				stringValue = "";
			}
		}
	}

	public Condition(int type, boolean hex, String sv) {
		this.type = type;
		this.isHex = hex;
		this.stringValue = sv;
	}

	/**
	 * Evaluate a variable based on this condition
	 * @param obj the object. It is either a manageable or a level 88
	 * @return whether the condition match or not
	 */
	public boolean evaluate(Object obj) {
		// ALWAYS matches before obj is touched, even when obj is null.
		if(type==ALWAYS) return true;
		int c;
		if(obj instanceof ICobolVar) {
			ICobolVar cv = (ICobolVar) obj;
			if(numericValue != null) {
				c = compareNumeric(cv);
			} else {
				c = compareString(cv);
			}
		} else if(obj instanceof Level88) {
			// Level 88 values compare as the text "true" or "false".
			c = Boolean.toString(((Level88)obj).getValue()).compareTo(stringValue);
		} else {
			c = obj.toString().compareTo(stringValue);
		}
		switch (type) {
			case EQUAL: return c==0;
			case NOT_EQUAL: return c!=0;
			case GREATER : return c > 0;
			case LESS: return c < 0;
			case GREATER_OR_EQUAL : return c >= 0;
			case LESS_OR_EQUAL: return c <= 0;
		}
		// Reached only for an unknown type such as -1.
		return false;
	}

	private int compareNumeric(ICobolVar cv) {
		return cv.compareTo(numericValue);
	}

	private int compareString(ICobolVar cv) {
		try {
			if(isHex) {
				// Both sides are read as base-16 longs, so "0A" and "A" are both 10 and equal. Any
				// parse failure yields -1, which makes LESS true and EQUAL false.
				return Long.valueOf(DebugUtilities.toHexString(cv),16).compareTo(Long.valueOf(stringValue,16));
			}
			// Trailing padding is removed, so a variable holding "ABC  " equals "ABC".
			return ScreenUtility.rightTrim(cv.toString()).compareTo(stringValue);
		} catch(Exception ex) {
			return -1;
		}
	}

	public void setValue(boolean hex, String val) throws DebuggerException {
		this.stringValue = ScreenUtility.rightTrim(val);
		numericValue = null;
		if(hex) {
			if(!DebugUtilities.checkHexString(this.stringValue)) {
				throw new DebuggerException(DebuggerException.SYNTAX_ERROR);
			}
		} else {
			try {
				// A comma is read as a decimal point, so "3,5" gives 3.5. Text that is not a
				// number leaves numericValue null, so evaluate compares it as a string.
				numericValue = CobolNum.noo(new BigDecimal(this.stringValue.trim().replace(',', '.')));
			} catch( NumberFormatException nfe ) {
			}
		}
	}
	
	public String getValue() {
		return numericValue != null ? numericValue.toString() : stringValue;
	}

	public String toString() {
		switch (type) {
			case EQUAL :
			case NOT_EQUAL :
			case GREATER :
			case LESS :
			case GREATER_OR_EQUAL :
			case LESS_OR_EQUAL :
				return getTypeStr()+" "+getValueStr();
			default :
				return getTypeStr();
		}
	}
	
	public String getValueStr() {
		String v = getValue();
		if(v!=null) {
			// A value with a leading space is quoted so that the quote stripping in the parsing
			// constructor keeps the space.
			if(v.startsWith(" ")) {
				return "\""+v+"\"";
			} else {
				return v;
			}
		}
		return "";
	}
	
	public String getTypeStr() {
		switch (type) {
			case EQUAL :
				return EQUAL_STR;
			case NOT_EQUAL :
				return NOT_EQUAL_STR;
			case GREATER :
				return GREATER_STR;
			case LESS :
				return LESS_STR;
			case GREATER_OR_EQUAL :
				return GREATER_OR_EQUAL_STR;
			case LESS_OR_EQUAL :
				return LESS_OR_EQUAL_STR;
			default :
				return ALWAYS_STR;
		}
	}
	
	public int getType() {
		return type;
	}
	
	public static final String[] getConditionStrings() {
		return conditionStrings;
	}
}
