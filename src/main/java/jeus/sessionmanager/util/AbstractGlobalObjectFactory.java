/*
 * Shares one lazily built object per scope string, handing the existing object back with a higher
 * use count instead of allocating again. A null scope stands for a random id generated once per
 * class load. Subclasses supply allocation and teardown through the two abstract methods.
 * Releasing a scope lowers its count and tears the object down at zero; destroyAll forces teardown
 * of every scope. All map access holds the map's monitor.
 */
package jeus.sessionmanager.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.util.SecureSessionIdGenerator;

public abstract class AbstractGlobalObjectFactory {
	private static final String JVM_ID = SecureSessionIdGenerator.generateId();

	private HashMap objectMap;

    public AbstractGlobalObjectFactory() {
        objectMap = new HashMap();
    }

    public Object createObject(CopyOnWriteArrayList list) {
        // The String cast picks the scoped overload, and the list becomes params[0].
        return createObject((String)null, list);
    }

    public Object createObject(String scope, Object ...params) {
        ObjectMapItem item = null;
        Object object = null;

        if (scope == null)
            scope = JVM_ID;

        synchronized (objectMap) {
            item = (ObjectMapItem)objectMap.get(scope);

            if (item != null) {
                object = item.getObject();

                // An item whose object was already torn down is dropped and a fresh object is
                // allocated below.
                if (object != null)
                    return object;
                else
                    objectMap.remove(scope);
            }

            object = allocateObject(params);

            // A null allocation is neither stored nor counted.
            if (object == null)
                return null;

            item = getItem(object);

            objectMap.put(scope, item);
        }

        return object;
    }

    public void destroyObject(String scope) {
        if (scope == null)
            scope = JVM_ID;

        synchronized (objectMap) {
            ObjectMapItem item = (ObjectMapItem)objectMap.get(scope);

            // For example, after two createObject calls on one scope the count is 2; the first
            // release leaves it at 1 and keeps the object, and the second tears it down and
            // removes the scope.
            if (item != null && item.destroy(false))
                objectMap.remove(scope);
        }
    }

    public void destroyAll() {
        Iterator i;
        ObjectMapItem item;

        synchronized (objectMap) {
            for(i = objectMap.values().iterator(); i.hasNext(); ) {
                item = (ObjectMapItem)i.next();
                item.destroy(true);
                i.remove();
            }

            objectMap.clear();
        }
    }

    private ObjectMapItem getItem(Object object) {
        return new ObjectMapItem(object);
    }

    protected abstract Object allocateObject(Object[] object);

    protected abstract void destroyObject(Object object);

    private class ObjectMapItem {
        /**
         * Starts at 1 for the creating call; each later getObject adds one, and each destroy takes
         * one away.
         */
        private int accessCount;
        private Object object;

        public ObjectMapItem(Object object) {
            this.object = object;
            accessCount = 1;
        }

        public Object getObject() {
            if (object == null) {
                return null;
            }

            accessCount ++;

            return object;
        }

        public boolean destroy(boolean force) {
            if (object == null) {
                return true;
            }

            accessCount --;

            // With force true, teardown happens whatever count remains.
            if (!force && accessCount > 0) {
                return false;
            }

            AbstractGlobalObjectFactory.this.destroyObject(object);

            // Once cleared, further destroy calls return true at once and getObject returns null.
            object = null;
            accessCount = 0;

            return true;
        }
    }

}
