package jeus.jdbc.util;

/**
 * Indicates the interface to remove the object from the repository.
 *
 */
public interface RepositoryEvent<K> {
    
    /**
     * Removes element from the repository.
     */
    public void removeFromRepository(K key);
}
