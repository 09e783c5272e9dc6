/*
 * Keeps the last capacity items added and tells, by equals, whether an item is among them.
 */
package com.pridalor.nm.model;

/**
 * A fixed number of slots filled in turn: once full, each add overwrites the oldest entry.
 */
public class CircularArray<T> {
	private final Object[] items;
	private int next = 0;

	public CircularArray(int capacity) {
		items = new Object[capacity];
	}

	public void add(T item) {
		items[next] = item;
		// With capacity 3, adds fill slots 0, 1 and 2, then slot 0 again.
		next = (next + 1) % items.length;
	}

	public boolean find(T item) {
		for (Object o : items) {
			if (o != null && o.equals(item))
				return true;
		}
		return false;
	}
}
