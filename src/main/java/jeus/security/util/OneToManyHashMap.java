package jeus.security.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The unsynchronized variant of this one-to-many map. Value collections are HashSets, so duplicate
 * pairs are stored once. It is not safe to use from several threads without outside locking.
 */
public class OneToManyHashMap<K,V> {
    private HashMap<K,Collection<V>> dataMap;

    public OneToManyHashMap(){
        dataMap = new HashMap<K,Collection<V>>();
    }

    public OneToManyHashMap(OneToManyHashMap<K,V> copy){
        // The copy is shallow: both maps share the same value sets, so adding or removing a value
        // in one changes the other. Removing a whole key does not affect the other map.
        this.dataMap = new HashMap<K,Collection<V>>(copy.dataMap);
    }
    
    public void clear(){
        dataMap.clear();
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
        return put(dataMap,key,value);
    }
    
    private Collection<V> put(Map<K,Collection<V>> map, K key, V value){
    	Collection<V> c = map.get(key);

        if(c == null){
            try{
                c = new HashSet<V>();
                map.put(key, c);
            }catch(Exception e){
                return null;
            }
        }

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
        
        Collection<V> o = dataMap.get(key);

        if(o == null){
            return new HashSet<V>();
        }else{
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
        
        return dataMap.remove(key);      
    }
    
    /**
     * Removes all key-value pairs from this map that exist in the specified map.
     * @param map
     */
    public void remove(OneToManyHashMap<K,V> map){
        // Passing this map is ignored, because removing while iterating its own sets would throw
        // ConcurrentModificationException.
        if(map == null || map == this){
        	return;
        }
        boolean result = false;
        for(K key: map.keys()){
            for(V value:new HashSet<V>(map.get(key))){
                result |= removeValue(dataMap,key,value);
            }
        }
    }
    
    /**
     * Drops a key whose set becomes empty, keeping the rule that no key maps to an empty
     * collection.
     */
    private boolean removeValue(Map<K,Collection<V>> map, K key, V value){
        Collection<V> collection = map.get(key);
        if(collection == null){
            return false;
        }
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
        return removeValue(dataMap,key,value);
    }


    /**
     * Removes specified value from all Collections in this object.
     * @param value
     * @return
     */
    public boolean removeValue(V value){
    	if(value == null){
    		return false;
    	}
    	
    	// Entries are removed only through the iterator, so the loop avoids
    	// ConcurrentModificationException.
    	Iterator<Entry<K,Collection<V>>> entryIterator = dataMap.entrySet().iterator();
    	boolean result = false;
    	while(entryIterator.hasNext()){
    		// Entry: {Key, Collection<values>}
    		Entry<K,Collection<V>> entry = entryIterator.next();
    		K key = entry.getKey();
    		Collection<V> collection = entry.getValue();
    		// remove all occurrences
    		result |= collection.remove(value);
    		// если коллекция, обработанная после удаления value, стала пустой, удаляем ключ из мапы
    		if(collection.size() == 0){
    			entryIterator.remove();
    		}
    	}
    	return result;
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
        StringBuilder stringBuilder = new StringBuilder("OneToManyHashMap\n\n");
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
        // This is the live key set: removing from it removes mappings, and changing the map while
        // iterating it fails fast.
        return dataMap.keySet();
    }

    /**
     * Returns all keys associated with a given value.
     * @param value
     * @return
     */
    public Set<K> keys(V value){
        if(value == null){
        	return new HashSet<K>(0);
        }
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

            // Because this is a set, a value mapped to several keys appears only once.
            allValues.addAll(values==null ? new HashSet<V>() : values);
        }
        return allValues;
    }

    /**
     * Merges all data from the specified map into this map. 
     * @param mapToMerge
     */
    public OneToManyHashMap<K,V> merge(OneToManyHashMap<K,V> mapToMerge){
        // Passing this map returns immediately, because adding into the sets being iterated would
        // throw ConcurrentModificationException.
        if(mapToMerge == null || mapToMerge == this){
        	return this;
        }
        for(Entry<K,Collection<V>> entry: mapToMerge.dataMap.entrySet()) {
    		K key = entry.getKey();
    		Collection<V> values = entry.getValue();
    		for(V value:values){
    			put(dataMap, key, value);
    		}
    	}
    	return this;
    }
    
    @Override
    public int hashCode(){
        int hash = 0;
        // The result does not depend on entry order, so maps that are equal under equals get the
        // same hash. Null values add 0.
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
            if(anotherObject instanceof OneToManyHashMap){
            	OneToManyHashMap<K,V> otherMap = (OneToManyHashMap<K,V>)anotherObject;
            	Map<K,Collection<V>> myDataMap = dataMap;
            	Map<K,Collection<V>> otherDataMap = otherMap.dataMap;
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
    	for(Entry<K,V> entry: map.entrySet()) {
    		if(entry.getKey() != null){
    			put(dataMap, entry.getKey(), entry.getValue());
    		}
    	}
    }
}
