package jeus.security.container;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jeus.security.base.Policy;
import jeus.util.ExecutionContext;

/**
 * It stands for application versioned policy wrapper.
 * In other words, it is a versioned policy holder as a pair of version and policy object.
 */
public class VersionedPolicyWrapper {
    /**
     * House the pair of version and its policy as map
     */
    private CopyOnWriteMap<String, Policy> appIndexToPolicyMap;

    /**
     * Construct object and sets the first element.
     * @param newPolicy The policy to be held
     */
    public VersionedPolicyWrapper(Policy newPolicy) {
        // synchronization is solved by copy-on-write technique.
        appIndexToPolicyMap = new CopyOnWriteMap<String, Policy>();
        // Without an application index in the execution context, the policy is stored under the
        // key "-1".
        appIndexToPolicyMap.put(getCurrentApplicationIndex(), newPolicy);
    }

    /**
     * Returns the policy which is the contained object
     * If there is a policy with the version, it is return. Otherwise, there is a policy not containing version, it is private policy.
     * @return The first policy with version or there is no policy with version, the policy without version
     */
    public Policy getPolicy() {
        Policy policy = appIndexToPolicyMap.get(getCurrentApplicationIndex());
        // Falls back to the first inserted entry when the current index has no policy. That entry
        // is usually the policy added by the constructor, but it changes once removeOldPolicy()
        // removes it.
        return (policy == null) ? appIndexToPolicyMap.get() : policy;
    }

    /**
     * Add policy with version apatched by environment
     * @param newPolicy The policy to be added
     * @see #addNewPolicy(String, Policy) 
     */
    public void addNewPolicy(Policy newPolicy) {
        addNewPolicy(getCurrentApplicationIndex(), newPolicy);
    }

    /**
     * Add policy with its version
     * @param version The version to be used for adding
     * @param newPolicy The policy you want to add
     */
    public void addNewPolicy(String version, Policy newPolicy) {
        appIndexToPolicyMap.put(version, newPolicy);
    }

    /**
     * @return The first policy - generally used to return Private Policy which does not have version
     */
    public Policy removeOldPolicy() {
        // Removes by insertion order, not by version; on an empty map it returns null and leaves
        // the map unchanged.
        return appIndexToPolicyMap.remove();
    }

    /**
     * @return The policy with the currently applied version
     */
    public Policy removePolicyWithVersion() {
        return appIndexToPolicyMap.remove(getCurrentApplicationIndex());
    }

    /**
     * @return true if there is no key-value pair.
     */
    public boolean isEmpty() {
        return appIndexToPolicyMap.isEmpty();
    }

    /**
     * Returns current version which is for policy.
     *
     * It is used to determine whether there is proper policy in versioned policy holder or not.
     * @return The string representation of the version
     */
    private String getCurrentApplicationIndex() {
        Object applicationIndex = ExecutionContext.getFromContextStacks("jeus.jndi.app.index");
        // "-1" is the shared key for callers running outside any application context.
        return (applicationIndex == null) ? "-1" : (String) applicationIndex;
    }

    /**
     * Data storage supporting copy-on-write throughout copy-on-write-map.
     * <p>For locking among multiplex users, ReentrantLock is employed for ensuring consistent data.
     * Each time remove and put methods are invoked and they are only allowed, reflect methods are used.
     * For every remove/put, it performs synchronization using Lock.
     * </p>
     */
    private static class CopyOnWriteMap<K, V> {
        /**
         * The data will be housed as key-value pairs
         */
        private volatile Map<K, V> dataMap;

        /**
         * The accessor will use lock during modifying the data
         */
        final transient ReentrantLock lock;

        /**
         * Constructs its data storage
         */
        private CopyOnWriteMap() {
            lock = new ReentrantLock();
            dataMap = new LinkedHashMap<K, V>();
        }

        /**
         * Adds an data having its key
         * @param key The key user wants to access to data with
         * @param value Object to be stored as data
         */
        private V put(K key, V value) {
            // A null key is silently ignored and null is returned, so the caller cannot tell this
            // apart from storing a null value.
            if (key == null) return null;
            //Lock is a instance for java concurrent package
            final ReentrantLock lock = this.lock;
            //Used for capturing lock
            lock.lock();
            try {
                //Create new copied map from current
                Map<K, V> newMap = new LinkedHashMap<K, V>(dataMap);
                //Adding the argument data to copied structure
                newMap.put(key, value);
                //New map is set to dataMap
                dataMap = newMap; //and tend to be used
                return value;
            } finally {
                //Used for releasing lock
                lock.unlock();
            }
        }

        /**
         * Return the data associated key
         * @param key The key for data
         * @return The data having the value
         */
        private V get(K key) {
            if (key == null) return null;
            return dataMap.get(key);
        }

        /**
         * Returns the first data
         * It is said that usually it returns private policy
         * @return The first key/value pair
         */
        private V get() {
            V value = null;
            for (Iterator<Map.Entry<K, V>> iterator = dataMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<K, V> entry = iterator.next();
                value = entry.getValue();
                break;
            }
            return value;
        }

        /**
         * Removes the first key/value pair
         * @return The first value
         */
        private V remove() {
            final ReentrantLock lock = this.lock;
            //do lock
            lock.lock();
            try {
                Map<K, V> newMap = new LinkedHashMap<K, V>(dataMap);
                V result = null;
                V value;
                K firstKey;
                for (Iterator<K> iterator = newMap.keySet().iterator(); iterator.hasNext();) {
                    firstKey = iterator.next();
                    //remove the first key and store it
                    value = newMap.remove(firstKey);
                    result = value;
                    break;
                }
                // The reference is replaced even when nothing was removed, which is harmless
                // because the copy is equal to the old map.
                dataMap = newMap;
                return result;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Remove the value designated by the key argument
         * @param key The key for specifying which value user wants to remove
         * @return The associated value or null
         */
        private V remove(K key) {
            final ReentrantLock lock = this.lock;
            //do lock
            lock.lock();
            try {
                Map<K, V> newMap = new LinkedHashMap<K, V>(dataMap);
                // A missing key returns null and leaves the contents unchanged.
                V result = newMap.remove(key);
                dataMap = newMap;
                return result;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Tells whether there is data
         * @return true if there is no data
         */
        private boolean isEmpty() {
            return dataMap.isEmpty();
        }
    }
}
