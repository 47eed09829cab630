package com.veltera.rts;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Numbers objects with integer handles from 1; a freed handle is given out again.
 */
public class HandlesManager {
	private final ArrayList objects;
	/**
	 * Identity, not equals(), so two equal but distinct objects get two handles.
	 */
	private final IdentityHashMap handles = new IdentityHashMap();

	public HandlesManager(int initialCapacity) {
		objects = new ArrayList(initialCapacity);
		// Slot 0 stays null so no object ever gets handle 0.
		objects.add(null);
	}

	/**
	 * The handle of the object, a new one if it has none.
	 */
	public synchronized int getHandle(Object obj) {
		Integer h = (Integer) handles.get(obj);
		if (h != null)
			return h;
		// The lowest free handle is reused before the list grows.
		int i = 1;
		while (i < objects.size() && objects.get(i) != null)
			i++;
		if (i == objects.size())
			objects.add(obj);
		else
			objects.set(i, obj);
		handles.put(obj, i);
		return i;
	}

	public synchronized Object getObject(int handle) {
		// An unknown or out-of-range handle yields null rather than an exception.
		if (handle < 1 || handle >= objects.size())
			return null;
		return objects.get(handle);
	}

	public synchronized void removeHandle(int handle) {
		Object obj = getObject(handle);
		// Clearing both maps keeps objects and handles matched; a free handle is a no-op.
		if (obj != null) {
			objects.set(handle, null);
			handles.remove(obj);
		}
	}

	public synchronized void removeObject(Object obj) {
		Integer h = (Integer) handles.remove(obj);
		if (h != null)
			objects.set(h, null);
	}

	/**
	 * One more than the highest handle given out so far.
	 */
	public synchronized int length() {
		return objects.size();
	}
}
