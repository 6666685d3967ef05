/*
 * Keeps the business interface objects a session container hands out. For stateful beans, each
 * session ID maps to an object fetched from a StatefulSessionIfInstancePool, activated with that
 * ID and held in activeObjects until remove, removeAll or clear deactivates it and puts it back
 * into the pool. For stateless beans, one object is created and activated with an empty session ID
 * in the constructor, and every lookup returns that same object. clear takes effect once, and
 * after it shrink does nothing.
 */
package jeus.ejb.container3;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;

import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.util.InstanceCreateException;

public class SessionIfObjectPool<T extends EJBSessionIfObject> implements EJBIfObjectPool {

  protected boolean isCleared;

  protected SessionContainer container;

  /**
   * when the bean type is stateful, this field is true.
   */
  protected boolean isStateful;

  protected Class ifObjectClass; /* Remote .. */

  /* for StatefulSesionBean */
  protected ConcurrentMap<String, T> activeObjects; /* id and container object */

  protected StatefulSessionIfInstancePool<T> pool;

  /* for StatelessSessionBean , ServiceEndpoint */
  protected T singletonObject;

  /**
   * Stateful mode builds the pool with initial, spare and max-spare sizes of zero, taking only the
   * resizing period from the bean info. Stateless mode instantiates ifObjectClass reflectively and
   * activates it; any failure in either step is wrapped in InstanceCreateException.
   */
  public SessionIfObjectPool(SessionContainer container, boolean isStateful, Class ifObjectClass) throws InstanceCreateException {
    assert (container != null && ifObjectClass != null);

    this.container = container;
    this.isStateful = isStateful;
    this.ifObjectClass = ifObjectClass;

    if (isStateful) {
      pool = new StatefulSessionIfInstancePool<T>();

      int initSize = 0;
      int spareSize = initSize;
      int maxSpare = 0;
      // With maxSpare at 0 the condition is false, so maxSize is 0; a positive maxSpare would make
      // it Integer.MAX_VALUE.
      int maxSize = maxSpare > 0 ? Integer.MAX_VALUE : 0;
      long period = container.getBeanInfo().getConnectPoolResizingPeriod();
      pool.initialize(ifObjectClass, initSize, spareSize, maxSpare, maxSize, period, null);

      activeObjects = new ConcurrentHashMap<String, T>();


    } else {
      try {
        T ifObject = (T) ifObjectClass.newInstance();
        ifObject._activate(container, "");
        singletonObject = ifObject;
      } catch (Throwable ex) {
        throw new InstanceCreateException("Business object instance creation failed.", ex);
      }
    }
  }

  /**
   * In stateful mode a null from pool.fetch becomes an EJBException, and the object is activated
   * with the session ID before it is registered, so get cannot return it before activation. In
   * stateless mode the sessionID is ignored and the shared object is returned.
   */
  public T create(String sessionID) throws IllegalStateException, InstanceCreateException {
    T ifObject;
    if (isStateful) {
      /* Session Bean */
      ifObject = pool.fetch(sessionID);
      if (ifObject == null) {
        throw new EJBException("Unable to fetch the bean instance - the pool is full or has been destroyed.");
      }

      ifObject._activate(container, sessionID);

      activeObjects.put(sessionID, ifObject);


    } else {
      /* StatelessSession Bean */
      ifObject = singletonObject;
    }


    return ifObject;
  }

  public T get(String sessionID) {
    if (isStateful) {
      /* Session Bean */
      return activeObjects.get(sessionID);

    } else {
      /* StatelessSession Bean */
      return singletonObject;

    }
  }

  /**
   * In stateless mode get returns the shared object, which exists whenever construction succeeded,
   * so create is not reached.
   */
  public T getOrCreate(String sessionID) {
    T t = get(sessionID);
    if (t == null) {
      return create(sessionID);
    } else {
      return t;
    }
  }


  /**
   * The object's own session ID takes precedence, and the sessionID argument is used only when
   * ifObject is null or carries no ID. An object is deactivated and put back only if it was still
   * in activeObjects, so a second remove for the same ID does nothing.
   */
  public void remove(String sessionID, T ifObject) throws IllegalStateException {
    if (!isStateful) {
      throw new IllegalStateException("Unable to call on stateless object pool");
    }

    if (ifObject == null || ifObject._getSessionID() == null) {
      if (sessionID != null) {
        T _ifObject = activeObjects.remove(sessionID);
        if (_ifObject != null) {
          _ifObject._deactivate();
          pool.putback(sessionID, _ifObject);
        }
      }
      return;
    }

    {
      String id = ifObject._getSessionID();
      if (activeObjects.remove(id) != null) {
        ifObject._deactivate();
        pool.putback(id, ifObject);
      }
    }

  }

  public void removeAll() {
    if (!isStateful) {
      throw new IllegalStateException("Unable to call on stateless object pool");
    }

    // Each entry is claimed through activeObjects.remove, so an object another thread has already
    // removed comes back null and is not put back twice.
    synchronized (activeObjects) {
      Iterator<String> keys = activeObjects.keySet().iterator();
      while (keys.hasNext()) {
        String id = keys.next();
        T ifObject = activeObjects.remove(id);
        if (ifObject != null) {
          ifObject._deactivate();
          pool.putback(id, ifObject);
        }
      }
    }
  }

  /**
   * The isCleared flag makes this one-shot. Stateful mode returns every active object to the pool
   * before clearing the pool itself, while stateless mode only deactivates the shared object.
   */
  public void clear() {
    if (isCleared) {
      return;
    }
    isCleared = true;

    if (isStateful) {
      /* Session Bean */
      removeAll();

      pool.clear(true);

    } else {
      /* StatelessSession Bean */
      singletonObject._deactivate();
    }

  }

  public static void main(String[] args) {
  }


  /**
   * Without a pool, which is the stateless case, the single shared object counts as one.
   */
  public int getActiveSize() {
    if (pool != null) {
      return pool.actives();
    } else {
      return 1;
    }
  }


  /**
   * As with getActiveSize, the stateless case reports the one shared object.
   */
  public int getPoolSize() {
    if (pool != null) {
      return pool.size();
    } else {
      return 1;
    }
  }


  /**
   * Returns quietly after clear or in stateless mode, where no pool exists.
   */
  public void shrink() throws InstanceCreateException, IllegalStateException {
    if (isCleared || pool == null) {
      return;
    }
    pool.shrink();
  }

}
