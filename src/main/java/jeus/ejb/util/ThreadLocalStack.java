package jeus.ejb.util;

import java.util.LinkedList;

/**
 * Each thread gets its own list, created empty on first access, for use as a stack.
 */
public class ThreadLocalStack<T> extends ThreadLocal<LinkedList<T>> {

	@Override
	public LinkedList<T> initialValue() {
		return new LinkedList<>();
	}
}
