package com.veltera.rts;

import java.io.IOException;

/**
 * Provides a facility to manage the cwd.
 * 
 */
public class File {

	/**
	 * the original  working directory of the system
	 */
	final java.io.File origWorkDir;

	private java.io.File currWorkDir;

	/**
	 * One instance per VelteraSystem context, created lazily on first use.
	 */
	private static File get() {
		File result = (File) VelteraSystem.get(File.class);
		if (result == null)
			VelteraSystem.set(File.class, result = new File());
		return result;
	}

	/**
	 * Check the absolute
	 * 
	 * @param dirPath
	 *            the pathname
	 * @param dir
	 *            the file
	 * @return true when the file is absolute
	 */
	public static boolean isAbsolute(String dirPath, java.io.File dir) {
		if (dir.isAbsolute())
			return true;
		// A leading slash or backslash counts as absolute on any platform, e.g. "\data" on Unix,
		// where java.io.File would call it relative.
		if (dirPath.length() > 0) {
			char first = dirPath.charAt(0);
			if (first == '/' || first == '\\')
				return true;
		}
		return false;
	}

	private File() {
		try {
			currWorkDir = new java.io.File(System.getProperty("user.dir"));
		} catch (Exception ex) {
			currWorkDir = new java.io.File("");
		}
		origWorkDir = currWorkDir;
	}

	private java.io.File getFile(String dirPath) {
		final java.io.File result;
		final java.io.File dir;
		dir = new java.io.File(dirPath);
		if (isAbsolute(dirPath, dir)) {
			result = dir;
		} else {
			result = new java.io.File(currWorkDir, dirPath);
		}
		return result;
	}

	/**
	 * Set the current working directory
	 * 
	 * @param dirPath
	 *            the pathname
	 * @return true when set the working directory using a java.io.File object
	 */
	private boolean setCurrWorkDir(String dirPath) {
		boolean result;
		final java.io.File dir;
		final java.io.File newDir;
		dir = new java.io.File(dirPath);
		if (isAbsolute(dirPath, dir)) {
			newDir = dir;
		} else {
			newDir = new java.io.File(currWorkDir, dirPath);
		}
		// The working directory changes only to an existing directory, stored in canonical form;
		// otherwise it stays unchanged and false is returned.
		if (newDir.exists() && newDir.isDirectory()) {
			try {
				currWorkDir = new java.io.File(newDir.getCanonicalPath());
				result = true;
			} catch (IOException ex) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Get a java.io.File
	 * 
	 * @param dirPath
	 *            the pathname
	 * @return a java.io.File that represent the pathname
	 */
	public static java.io.File get(String dirPath) {
		return get().getFile(dirPath);
	}

	/**
	 * Set the current working directory
	 * 
	 * @param dirPath
	 *            the pathname
	 * @return true when set the working directory using a java.io.File object
	 */
	public static boolean chdir(String dirPath) {
		return get().setCurrWorkDir(dirPath);
	}

	/**
	 * Get the work directory
	 * 
	 * @return the work directory as a string
	 */
	public static String getcwd() {
		return get().currWorkDir.getAbsolutePath();
	}

	/**
	 * Get the work directory plus a separator
	 * 
	 * @param separator
	 *            the separator
	 * @return the work directory plus a separator
	 */
	public static String getcwd(String separator) {
		final File me = get();
		// Returns an empty string while the directory is still the starting one, so relative names
		// stay unprefixed.
		if (me.origWorkDir.equals(me.currWorkDir))
			return "";
		return me.currWorkDir.getAbsolutePath() + separator;
	}

}
