/*
 * A HashSet subclass that sends every overridden operation to an inner set under this object's
 * monitor. Iteration runs over a cached array snapshot of the inner set, and each mutating call
 * drops that cache. An iterator that is already running keeps its old array and never sees later
 * changes. The set can be modified while it is being iterated, but nothing can be removed through
 * an iterator. Operations not overridden here reach the inherited, empty HashSet state instead of
 * the inner set.
 */
package jeus.security.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ConcurrentHashSetReadOnlyIterator extends HashSet
{
	// Holds the real elements. The inherited HashSet storage is never filled.
	private HashSet hashSet;
	private Class valueType;
	// Cached snapshot for iterators; null means it must be rebuilt on the next iterator() or
	// spliterator() call.
	private Object[] values;

	public ConcurrentHashSetReadOnlyIterator(Class _valueType)
	{
		hashSet = new HashSet();
		valueType = _valueType;
	}
	
	public ConcurrentHashSetReadOnlyIterator(Class _valueType, HashSet _hashSet)
	{
		hashSet = _hashSet;
		valueType = _valueType;
	}

	public Iterator iterator()
	{
		return new ReadOnlyIterator(getValues());
	}

	public Spliterator spliterator()
	{
		return Spliterators.spliterator(getValues(), Spliterator.DISTINCT);
	}

	public synchronized boolean add(Object value)
	{
		// Dropping the cache forces the next iterator to rebuild its snapshot from the changed
		// set.
		values = null;
		return hashSet.add(value);
	}

	public synchronized boolean remove(Object value)
	{
		values = null;
		return hashSet.remove(value);
	}

	public synchronized boolean removeAll(Collection collection)
	{
		values = null;
		return hashSet.removeAll(collection);
	}

	public synchronized boolean addAll(Collection collection)
	{
		values = null;
		return hashSet.addAll(collection);
	}

	public synchronized boolean retainAll(Collection collection)
	{
		values = null;
		return hashSet.retainAll(collection);
	}

	public synchronized boolean contains(Object value)
	{
		return hashSet.contains(value);
	}

	public synchronized boolean containsAll(Collection collection)
	{
		return hashSet.containsAll(collection);
	}

	public synchronized int size()
	{
		return hashSet.size();
	}

	public synchronized void clear()
	{
		values = null;
		hashSet.clear();
	}

	public synchronized boolean isEmpty()
	{
		return hashSet.isEmpty();
	}

	public synchronized Object[] toArray()
	{
		return hashSet.toArray();
	}

	public synchronized Object[] toArray(Object[] array)
	{
		return hashSet.toArray(array);
	}

	// The clone wraps this set itself as its inner set rather than copying the elements.
	public synchronized Object clone()
	{
		return new ConcurrentHashSetReadOnlyIterator(valueType, this);
	}

	// Builds an array of exactly valueType with size() slots and fills it from the inner set, so
	// every element must be an instance of valueType. Example: three Role elements give a Role[3].
	private synchronized Object[] getValues()
	{
		if (values == null)
		{
			values = (Object[]) Array.newInstance(valueType, size());
			Iterator it = hashSet.iterator();
			for (int i = 0; i < values.length; i++)
			{
				values[i] = it.next();
			}
		}
		return values;
	}

	// Walks a fixed array by index; remove() always throws UnsupportedOperationException.
	private class ReadOnlyIterator implements Iterator
	{
		private int index;
		private Object[] values;

		public ReadOnlyIterator(Object[] _values)
		{
			values = _values;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		public boolean hasNext()
		{
			return index < values.length;
		}

		public Object next()
		{
			if (index >= values.length)
			{
				throw new NoSuchElementException();
			}
			return values[index++];
		}
	}
}
