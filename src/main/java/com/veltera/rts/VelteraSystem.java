package com.veltera.rts;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The run's registry of one object per class. Threads given an environment of their own
 * (through duplicateVar) see only that; all other threads share the main environment.
 */
public class VelteraSystem {
	private static final Hashtable mainEnv = new Hashtable();
	private static final Hashtable threadEnvs = new Hashtable();

	private VelteraSystem() {
	}

	private static Hashtable env(Thread t) {
		Hashtable result = (Hashtable) threadEnvs.get(t);
		// A thread with no environment of its own works on the main one.
		return result != null ? result : mainEnv;
	}

	public static Object get(Class cls) {
		return env(Thread.currentThread()).get(cls);
	}

	/**
	 * The value of a class in the main environment, whatever the current thread.
	 */
	static Object getMain(Class cls) {
		return mainEnv.get(cls);
	}

	/**
	 * Stores the value of a class; null removes it.
	 */
	public static void set(Class cls, Object value) {
		Hashtable env = env(Thread.currentThread());
		// Hashtable takes no null values, so null is stored as absence.
		if (value == null)
			env.remove(cls);
		else
			env.put(cls, value);
	}

	/**
	 * Gives the thread an environment of its own, if it has none yet, and copies into it the
	 * current thread's value of the class.
	 */
	public static synchronized void duplicateVar(Class cls, Thread thread) {
		Hashtable env = (Hashtable) threadEnvs.get(thread);
		if (env == null)
			threadEnvs.put(thread, env = new Hashtable());
		Object value = get(cls);
		if (value != null)
			env.put(cls, value);
	}

	/**
	 * Drops the thread's environment, finalizing its Finalizable values.
	 */
	public static void destroyAndFinalizeEnv(Thread thread) {
		Hashtable env;
		// Only the removal is locked; myFinalize runs without the class lock.
		synchronized (VelteraSystem.class) {
			env = (Hashtable) threadEnvs.remove(thread);
		}
		// A thread with no environment of its own owns nothing to finalize; main environment
		// values are never finalized here.
		if (env == null)
			return;
		for (Enumeration e = env.elements(); e.hasMoreElements(); ) {
			Object value = e.nextElement();
			// A shared value copied by duplicateVar is finalized for every environment holding it.
			if (value instanceof Finalizable)
				((Finalizable) value).myFinalize();
		}
	}

	/**
	 * True when the current thread serves a remote client of an application server.
	 */
	public static boolean isAS() {
		// Looks in the current thread's environment, so it depends on which thread asks.
		return get(com.veltera.as.ClientInfo.class) != null;
	}
}
