package com.veltera.rts;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The places that remote programs are called from, read from veltera.remote.code_prefix (a list
 * separated by the path separator or new lines).
 */
public class RemoteConnections {
	String[] codePrefix = new String[0];

	/**
	 * (Re)reads the list from the configuration.
	 */
	public void load() {
		// An unset property gives an empty list; empty entries between separators are skipped.
		StringTokenizer st = new StringTokenizer(Config.getProperty(".remote.code_prefix", ""),
				"\n" + File.pathSeparatorChar);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++)
			result[i] = st.nextToken().trim();
		// The array is replaced only once filled, so readers see the old or the new list.
		codePrefix = result;
	}
}
