package com.veltera.as;

/**
 * What a remote client brings to the thread that serves it: an id of the thread and the client
 * data, whose first entry names a properties file to load.
 */
public class ClientInfo {
	private final String threadId;
	private final String[] clData;

	public ClientInfo(String threadId, String[] clData) {
		this.threadId = threadId;
		this.clData = clData;
	}

	public String getThreadId() {
		return threadId;
	}

	/**
	 * Hands out the array itself, not a copy, so a change made through it is seen by every holder.
	 */
	public String[] getClData() {
		return clData;
	}
}
