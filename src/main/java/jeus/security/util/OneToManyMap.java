package jeus.security.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This variant is backed by ConcurrentHashMap with CopyOnWriteArrayList values. Unlike the other
 * two, it stores a key-value pair again each time it is put, so values() and get can hold
 * duplicates.
 */
public class OneToManyMap<K,V> implements Cloneable, Serializable {
    private ConcurrentHashMap<K,Collection<V>> ht;

    public OneToManyMap(){
        ht = new ConcurrentHashMap<K,Collection<V>>();
    }

    
    public void clear() {
    	ht.clear();
    }
    
    /**
     * Maps the specified value to the specified key.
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
        // The lookup, the list creation and the insert happen as one atomic step per key.
        Collection<V> c;
        
        try{
            c = ht.compute(key, (k, v) -> {
                Collection<V> l = (v != null) ? v : new CopyOnWriteArrayList<V>();
                l.add(value);
                return l;
            });
        }catch(Exception e){
            return null;
        }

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
        
        Collection<V> o = ht.get(key);

        // A missing key gives a new empty list that is detached from the map.
        return (o == null) ? new CopyOnWriteArrayList<V>() : o;
    }

    /**
     * Removes all objects mapped to specified key. 
     * @param key
     */
    public Collection<V> remove(K key){
        if(key == null){
            return null;
        }
        
        Collection<V> o = ht.remove(key);
        
        return (o == null) ? null : o;      
    }

    /**
     * Returns whether this map is empty.
     * @return
     */
    public boolean isEmpty(){
        return ht.isEmpty();
    }
    
    /**
     * Removes all key-value pairs from this map that exist in the specified map.
     * @param map
     */
    public void remove(OneToManyMap<K,V> map){
        if(map == null || map == this){
        	return;
        }
        for(K key: map.keys()){
            // Removes one occurrence for each occurrence in the other map. For example, two copies
            // of v under k here and one copy in the other map leave one copy here.
            for(V value:map.get(key)){
                removeValue(key,value);
            }
        }
    }
    
    /**
     * Returns string representation of the map, listing each key followed by its values.
     */
    @Override
    public String toString(){
        StringBuilder strBuf = new StringBuilder("OneToManyMap\n\n");
        for(K key: keys()){
            strBuf.append("Key: ");
            strBuf.append(key);
            strBuf.append("\n");
            strBuf.append("Values: ");
            for(V value:get(key)){
                strBuf.append(value);
                strBuf.append("\n");
            }
            strBuf.append("\n\n");
        }
        return strBuf.toString(); 
    }

    /**
     * Removes one occurrence of the specified value mapped to the specified key.
     * @param key
     * @param value
     * @return
     */
    public boolean removeValue(K key, V value){
        if(key == null){
            return false;
        }
        
        Collection<V> o = ht.get(key);
        if(o == null){
            return false;
        }else{
           // Removes only the first equal element from the list.
           boolean result = o.remove(value);
           if(o.size() == 0){
               // The key is removed only if its list is still empty at the moment of removal.
               ht.computeIfPresent(key, (k, v) -> v.isEmpty() ? null : v);
           }
           return result;
        }
    }
    
    /**
     * Returns whether map contains specified key. 
     * @param key
     * @return
     */
    public boolean containsKey(K key){
        return keys().contains(key);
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
        // ht is set in the constructor, so the empty-set branch is reached only if deserialization
        // leaves the field null.
        return (ht == null) ? new CopyOnWriteArraySet<K>() : ht.keySet();
    }

    /**
     * Returns all keys associated with a given value.
     * @param value
     * @return
     */
    public Set<K> keys(V value){
        Set<K> result = new CopyOnWriteArraySet<K>();
        if(value == null){
        	return result;
        }
        for(K key: keys()){
            Collection<V> values = get(key);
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
        Collection<V> allValues = new CopyOnWriteArrayList<V>();
        for(K key: keys()){
            Collection<V> values = get(key);
            if(values != null){
            	allValues.addAll(values);
            }
        }
        return allValues;
    }
    
    /**
     * Merges all data from the specified map into this map. 
     * @param mapToMerge
     */
    public OneToManyMap<K,V> merge(OneToManyMap<K,V> mapToMerge){
        if(mapToMerge == null || mapToMerge == this){
        	return this;
        }
        for(K key: mapToMerge.keys()){
            for(V value:mapToMerge.get(key)){
                put(key, value);
            }
        }
        return this;
    }
    
    @Override
    public int hashCode(){
        int sum;
        // Starting from MIN_VALUE rather than 0 gives a different hash from the other two classes,
        // even for the same contents. Overflow simply wraps around.
        int hash = Integer.MIN_VALUE;

        for(K key: keys()){
            sum = 0;
            for(V value:get(key)){
                // A null value stored through put makes this throw NullPointerException.
                sum += value.hashCode();
            }
            hash+=key.hashCode()^sum;
        }
        return hash;
    }

    @Override
    public Object clone(){
        OneToManyMap<K,V> newMap = new OneToManyMap<K,V>();
        // This builds a fresh map and fills it with new lists, so the clone shares no value
        // collections with this map.
        return newMap.merge(this);
    }

    @Override
    public boolean equals(Object anotherObject){
    	if(anotherObject == null){
    		return false;
    	}
        if(this == anotherObject){
            return true;
        }else{
            if(anotherObject instanceof OneToManyMap<?,?>){
                try{
                    OneToManyMap<K,V> otherMap = (OneToManyMap<K,V>)anotherObject;
                    Set<K> otherMapsKeys = otherMap.ht.keySet();
                    Set<K> thisMapsKeys = ht.keySet();

                    if(otherMapsKeys.equals(thisMapsKeys)){
                        for(K key: keys()){
                            Collection<V> otherMapsObjects = otherMap.ht.get(key),
                                             thisMapsObjects  = ht.get(key);

                            // List equality depends on order, so maps holding the same values in a
                            // different order are unequal. A key removed concurrently gives null
                            // here, which is caught and reported as false.
                            if(!otherMapsObjects.equals(thisMapsObjects)){
                                return false;
                            }
                        }
                    }else{
                        return false;
                    }
                    return true;
                }catch(ClassCastException cce){
                    return false;
                }catch(NullPointerException npe){
                	return false;
                }
            }else{
                return false;
            }
        }
    }
}
