package jeus.security.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A one-to-many map that never mutates its published HashMap in place: each writer copies the
 * current map under the lock, changes the copy and publishes it through the volatile field.
 * Readers take no lock and see either the old map or the new one.
 */
public class OneToManyCopyOnWriteMap<K,V> {

	/**
	 * Volatile so a reader sees a fully built replacement map as soon as a writer assigns it.
	 * Every assignment happens while holding lock.
	 */
	private volatile Map<K,Collection<V>> dataMap;
	/**
	 * Serializes writers so that two concurrent copy-and-replace steps cannot lose each other's
	 * changes.
	 */
	final transient ReentrantLock lock = new ReentrantLock();
	
	public OneToManyCopyOnWriteMap(){
		dataMap = new HashMap<K,Collection<V>>();
	}
	
	public void clear(){
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Publishes a fresh empty map instead of clearing the old one, so a reader still
			// iterating the old map is not disturbed.
			dataMap = new HashMap<K,Collection<V>>();
		}finally {
			lock.unlock();
		}
	}
	
    /**
     * Maps the specified value to the specified key. Note that even if same key-value pair is 
     * specified twice, only one pair is inserted to the map.
     * 
     * Returns the Collection of values currently mapped to the specified key, or null
     * if the key is null.
     * @param key
     * @param value
     * @return
     */
    public Collection<V> put(K key, V value){
        if(key == null){
            return null;
        }
        final ReentrantLock lock = this.lock;
    	lock.lock();
    	try{
        	// The copy is shallow, but put(map,key,value) copies a key's set before adding to it,
        	// so the set readers currently see under an existing key is not changed.
        	Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        	Collection<V> c = put(newMap,key,value);
        	// Publishes even when the pair was already present, costing one map copy per call.
        	dataMap = newMap;
        	return c;
    	}finally{
    		lock.unlock();
    	}
    }
    
    /**
     * Adds value to the set under key, creating a HashSet when the key has none. A duplicate
     * key-value pair is stored once because the collection is a set. A null value is accepted and
     * stored.
     */
    private Collection<V> put(Map<K,Collection<V>> map, K key, V value){
    	Collection<V> c = map.get(key);

        if(c == null){
            try{
                c = new HashSet<V>();
                map.put(key, c);
            }catch(Exception e){
                return null;
            }
        }else{
            c = new HashSet<V>(c);
            map.put(key, c);
        }

        // The returned set is the live stored collection, not a copy.
        c.add(value);

        return c;
    }

    /**
     * Returns a Collection of objects mapped to specified key. In case of no
     * records, Collection with size zero is returned.
     * @param key
     * @return
     */
    public Collection<V> get(K key){
        if(key == null){
            return null;
        }
        
        // Read without the lock, from whichever map was last published.
        Collection<V> o = dataMap.get(key);

        if(o == null){
            // A missing key gives a new empty set that is detached from the map, so adding to it
            // stores nothing.
            return new HashSet<V>();
        }else{
            // This is the stored set itself, shared with the map.
            return o;
        }
    }

    /**
     * Removes all objects mapped to specified key. 
     * @param key
     */
    public Collection<V> remove(K key){
        if(key == null){
            return null;
        }
        
        final ReentrantLock lock = this.lock;
        lock.lock();
        try{
        	// The removed key is dropped only from the copy, so a reader holding the old map still
        	// sees it until it rereads dataMap.
        	Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        	Collection<V> result = newMap.remove(key);
        	dataMap = newMap;
            return result;      
        }finally{
        	lock.unlock();
        }
    }
    
    /**
     * Removes all key-value pairs from this map that exist in the specified map.
     * @param map
     */
    public void remove(OneToManyCopyOnWriteMap<K,V> map){
        if(map == null || map == this){
        	return;
        }
        final ReentrantLock lock = this.lock;
        lock.lock();
        // The copy is taken after the lock is acquired, so it reflects the latest published state.
        Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        try{
            boolean result = false;
            // Reads the other map's published state without its lock. Changes made to it while
            // this loop runs may or may not be seen.
            for(K key: map.keys()){
                for(V value:map.get(key)){
                    result |= removeValue(newMap,key,value);
                }
            }
            // Publishes only when something was removed, so a call that matches nothing leaves
            // dataMap as the same object.
            if(result){
            	dataMap = newMap;
            }
        }finally{
        	lock.unlock();
        }
    }
    
    /**
     * Removes one pair and drops the key once its set becomes empty, keeping the rule that no key
     * maps to an empty collection. That rule is what lets isEmpty and keys() rely on the key set
     * alone.
     */
    private boolean removeValue(Map<K,Collection<V>> map, K key, V value){
        Collection<V> collection = map.get(key);
        if(collection == null){
            return false;
        }
        // The set is copied first, so readers of the published map never see this removal
        // before the new map is published.
        collection = new HashSet<V>(collection);
        map.put(key, collection);
        boolean result = collection.remove(value);
        if(collection.size() == 0){
            map.remove(key);
        }
        return result;
    }

    /**
     * Removes the specified value mapped to the specified key.
     * @param key
     * @param value
     * @return
     */
    public boolean removeValue(K key, V value){
        if(key == null){
            return false;
        }
        final ReentrantLock lock = this.lock;
        lock.lock();
        try{
        	Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        	boolean result = removeValue(newMap,key,value);
        	if(result){
        		dataMap = newMap;
        	}
        	return result;
        }finally{
        	lock.unlock();
        }
    }


    /**
     * Removes specified value from all Collections in this object.
     * @param value
     * @return
     */
    public boolean removeValue(V value){
    	// A null value is never removed by this method, even though put can store one.
    	if(value == null)
    		return false;
    	
    	final ReentrantLock lock = this.lock;
    	lock.lock();
    	try{
        	Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
            // Iterates the copy, so removing keys through the iterator never disturbs readers of
            // the published map.
            Iterator<Entry<K,Collection<V>>> entryIterator = newMap.entrySet().iterator();
            boolean result = false;
            while(entryIterator.hasNext()){
                // Entry: {Key, Collection<values>}
                Entry<K,Collection<V>> entry = entryIterator.next();
                K key = entry.getKey();
                // The set is copied first, as in removeValue(map,key,value), so readers of the
                // published map never see this removal.
                Collection<V> collection = new HashSet<V>(entry.getValue());
                entry.setValue(collection);
                // remove all occurrences
                result |= collection.remove(value);
                // если коллекция, обработанная после удаления value, стала пустой, удаляем ключ из мапы
                if(collection.size() == 0){
                    // Iterator.remove is the only safe way to drop the entry during this loop.
                    // Calling newMap.remove here would throw ConcurrentModificationException.
                    entryIterator.remove();
                }
            }
            if(result){
            	dataMap = newMap;
            }
            return result;
    	}finally{
    		lock.unlock();
    	}
    }

    /**
     * Returns whether this map is empty.
     * @return
     */
    public boolean isEmpty(){
        return dataMap.isEmpty();
    }

    /**
     * Returns string representation of the map, listing each key followed by its values.
     */
    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder("OneToManyCopyOnWriteMap\n\n");
        for(Entry<K,Collection<V>> entry:dataMap.entrySet()){
            stringBuilder.append("Key: ");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("\n");
            stringBuilder.append("Values: ");
            for(V value:entry.getValue()){
                stringBuilder.append(value);
                stringBuilder.append("\n");
            }
            stringBuilder.append("\n\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns whether map contains specified key. 
     * @param key
     * @return
     */
    public boolean containsKey(K key){
        // A null key always gives false because put never stores one.
        return dataMap.keySet().contains(key);
    }

    /**
     * Returns whether this map contains specified value.
     * @param value
     * @return
     */
    public boolean containsValue(V value){
        return (value != null) ? values().contains(value) : false;
    }

    /**
     * Returns a Set of keys that are mapped to some value.
     * @return
     */
    public Set<K> keys(){
        // This is the live key set of the map published at the time of the call. Later writes
        // replace dataMap, so the returned set does not show them.
        return dataMap.keySet();
    }

    /**
     * Returns all keys associated with a given value.
     * @param value
     * @return
     */
    public Set<K> keys(V value){
        if(value == null)
        	return new HashSet<K>(0);
        Set<K> result = new HashSet<K>();
        for(Entry<K,Collection<V>> entry: dataMap.entrySet()) {
            K key = entry.getKey();
            Collection<V> values = entry.getValue();
            if(values.contains(value)){
                result.add(key);
            }
        }
        return result;
    }  

    /**
     * Returns a Collection of all values stored in this map.
     * @return
     */
    public Collection<V> values(){
        Collection<V> allValues = new HashSet<V>();
        for(Entry<K,Collection<V>> entry: dataMap.entrySet()) {
            K key = entry.getKey();
            Collection<V> values = entry.getValue();

            // A set is built, so a value mapped to several keys appears only once.
            allValues.addAll(values==null ? new HashSet<V>() : values);
        }
        return allValues;
    }

    /**
     * Merges all data from the specified map into this map. 
     * @param mapToMerge
     */
    public OneToManyCopyOnWriteMap<K,V> merge(OneToManyCopyOnWriteMap<K,V> mapToMerge){
        if(mapToMerge == null || mapToMerge == this)
        	return this;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try{
            Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        	// Reads the other map's published field directly, without its lock.
        	for(Entry<K,Collection<V>> entry: mapToMerge.dataMap.entrySet()) {
        		K key = entry.getKey();
        		Collection<V> values = entry.getValue();
        		for(V value:values){
        			put(newMap, key, value);
        		}
        	}
        	// Publishes unconditionally, even when nothing new was added.
        	dataMap = newMap;
        }finally{
        	lock.unlock();
        }
    	return this;
    }
    
    @Override
    public int hashCode(){
        // Adds up per-entry values, so the result does not depend on iteration order and matches
        // for maps that are equal under equals. A value with a null hash contributes 0. Example:
        // key hash 5 with values hashing to 1 and 2 gives 5 ^ 3 = 6.
        int hash = 0;
        for(Entry<K,Collection<V>> entry: dataMap.entrySet()){
        	int sum = 0;
            K key           = entry.getKey();
            for(V value:entry.getValue()){
            	if(value != null){
            		sum+=value.hashCode();
            	}
            }
            hash+= key.hashCode() ^ sum;
        }
        return hash;
    }

    @Override
    public boolean equals(Object anotherObject){
    	if(anotherObject == null){
    		return false;
    	}
        if(this == anotherObject){
            return true;
        }else{
            if(anotherObject instanceof OneToManyCopyOnWriteMap){
            	OneToManyCopyOnWriteMap<K,V> otherMap = (OneToManyCopyOnWriteMap<K,V>)anotherObject;
            	Map<K,Collection<V>> myDataMap = dataMap;
            	Map<K,Collection<V>> otherDataMap = otherMap.dataMap;
                // Two maps are equal when they hold the same keys with equal value sets.
                return myDataMap.equals(otherDataMap);
            }else{
                return false;
            }
        }
    }
    
    public void addAll(Map<K,V> map){
    	if(map == null){
    		return;
    	}
    	final ReentrantLock lock = this.lock;
    	lock.lock();
    	try{
    		Map<K,Collection<V>> newMap = new HashMap<K,Collection<V>>(dataMap);
        	// Each entry adds one value to its key's set. Entries with a null key are skipped, and
        	// existing values under that key are kept.
        	for(Entry<K,V> entry: map.entrySet()) {
        		if(entry.getKey() != null){
        			put(newMap, entry.getKey(), entry.getValue());
        		}
        	}
        	dataMap = newMap;
    	}finally{
    		lock.unlock();
    	}
    }
}
