/*
 * Keeps stateful session interface objects in a concurrent map keyed by session ID, which is
 * handed to SimpleInstancePool as its active pool. The active-pool hooks are overridden to store
 * and remove entries by session ID alone.
 */
package jeus.ejb.container3;

import java.util.concurrent.ConcurrentHashMap;

import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.util.InstanceCreateException;
import jeus.ejb.util.SimpleInstancePool;

public class StatefulSessionIfInstancePool<E extends EJBSessionIfObject> extends SimpleInstancePool<E> {
    public StatefulSessionIfInstancePool() {
        super(new ConcurrentHashMap<String, E>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public E fetch(String sessionID) throws InstanceCreateException, IllegalStateException {
        return super.fetch(sessionID);
    }

    @Override
    protected void putToActivePool(String sessionID, E instance) {
        // A second object stored under the same session ID replaces the first.
        activePool.put(sessionID, instance);

    }

    public void putback(String sessionID, E obj) throws IllegalStateException {
        super.putback(sessionID, obj, false);
    }

    @Override
    protected Object removeFromActivePool(String sessionID, E instance) {
        // Removal goes by session ID only, so the given instance is not compared with the stored
        // one.
        return activePool.remove(sessionID);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void clearInstancesFromActivePool() {
        // Every active element is passed to remove one by one; the concurrent map tolerates
        // changes while it is being iterated.
        for (Object element : activePool.values()) {
            remove((E) element);
        }
    }
}
