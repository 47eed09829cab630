package com.veltera.rts;

/**
 * Names threads after the program they run.
 */
public class ThreadName {
	private ThreadName() {
	}

	/**
	 * Names the thread after the class of the CallRun (the enclosing class for an anonymous one)
	 * and the thread's id.
	 */
	public static void setName(Thread thread, CallRun run) {
		Class cls = run.getClass();
		// An anonymous class has an empty simple name, so its enclosing class names the thread.
		while (cls.isAnonymousClass() && cls.getEnclosingClass() != null)
			cls = cls.getEnclosingClass();
		// Example: a run of class Prog on thread 12 gives "Prog-12".
		thread.setName(cls.getSimpleName() + "-" + thread.getId());
	}
}
