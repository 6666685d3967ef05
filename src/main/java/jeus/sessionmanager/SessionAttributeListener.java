package jeus.sessionmanager;

/**
 * If an object is registered Attribute listener of {@link Session},
 * <code>SessionAttributeListener</code> notifies attribute to added or removed.
 */
public interface SessionAttributeListener {
    /**
     * Each method receives only the value involved, not the attribute name.
     */
    void notifyAttibuteAddition(Object value);

    void notifyAttibuteReplacement(Object value);

    void notifyAttibuteRemoval(Object value);
}
