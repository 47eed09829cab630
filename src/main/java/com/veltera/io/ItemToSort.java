package com.veltera.io;

import com.veltera.rts.SortKeyItem;

/**
 * Orders records key by key; the first key that differs decides, and with no keys every pair
 * compares equal.
 */
public class ItemToSort implements Comparable {
	byte[] memory;
	private SortKeyItem[] keys;

	/**
	 * Crea un item
	 */
	public ItemToSort(SortKeyItem[] comps,byte[] data) {
		memory = data;
		keys=comps;
	}

	/**
	 * Confronta gli item in base alle chiavi
	 */
	public int compareTo(Object o) {
		int res=0;
		for (int i=0;i<keys.length;i++) {
			if ((res=keys[i].compare(memory,((ItemToSort)o).memory))!=0) {
				return res;
			}
		}
		return res;
	}
}
