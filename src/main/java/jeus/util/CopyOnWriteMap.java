package jeus.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A map for many reads and few writes: reads take no lock and see a snapshot; each write copies
 * the map.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
	private volatile Map<K, V> map = Collections.emptyMap();

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public synchronized V put(K key, V value) {
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.put(key, value);
		map = copy;
		return old;
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> m) {
		Map<K, V> copy = new HashMap<K, V>(map);
		copy.putAll(m);
		map = copy;
	}

	@Override
	public synchronized V remove(Object key) {
		if (!map.containsKey(key))
			return null;
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.remove(key);
		map = copy;
		return old;
	}

	@Override
	public synchronized void clear() {
		map = Collections.emptyMap();
	}

	public synchronized V putIfAbsent(K key, V value) {
		V old = map.get(key);
		if (old == null)
			put(key, value);
		return old;
	}

	public synchronized boolean remove(Object key, Object value) {
		if (map.containsKey(key) && java.util.Objects.equals(map.get(key), value)) {
			remove(key);
			return true;
		}
		return false;
	}

	public synchronized boolean replace(K key, V oldValue, V newValue) {
		if (map.containsKey(key) && java.util.Objects.equals(map.get(key), oldValue)) {
			put(key, newValue);
			return true;
		}
		return false;
	}

	public synchronized V replace(K key, V value) {
		return map.containsKey(key) ? put(key, value) : null;
	}

	/**
	 * A snapshot of the entries.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableMap(map).entrySet();
	}

	@Override
	public Set<K> keySet() {
		return Collections.unmodifiableSet(map.keySet());
	}

	@Override
	public Collection<V> values() {
		return Collections.unmodifiableCollection(map.values());
	}
}
