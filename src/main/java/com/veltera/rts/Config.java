package com.veltera.rts;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Runtime configuration: properties named "veltera." + key. A key that starts with '.' gets the
 * prefix. Values come from the files loaded in the current environment, then from those loaded
 * in the main environment, then from the Java system properties; unset properties give the
 * caller's default.
 */
public class Config {
	/** the machine's byte order */
	public static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	private static final String PREFIX = "veltera.";
	/**
	 * Static, so listeners hear changes loaded in every environment.
	 */
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport(Config.class);

	private final Properties props = new Properties();

	public static String getPrefix() {
		return PREFIX;
	}

	public static void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * Loads a properties file into the current environment's configuration; listeners hear each
	 * value that changes.
	 */
	public static void loadProperties(String fileName) throws IOException {
		Properties loaded = new Properties();
		// The file is read fully before the configuration is touched, so a read error leaves it
		// unchanged.
		try (InputStream in = new FileInputStream(File.get(fileName))) {
			loaded.load(in);
		}
		Config cf = (Config) VelteraSystem.get(Config.class);
		// The first load in an environment creates its configuration.
		if (cf == null)
			VelteraSystem.set(Config.class, cf = new Config());
		for (Enumeration e = loaded.propertyNames(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			// For example, ".file.lock_manager" is stored as "veltera.file.lock_manager"; keys
			// without the leading dot are stored as written.
			String key = fullKey(name);
			// The old value is the effective one, possibly from the main environment or the system
			// properties. PropertyChangeSupport does not fire when old and new are equal and
			// non-null.
			String old = lookup(cf, key);
			String value = loaded.getProperty(name);
			cf.props.setProperty(key, value);
			listeners.firePropertyChange(key, old, value);
		}
	}

	private static String fullKey(String key) {
		return key.startsWith(".") ? PREFIX + key.substring(1) : key;
	}

	private static String lookup(Config cf, String key) {
		key = fullKey(key);
		// These two keys are always answered by the runtime, whatever the files set.
		if (key.equals(PREFIX + "runtime.version"))
			return RuntimeProperties.getFullVersionNumber();
		if (key.equals(PREFIX + "runtime.cs.version"))
			return Version.getCsVersion();
		if (cf == null)
			cf = (Config) VelteraSystem.get(Config.class);
		String value = cf == null ? null : cf.props.getProperty(key);
		Config main = (Config) VelteraSystem.getMain(Config.class);
		if (value == null && main != null)
			value = main.props.getProperty(key);
		return value != null ? value : System.getProperty(key);
	}

	private static int toInt(String value, int def) {
		// Blanks are trimmed; a value that is not a number throws NumberFormatException.
		return value == null ? def : Integer.parseInt(value.trim());
	}

	private static boolean toBoolean(String value, boolean def) {
		// Any value other than "true", in any case, is false.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public static String getProperty(String key, String def) {
		String value = lookup(null, key);
		return value != null ? value : def;
	}

	public static int getProperty(String key, int def) {
		return toInt(lookup(null, key), def);
	}

	public static boolean getProperty(String key, boolean def) {
		return toBoolean(lookup(null, key), def);
	}

	/**
	 * The first key, else the second, else the default.
	 */
	public static int getProperty(String key, String key2, int def) {
		// key2 is looked up even when key is set, and serves only as the default.
		return getProperty(key, getProperty(key2, def));
	}

	public static boolean getProperty(String key, String key2, boolean def) {
		return getProperty(key, getProperty(key2, def));
	}

	public static String getProperty(Config cf, String key, String def) {
		String value = lookup(cf, key);
		return value != null ? value : def;
	}

	public static int getProperty(Config cf, String key, int def) {
		return toInt(lookup(cf, key), def);
	}

	public static boolean getProperty(Config cf, String key, boolean def) {
		return toBoolean(lookup(cf, key), def);
	}
}
