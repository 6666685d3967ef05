package jeus.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * An unsynchronized stack on an ArrayList; the top is the last element.
 */
public class ArrayListStack<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public E push(E item) {
		add(item);
		return item;
	}

	public E pop() {
		if (isEmpty())
			throw new EmptyStackException();
		return remove(size() - 1);
	}

	public E peek() {
		if (isEmpty())
			throw new EmptyStackException();
		return get(size() - 1);
	}

	public boolean empty() {
		return isEmpty();
	}
}
