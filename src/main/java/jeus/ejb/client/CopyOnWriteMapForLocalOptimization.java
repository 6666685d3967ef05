package jeus.ejb.client;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Reference;

import jeus.ejb.util.IsolatedStubWrapper;
import jeus.jndi.jns.local.VersionedObjectWrapper;

// Copy-on-write map that keeps a list of versioned objects per key
public class CopyOnWriteMapForLocalOptimization<K, V> {
	/**
	 * Not read anywhere in this class.
	 */
	public static int DEFAULT_MAP_SPLIT_SIZE = 10;
	/**
	 * Writers replace this whole reference under the lock; readers take it without locking and so
	 * see one consistent snapshot.
	 */
	private volatile Map<K, VersionedObjectWrapper> dataMap;
	final transient ReentrantLock lock = new ReentrantLock();


	public CopyOnWriteMapForLocalOptimization() {
		dataMap = new HashMap<K, VersionedObjectWrapper>();
	}

	public CopyOnWriteMapForLocalOptimization(int size) {
		dataMap = new HashMap<K, VersionedObjectWrapper>(size);
	}


	/**
	 * Puts an object to versionedObjectWrapper
	 *
	 * @param key   specified key to use
	 * @param value stub
	 * @return the given value
	 */
	public V put(K key, V value) {
		if (key == null) {
			return null;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                             //exclusive lock
		try {
			// Copying before the change keeps readers of the old map unaffected by the new key; an
			// existing wrapper is still changed in place.
			Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
			VersionedObjectWrapper versionedObjectWrapper = newMap.get(key);
			if (versionedObjectWrapper == null) {
				versionedObjectWrapper = new VersionedObjectWrapper(value);
				newMap.put(key, versionedObjectWrapper);
			} else {
				versionedObjectWrapper.setNewObject(value);
			}
			dataMap = newMap;        //assign with volatile ref
			return value;
		} finally {
			lock.unlock();
		}
	}


	/** if a stub with specification specified key is present, that value will be returned.
	 *  if not, a new entry with this key and value will be made
	 * @param key specified key to use
	 * @param value stub
	 * @return proper version of stub
	 */
	public V putIfAbsent(K key, V value) {
		if (key == null) {
			return null;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                             //exclusive lock
		try {
			VersionedObjectWrapper versionedObjectWrapper = dataMap.get(key);
			if (versionedObjectWrapper == null) {
				Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
				versionedObjectWrapper = new VersionedObjectWrapper(value);
				newMap.put(key, versionedObjectWrapper);
				dataMap = newMap;        //assign with volatile ref
			} else {
				// An existing key wins: the oldest stored object is returned and the given value
				// is dropped.
				value = (V) versionedObjectWrapper.getOldestObject();
				assert(value != null);
			}
			return value;
		} finally {
			lock.unlock();
		}
	}


	/*
	* application id and application index are stored with the value
	 */
	public V put(K key, V value, String applicationId, String applicationIndex) {
		if (key == null) {
			return null;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                                                				// exclusive lock
		try {
			Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
			VersionedObjectWrapper versionedObjectWrapper = newMap.get(key);
			if (versionedObjectWrapper == null) {
				versionedObjectWrapper = new VersionedObjectWrapper(value, applicationId, applicationIndex);
				newMap.put(key, versionedObjectWrapper);                    	// add new id

			} else {
				versionedObjectWrapper.setNewObject(value, applicationId, applicationIndex);
			}
			dataMap = newMap;                                               	// assign with volatile ref
			return value;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Removes an specified value
	 *
	 * @param key   specified key to use
	 * @return specified key's value
	 */
	public V remove(K key) {
		if (key == null) {
			return null;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                             // exclusive lock
		try {
			Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
			VersionedObjectWrapper versionedObjectWrapper = newMap.get(key);

			if (versionedObjectWrapper == null) {
				return null;
			}

			// Removes only the oldest version; the key stays while newer versions remain.
			V value = (V) versionedObjectWrapper.removeOldestObject();

			// if empty, remove key
			if (versionedObjectWrapper.isEmpty()) {
				newMap.remove(key);
			}
			dataMap = newMap;

			return value;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Removes an specified value
	 *
	 * @param key   specified key to use
	 * @param value stub
	 * @return specified key's value
	 */
	public V remove(K key, V value) {
		if (key == null) {
			return null;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                                    // exclusive lock
		try {
			// The oldest entry is removed only if it matches value, whether directly, by proxy
			// handler against a wrapped stub, or by the Reference's first content.
			if (!dataMap.containsKey(key)) {
				return null;
			}

			VersionedObjectWrapper versionedObjectWrapper = dataMap.get(key);
			if (versionedObjectWrapper == null) {
				return null;
			}

			V oldValue = (V) versionedObjectWrapper.getOldestObject();                                  // oldest stub in the versioned list
			// A null value matches only a null oldest object.
			if (value == null) {
				if (oldValue != null) {
					return null;
				}
			} else if (!value.equals(oldValue)) {

				Reference ref = null;

				if (!(oldValue instanceof Reference)) {
					return null;
				}

				// equals
				ref = (Reference) oldValue;

				try {
					Object origRef = ref.get(0).getContent();

					// for stub
					if (value instanceof Proxy && origRef instanceof IsolatedStubWrapper) {
						Object proxy = ((IsolatedStubWrapper) origRef).getReloadedObjectFromContent();

						Object valueObj = Proxy.getInvocationHandler(value);
						Object oldObj = Proxy.getInvocationHandler(proxy);

						if (!valueObj.equals(oldObj)) {
							return null;
						}
					}
					// for removing bean from the map by container itself
					else if (!value.equals(origRef)) {
						return null;
					}
				} catch (Exception e) {
					// directly return
					e.printStackTrace();
					return null;
				}
			}

			Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
			oldValue = (V) versionedObjectWrapper.removeOldestObject();

			// if empty, remove key
			if (versionedObjectWrapper.isEmpty()) {
				newMap.remove(key);
			}
			dataMap = newMap;

			return oldValue;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Removes all 'startWith' value
	 *
	 * @param prefix   starting key to use, String type
	 */
	public void removeStartWith(String prefix) {
		if (prefix == null) {
			return;
		}

		final ReentrantLock lock = this.lock;
		lock.lock();                                             // exclusive lock
		try {
			Map<K, VersionedObjectWrapper> newMap = new HashMap<K, VersionedObjectWrapper>(dataMap);    //copy
			for (Iterator<Map.Entry<K, VersionedObjectWrapper>> entryIterator = newMap.entrySet().iterator();
			     entryIterator.hasNext();) {
				Map.Entry<K, VersionedObjectWrapper> entry = entryIterator.next();
				if (!(entry.getKey() instanceof String)) {
					// Stops at the first key that is not a String, so entries after it are left
					// unscanned.
					return;
				}

				if (((String)entry.getKey()).startsWith(prefix)) {
					VersionedObjectWrapper versionedObjectWrapper = entry.getValue();
					if (versionedObjectWrapper == null) {
						continue;
					}

					// Each matching key loses only its oldest version.
					versionedObjectWrapper.removeOldestObject();
					// if empty, remove key
					if (versionedObjectWrapper.isEmpty()) {
						entryIterator.remove();
					}
				}
			}

			dataMap = newMap;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Gets an specified value
	 *
	 * @param key   specified key to use
	 * @return specified key's value
	 */
	public V get(K key) {
		VersionedObjectWrapper versionedObjectWrapper = dataMap.get(key);
		if (versionedObjectWrapper == null) {
			return null;
		}

		return (V) versionedObjectWrapper.getObject();
	}

	public Set<K> keySet() {
		return Collections.unmodifiableSet(dataMap.keySet());
	}

	/**
	 * Just invokes the {@link java.util.Map#clear} method of the dataMap directly
	 */
	public void clear() {
		// Clears the live map in place without the lock, so readers holding the current snapshot
		// see it emptied.
		dataMap.clear();
	}


	public Map<K, V> getDataMap() {
		Map<K, VersionedObjectWrapper> dataMap = this.dataMap;
		// Snapshot of one object per key as chosen by getObject, not of every version.
		Map<K, V> realMap = new HashMap<K, V>(dataMap.size());
		for (Map.Entry<K, VersionedObjectWrapper> entry : dataMap.entrySet()) {
			realMap.put(entry.getKey(), (V) entry.getValue().getObject());
		}

		return realMap;
	}

	public boolean containsKey(Object key) {
		return dataMap.containsKey(key);
	}
}
