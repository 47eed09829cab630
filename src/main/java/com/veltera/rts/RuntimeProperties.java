package com.veltera.rts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The runtime's version, read from the resource runtime.properties that the build writes from
 * the project version (version.release.servicepack.build).
 */
public class RuntimeProperties {
	private static final String RESOURCE = "runtime.properties";

	private static final String fullVersion;
	private static final int[] numbers = new int[4];

	static {
		String v = null;
		try (InputStream in = RuntimeProperties.class.getResourceAsStream(RESOURCE)) {
			if (in != null) {
				Properties p = new Properties();
				p.load(in);
				v = p.getProperty("version");
			}
		} catch (IOException ex) {
			v = null;
		}
		fullVersion = v;
		if (v != null) {
			// Splits on dots and dashes: "2.1.3-45" gives 2, 1, 3 and 45; missing parts stay 0.
			String[] parts = v.split("[.-]");
			for (int i = 0; i < numbers.length && i < parts.length; i++)
				numbers[i] = Integer.parseInt(parts[i]);
		}
	}

	private RuntimeProperties() {
	}

	public static int getVersionNumber() {
		return numbers[0];
	}

	public static int getReleaseNumber() {
		return numbers[1];
	}

	public static int getSpNumber() {
		return numbers[2];
	}

	public static int getBuildMainNumber() {
		return numbers[3];
	}

	/**
	 * The whole version string, null when the build wrote none.
	 */
	public static String getFullVersionNumber() {
		return fullVersion;
	}
}
