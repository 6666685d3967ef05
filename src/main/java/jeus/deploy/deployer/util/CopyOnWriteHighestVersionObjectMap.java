/*
 * Stores objects keyed by version string and tracks the object with the highest version, so
 * readers can get it without locking. Writers take a lock, copy the current map, change the copy
 * and then publish it through a volatile field. A reader therefore sees either the whole old map
 * or the whole new one. The highest version and its object are recomputed under the same lock
 * whenever an insert or a removal affects them.
 */
package jeus.deploy.deployer.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jeus.util.StringUtil;

/**
 * Map implementation for storing highest version object. Data modification is performed by the copy on write method.
 * 
 */

public class CopyOnWriteHighestVersionObjectMap<V> {

	private static final String MINIMAL_VERSION = "0";
	/**
	 * After construction this map is only ever replaced by a new copy, never changed in place, so
	 * lock-free reads through this reference are consistent.
	 */
	private volatile Map<String, V> dataMap;
	private final ReentrantLock modifyLock;
	/**
	 * Starts at MINIMAL_VERSION. A version becomes the highest only when
	 * StringUtil.compareVersionString ranks it strictly above the current value, so a tie keeps
	 * the existing entry.
	 */
	private volatile String highestVersion;
	private volatile V highestVersionObject;

	public CopyOnWriteHighestVersionObjectMap() {
		dataMap = new HashMap<String, V>();
		modifyLock = new ReentrantLock();
		highestVersion = MINIMAL_VERSION;
		highestVersionObject = null;
	}

	public V get(String version) {
		return dataMap.get(version);
	}

	public V getHighestVersionObject() {
		return highestVersionObject;
	}
	
	public String getHighestVersion() {
		return highestVersion;
	}

	/**
	 * If the version is already present, the existing object is returned and nothing changes.
	 * Otherwise null is returned after the new entry is published and, if it ranks higher, it
	 * becomes the highest.
	 */
	public V putIfAbsent(String version, V value) {
		modifyLock.lock();
		try {
			V result = this.get(version);
			if (result == null) {
				Map<String, V> innerMap = new HashMap<String, V>(dataMap);
				innerMap.put(version, value);
				dataMap = innerMap;
				if (StringUtil.compareVersionString(highestVersion, version) < 0) {
					highestVersion = version;
					highestVersionObject = value;
				}
			}
			return result;
		} finally {
			modifyLock.unlock();
		}
	}
	
	public V remove(String version) {
		modifyLock.lock();
		try {
			Map<String, V> innerMap = new HashMap<String, V>(dataMap);
			V result = innerMap.remove(version);
			// A rescan of the remaining entries is needed only when the removed key was the
			// highest one. If no entries remain, the fields fall back to MINIMAL_VERSION and null.
			if (result != null && version.equals(highestVersion)) {
				String highestVersion = MINIMAL_VERSION;
				V highestValue = null;
				for (Map.Entry<String, V> entry : innerMap.entrySet()) {
					if (StringUtil.compareVersionString(highestVersion, entry.getKey()) < 0) {
						highestVersion = entry.getKey();
						highestValue = entry.getValue();
					}
				}
				this.highestVersion = highestVersion;
				this.highestVersionObject = highestValue;
			}
			// A new copy is published even when the version was absent and nothing was removed.
			dataMap = innerMap;
			return result;
		} finally {
			modifyLock.unlock();
		}
	}

	public boolean isEmpty() {
		return dataMap.isEmpty();
	}

	/**
	 * Gives the values of the map that is current at call time. Later writes publish a new map,
	 * and their changes do not appear in this collection.
	 */
	public Collection<V> values() {
		return dataMap.values();
	}
}
