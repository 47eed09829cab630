/*
 * Keeps one HandlesManager per VelteraSystem, reached only through get(), and exposes static
 * methods that map objects to integer handles and back and release them.
 */
package com.veltera.rts;

public class UserHandles {
	private final HandlesManager handles = new HandlesManager(100);

	private static final long serialVersionUID = 1234L;

	/**
	 * Created on first use and stored in VelteraSystem under this class.
	 */
	private static UserHandles get() {
		UserHandles Return = (UserHandles) VelteraSystem.get(UserHandles.class);
		if (Return == null)
			VelteraSystem.set(UserHandles.class, Return = new UserHandles());
		return Return;
	}

	/**
	 * Delegates to the shared manager's getHandle; every static method goes through get(), so the
	 * first call of any of them creates the instance.
	 */
	public static int ssetId(Object obj) {
		return get().handles.getHandle(obj);
	}

	public static Object getId(int id) {
		return get().handles.getObject(id);
	}

	public static void free(int id) {
		get().handles.removeHandle(id);
	}

	public static void free(Object obj) {
		get().handles.removeObject(obj);
	}

	public static int getFirstId() {
		HandlesManager handles = get().handles;
		return 0 + 1;
	}

	public static int getIdCount() {
		return get().handles.length();
	}

	public static void debug() {
	}
}
