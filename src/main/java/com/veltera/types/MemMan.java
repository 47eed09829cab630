package com.veltera.types;

import com.veltera.rts.Memory;

/**
 * Memory manager of a record: the byte array shared by its items, and the item whose cached
 * numeric value is newer than the bytes (unsync), written back before anyone else reads them.
 */
public class MemMan implements Memory, java.io.Serializable {
	private static final long serialVersionUID = 123L;
	private final byte[] mem;
	private final boolean dynamic;
	/**
	 * The item that last wrote or reloaded its cache; its cached value matches the bytes, or is
	 * ahead of them when unsync is set.
	 */
	private NumericVar lastUsed;
	private boolean unsync;

	/**
	 * Manager of record storage given by the program.
	 */
	public MemMan(byte[] mem) {
		this(mem, false);
	}

	/**
	 * @param dynamic true when the bytes were allocated by an item for itself
	 */
	public MemMan(byte[] mem, boolean dynamic) {
		this.mem = mem;
		this.dynamic = dynamic;
	}

	/**
	 * Writes back the cached value of the unsync item, if any. The item stays lastUsed while it
	 * writes, so its own reads of the value use the cache.
	 */
	private void flush() {
		if (unsync) {
			// Cleared before the write-back, so a getMemory call made while writing does not flush
			// again.
			unsync = false;
			// With no bytes there is nothing to write back.
			if (mem != null)
				lastUsed.updateMemory(mem);
		}
	}

	/**
	 * Marks the cached value of item as newer than the bytes; the value of another item that was
	 * ahead is written back first.
	 */
	public void setUnsync(NumericVar item) {
		if (lastUsed != item)
			flush();
		lastUsed = item;
		unsync = true;
	}

	/**
	 * True when item was the last to write or reload its cached value, so the cache is current.
	 */
	public boolean isLastUsed(NumericVar item) {
		return lastUsed == item;
	}

	/**
	 * Returns the bytes for item to read or write: the cached value of any other item ahead of
	 * them is written back first, and item becomes the last user.
	 */
	public byte[] getMemory(NumericVar item) {
		if (lastUsed != item) {
			flush();
			lastUsed = item;
		}
		return mem;
	}

	/**
	 * Returns the bytes with every cached value written back; since the caller may change them,
	 * no item's cache is trusted afterwards.
	 */
	public byte[] getMemory() {
		flush();
		// With lastUsed null, no item passes isLastUsed until it gets the bytes again.
		lastUsed = null;
		return mem;
	}

	public void put(int index, byte b) {
		mem[index] = b;
	}

	public boolean isDynamic() {
		return dynamic;
	}
}
