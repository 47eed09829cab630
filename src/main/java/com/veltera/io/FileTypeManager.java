package com.veltera.io;

/**
 * The driver classes of the file kinds: the defaults, and the one a name in a
 * veltera.file.&lt;kind&gt;.&lt;file&gt; property gives, either a short name or a class name.
 */
public class FileTypeManager {
	/**
	 * Holds only static lookups, so it is never instantiated.
	 */
	private FileTypeManager() {
	}

	public static Class getLineSequential() {
		return LineSequentialDriver.class;
	}

	/**
	 * "lineseq", or a class name.
	 */
	public static Class getLineSequential(String name) throws ClassNotFoundException {
		// Blanks around the property value are ignored, both for the short name and for a class
		// name. A class that cannot be loaded throws ClassNotFoundException.
		return name.trim().equals("lineseq") ? LineSequentialDriver.class : Class.forName(name.trim());
	}

	/**
	 * The driver for fixed or for variable length records.
	 */
	public static Class getSequential(boolean varLen) {
		// Variable length gives the length-prefixed format; otherwise records are padded to the
		// maximum length.
		return varLen ? VariableSequentialDriver.class : FixedSequentialDriver.class;
	}

	/**
	 * "sequential" (fixed length records), or a class name.
	 */
	public static Class getSequential(String name) throws ClassNotFoundException {
		return name.trim().equals("sequential") ? FixedSequentialDriver.class : Class.forName(name.trim());
	}

	public static Class getRelative() {
		return RelativeDriver.class;
	}

	/**
	 * "relative", or a class name.
	 */
	public static Class getRelative(String name) throws ClassNotFoundException {
		return name.trim().equals("relative") ? RelativeDriver.class : Class.forName(name.trim());
	}
}
