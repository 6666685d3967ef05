package jeus.ejb.util;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This simple instance pool class keeps instances and hands them out whenever a client requests for a instance,
 * creating new instances when no idle instance is left. <br/>
 * This class creates instances with reflection (through the default constructor) unless the handler creates them.
 * This class contains two pools. One is the active pool to add fetched instances, the other is the idle pool to add
 * returned instances. <br></br>
 * Fetched instances move from the idle pool to the active pool, returned instances move back from the active pool
 * to the idle pool.
 *
 */
public class SimpleInstancePool<E> implements InstancePool<E> {
    /**
     * Save the type of the object stored in pool
     */
    protected Class<E> type;
    /**
     * Saves a default constructor
     */
    protected Constructor<E> constructor;
    /**
     * The number of objects to be initialized
     */
    protected int initSize;
    /**
     * the minimum number of the spare objects
     */
    protected int spare;
    /**
     * the maximum number of the spare objects
     */
    protected int maxSpare;
    /**
     * the maximum number of objects in the pool.
     */
    protected int maxSize;
    /**
     * Parameters for resize
     */
    protected long resizingPeriod;
    /**
     * Class handler
     */
    protected InstancePoolHandler<E> handler;
    /**
     * the pool of idle objects
     */
    protected final List<E> idlePool = new LinkedList<E>();
    /**
     * This is the marker value stored in activePool. removeFromActivePool returning it proves the
     * instance was checked out from this pool.
     */
    private static final Object PRESENT = new Object();
    /**
     * the pool for the active objects
     */
    protected Map activePool;
    /**
     * the variable to check whether it initializes or not.
     */
    protected boolean initialized;

    /**
     * Once set by clear, it is never reset in the shown code. fetch then returns null, and putback
     * discards instances instead of keeping them idle.
     */
    protected volatile boolean cleared;

    private long lastResizingTime;

    /**
     * The number of objects in the pool.
     */
    private AtomicInteger currentPoolSize = new AtomicInteger();

    /**
     * Lock for idle pool handling
     */
    private ReentrantLock idlePoolLock = new ReentrantLock();

    /**
     * Lock for active pool handling.
     */
    private ReentrantLock activePoolLock = new ReentrantLock();

    public SimpleInstancePool() {
        // An identity map tracks instances by reference, so instances whose equals/hashCode treat
        // distinct objects as equal stay separate.
        this(new IdentityHashMap());
    }


    /**
     * Constructor
     */
    protected SimpleInstancePool(Map activePool) {
        initialized = false;

        this.activePool = activePool;
    }


    /**
     * Initializes the instance pool according to the parameters. The class may not have a default constructor
     * but an exception is raised when an instance cannot be created in that case. The number of the objects being
     * initialized cannot exceed 'maxSpare' and 'maxSpare' cannot exceed 'maxSize'.
     *
     * @param type class for instances
     * @param initSize initialize unit
     * @param spare minimum value of the free instance
     * @param maxSpare maximum value of the free instnace
     * @param maxSize maximum size of the instance pool
     * @param handler handler to create instances
     * @exception IllegalStateException         already initialized
     * @exception InstanceCreateException       fail to create instances
     * @exception IllegalArgumentException      spare > initSize, initSize > maxSpare, or maxSpare > maxSize
     */
    @Override
    public void initialize(Class<E> type, int initSize, int spare, int maxSpare, int maxSize, long resizingPeriod,
							InstancePoolHandler<E> handler)
	    throws IllegalStateException, InstanceCreateException, IllegalArgumentException{
	    idlePoolLock.lock();
	    try {
            if (initialized)
                throw new IllegalStateException("It is already initialized.");

            if (type == null) throw new NullPointerException();

            try{
                // A missing no-arg constructor is tolerated here. create fails later only if the
                // handler also returns null.
                constructor = type.getConstructor();
            } catch (NoSuchMethodException ex) {}

            if (initSize < 0 || spare < 0 || maxSpare < 0)
                throw new IllegalArgumentException("Sizes cannot be negative.");
            if (maxSize < 0) {
                throw new IllegalArgumentException("The maximum size should be positive.");
            }
            // Invariant: spare <= initSize <= maxSpare <= maxSize. For example, 2, 5, 10, 20
            // passes, while spare 6 with initSize 5 is rejected.
            if (spare > initSize || initSize > maxSpare || maxSpare > maxSize)
                throw new IllegalArgumentException("not spare <= initSize <= maxSpare <= maxSize");

            this.type = type;
            this.initSize = initSize;
            this.spare = spare;
            this.maxSpare = maxSpare;
            this.maxSize = maxSize;
            this.resizingPeriod = resizingPeriod;
            this.handler = handler;

            for (int i=0; i<initSize; i++) {
                idlePool.add(create());
            }

            // currentPoolSize counts idle plus active instances. Right after initialization it
            // equals initSize.
            currentPoolSize.set(idlePool.size());
            initialized = true;
        } finally {
            idlePoolLock.unlock();
        }
    }

    /**
     * Method for creating instance
     *
     * @return generated instance
     * @exception InstanceCreateException raised when class for instances cannot find method to generate instance
     */
    protected E create() throws InstanceCreateException {
        try {
            E obj = null;

	        if (handler != null)
		        obj = handler.createInstance();

            if (obj == null)
            {
                if (constructor == null) {
                    throw new InstanceCreateException("There is no default constructor.");
                }

                obj = constructor.newInstance();
            }

	        if (handler != null)
		        handler.afterCreateInstance(obj);

            return obj;
        } catch (Throwable e) {
            throw new InstanceCreateException (e);
        }
    }

    /**
     * Gets an instance from the pool. If the pool has instances not to be used, then the instance is returned. 
     * If all instances from the pool are being used and the number of instance is smaller than the maximum size, then 
     * a new instance is created and returned. otherwise NULL is returned.
     *
     * @return instance from the pool. NULL
     * @exception InstanceCreateException   fails to create a new instance
     * @exception IllegalStateException         not initalized
     */
    @Override
    public E fetch() throws InstanceCreateException, IllegalStateException {
        return fetch (null);
    }

    protected E fetch(String key) throws InstanceCreateException, IllegalStateException {
        if (!initialized)
            throw new IllegalStateException("Not initialized");

        // A maximum size of 0 means that instances are not pooled.
        if (maxSize == 0) return create();

        E instance=null;
        boolean counted = false;

        if (cleared) {
            return null;
        }

        idlePoolLock.lock();
        try {

            // idlePoolLock is reentrant, so available() can take it again here.
            if (available() == 0 && size() >= maxSize) {
                return null;
            }
            if (available() > 0) {
                instance = idlePool.remove(0);
                // The idle instance is already counted in currentPoolSize, so it needs no new slot.
                counted = true;

            } else {
                instance = create();
            }

        } finally {
            idlePoolLock.unlock();
        }
        activePoolLock.lock();
        try {
            int currentSize;
            if (!counted) {
            do {
                currentSize= currentPoolSize.get();
                    // The CAS loop reserves a slot only while the total stays below maxSize. If it
                    // is full, null is returned and the instance just created is dropped
                    // without any removal hook.
                    if (currentSize >= maxSize) return null;
            } while (!currentPoolSize.compareAndSet(currentSize, currentSize +1));
            }

            putToActivePool(null, instance);
            return instance;
        } finally {
            activePoolLock.unlock();
        }
    }

    protected void putToActivePool(String key, E instance) {
        activePool.put(instance, PRESENT);
    }

    /**
     * Returns an instance to the pool.
     * 
     * @param obj the returned instance
     * @exception IllegalStateException         not initilalized
     */
    @Override
    public void putback(E obj) throws IllegalStateException {
        putback(obj, false);
    }

    @Override
    public void putback(E obj, boolean isToBeRemoved) throws IllegalStateException {
        putback (null, obj, isToBeRemoved);
    }

    protected void putback(String key, E obj, boolean isToBeRemoved) throws IllegalStateException {
        if (!initialized)
            throw new IllegalStateException("Not initialized");

        if (obj == null) throw new NullPointerException("The returned object is null.");

        // A maximum size of 0 means that instances are not pooled.
        if (maxSize == 0) {
            remove(obj);
            return;
        }

        activePoolLock.lock();
        try {

            // Only instances that this pool handed out are accepted. An unknown or duplicate
            // putback is ignored silently.
            if (removeFromActivePool(null, obj) == PRESENT)
            {
                currentPoolSize.decrementAndGet();

                // A caller-requested removal only uncounts the instance. No removal hook runs for
                // it.
                if (isToBeRemoved) return;
            } else {
                return;
            }

        } finally {
            activePoolLock.unlock();

        }


	    idlePoolLock.lock();
	    try {
		    // The instance is kept idle only while the pool is not cleared, there is room under
		    // maxSpare, and the total is below maxSize. Otherwise it falls through and is removed
		    // through the handler hooks.
		    if (!cleared && available() < maxSpare) {
			    while (true) {
				    int currentSize = currentPoolSize.get();
				    if (currentSize >= maxSize)
					    break;
				    if (currentPoolSize.compareAndSet(currentSize, currentSize + 1)) {
					    // There is room in the pool, so the instance is kept as idle
					    idlePool.add(obj);
					    return;
				    }
			    }
		    }
	    } finally {
		    idlePoolLock.unlock();
	    }

        // This point is reached only when the instance was not re-pooled. The hooks run outside
        // both locks.
        removeObject(obj);
    }

	private void removeObject(E obj) {
        Object userData = beforeRemoveInstances();
        remove(obj);
        afterRemoveInstances(userData);
    }

    protected Object removeFromActivePool(String key, E instance) {
        return activePool.remove(instance);
    }

    /**
     * Chcek that the number of idle instances is not equal to spare and resize the instance pool. 
     * 
     * @exception InstanceCreateException   fails to create a new instance
     * @exception IllegalStateException         not initalized
     */
    @Override
    public void shrink() throws InstanceCreateException, IllegalStateException {
        if (!initialized)
	        throw new IllegalStateException("Not initialized");

        if (maxSize == 0) return;

        long currentTime = System.currentTimeMillis();

        // Resizing cannot be done before resizing period comes.
        if ((currentTime - lastResizingTime) < resizingPeriod) return;

        lastResizingTime = currentTime;
	    idlePoolLock.lock();
	    try {

		    if (available() > spare) {
			    Object userData = beforeRemoveInstances();
			    // Surplus idle instances beyond spare are removed in FIFO order. The before/after
			    // hooks bracket the whole batch once.
			    while (available() > spare) {
				    E instance = idlePool.remove(0);
				    currentPoolSize.decrementAndGet();
				    remove(instance);
			    }
			    afterRemoveInstances(userData);

		    } else if (available() < spare) {
			    while (available() < spare) {
				    // Refilling to spare reserves a slot below maxSize before creating.
				    // A create failure propagates with the lock released.
				    int currentSize = currentPoolSize.get();
				    if (currentSize >= maxSize) break;
				    if (!currentPoolSize.compareAndSet(currentSize, currentSize + 1)) continue;
				    E instance;
				    try {
					    instance = create();
				    } catch (InstanceCreateException e) {
					    currentPoolSize.decrementAndGet();
					    throw e;
				    }
				    idlePool.add(instance);
			    }

		    }
	    } finally {
			idlePoolLock.unlock();
	    }
    }

    protected Object beforeRemoveInstances() {
        if (handler != null) {
	        try {
		        // Handler failures in the removal hooks are swallowed, so a removal always
		        // completes.
		        return handler.beforeRemoveInstances();
	        } catch (Throwable ex) {}
        }
        return null;
    }

	protected void remove(E obj) {
        if (handler != null) {
	        try {
		        handler.beforeRemoveInstance(obj);
	        } catch (Throwable ex) {}
        }
    }

    protected void afterRemoveInstances(Object userData) {
        if (handler != null) {
	        try {
		        handler.afterRemoveInstances(userData);
	        } catch (Throwable ex) {}
        }
    }

	/**
     * Clears all objects in the pool.
     * 
     * @param force whether the active instances are removed as well
     */
	@Override
	public void clear(boolean force) {
        if (maxSize == 0)
	        return;

        // The flag is set before locking, so fetches and putbacks stop pooling even if the early
        // return below is taken.
        cleared = true;

	    idlePoolLock.lock();
	    try {
            if (!force && idlePool.size() == 0) return;

		    activePoolLock.lock();
		    try {
			    if (force) {
				    // idlePool and activePool both are empty, return
				    if (idlePool.size() == 0 && activePool.size() == 0)
					    return;
			    }
			    Object userData = beforeRemoveInstances();
			    for (E element : idlePool) {
				    remove(element);
			    }
			    idlePool.clear();

			    if (force) {
				    // Hooks run for active instances without removing them from callers. Their
				    // later putback finds no activePool entry and is ignored.
				    clearInstancesFromActivePool();
                    activePool.clear();
			    }
			    // Without force, active instances stay in activePool but are no longer counted.
			    // From here on, size() reflects only instances added later.
			    currentPoolSize.set(0);
			    afterRemoveInstances(userData);
		    } finally {
			    activePoolLock.unlock();
		    }
	    } finally {
	    	idlePoolLock.unlock();
	    }
    }

	/**
	 * Remove instances from activePool, there is no need to take lock before the method calling
	 */
    protected void clearInstancesFromActivePool() {
	    for (Object element : activePool.keySet()) {
		    remove((E)element);
	    }
	}

    /**
     * Returns the type of the object stored in the pool.
     *
     * @return the type of the object stored in the pool.
     */
    @Override
    public Class<E> getType() {
        return type;
    }

    /**
     * Returns the number of the instances that are initialzed in the initialize method.
     * 
     * @return the number of the instances that are initialized in the initialize method.
     */
    @Override
    public int getInitSize() {
        return initSize;
    }

    /**
     * Return the number of the instances that are always maintained as free instances.
     * 
     * @return returns the number of the instances that are always maintained as free instances.
     */
    @Override
    public int getSpare() {
        return spare;
    }

    /**
     * Return the maximum number of the free instances that the instance pool maintains.
     * 
     * @return returns the maximum number of the free instances that the instance pool maintains.
     */
    @Override
    public int getMaxSpare() {
        return maxSpare;
    }

    /**
     * Return the maximum number of the instances that the instance pool can have.
     * 
     * @return returns the maximum number of the instances that the instance pool can have
     */
    @Override
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Return the number of the instances in the instance pool. The result is meant to be the number of available + active.
     * 
     * @return the number of the instances in the instance pool
     */
    @Override
    public int size() {
        return currentPoolSize.get();
    }

    /**
     * Return the number of the free instances in the instance pool.
     * 
     * @return returns the number of the free instances in the instance pool
     */
    @Override
    public int available() {
	    idlePoolLock.lock();
	    try {
            return idlePool.size();
        } finally {
		    idlePoolLock.unlock();
        }
    }

    /**
     * Returns the number of active instances.
     * @return the number of active instances, which currently exist in the instance pool
     */
    @Override
    public int actives() {
	    activePoolLock.lock();
	    try {
		    return activePool.size();
	    } finally {
		    activePoolLock.unlock();
	    }
    }

    /**
     * Returns the handler assoicated with the pool.
     *
     * @return the handler assoicated with the pool
     */
    @Override
    public InstancePoolHandler<E> getHandler() {
        return handler;
    }

}
