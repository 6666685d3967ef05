package jeus.util.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.RejectedExecutionHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusThreadPoolProperties;

/**
 * Makes and keeps the named thread pools of the process: the system thread pool that most
 * services share, the pools of reserved threads taken from it, and the pools of their own. A
 * server sets a factory of its own kind with setDelegatedFactory (one that keeps statistics).
 */
public class ManagedThreadPoolFactory {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.threadpool");

	public static final String SYSTEM_THREAD_POOL_NAME = "threadpool.System";

	/**
	 * The system thread pool's sizes when the process made no configured one.
	 */
	private static final int DEFAULT_MAX = 100;
	private static final long DEFAULT_KEEP_ALIVE_TIME = 60000L;

	/**
	 * Read once per creation into a local, so a pool and its thread factory come from one factory;
	 * a delegated factory set later changes only pools made after it.
	 */
	private static volatile ManagedThreadPoolFactory factory = new ManagedThreadPoolFactory();

	/**
	 * One entry per name: a pool made again under a name replaces the older one here.
	 */
	private static final Map<String, ManagedThreadPoolImpl> pools = new ConcurrentHashMap<String, ManagedThreadPoolImpl>();

	/**
	 * Set by register whenever a pool named SYSTEM_THREAD_POOL_NAME is registered, including one
	 * made through createManagedThreadPool.
	 */
	private static volatile ManagedThreadPoolImpl systemThreadPool;

	public static void setDelegatedFactory(ManagedThreadPoolFactory delegatedFactory) {
		factory = delegatedFactory;
	}

	/**
	 * The system thread pool; made with the default sizes when none is made yet.
	 */
	public static ManagedThreadPool getSystemThreadPool() {
		// One volatile read on the fast path; the lock serves only the first calls, and the second
		// check keeps two callers from each making a pool.
		ManagedThreadPoolImpl pool = systemThreadPool;
		if (pool == null) {
			synchronized (ManagedThreadPoolFactory.class) {
				if (systemThreadPool == null)
					createManagedThreadPool(SYSTEM_THREAD_POOL_NAME, 0, DEFAULT_MAX, DEFAULT_KEEP_ALIVE_TIME, JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE,
							true);
				pool = systemThreadPool;
			}
		}
		return pool;
	}

	public static ManagedThreadPool createManagedThreadPool(String poolName) {
		return createManagedThreadPool(poolName, 0, DEFAULT_MAX, DEFAULT_KEEP_ALIVE_TIME);
	}

	public static ManagedThreadPool createManagedThreadPool(String poolName, int maxPoolSize) {
		return createManagedThreadPool(poolName, 0, maxPoolSize, DEFAULT_KEEP_ALIVE_TIME);
	}

	public static ManagedThreadPool createManagedThreadPool(String poolName, int minPoolSize, int maxPoolSize) {
		return createManagedThreadPool(poolName, minPoolSize, maxPoolSize, DEFAULT_KEEP_ALIVE_TIME);
	}

	public static ManagedThreadPool createManagedThreadPool(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime) {
		return createManagedThreadPool(poolName, minPoolSize, maxPoolSize, keepAliveTime, JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);
	}

	/**
	 * @param queueSize how many works may wait; 0 or less for no limit
	 * @param isDaemon  the pool's threads are daemon threads
	 */
	public static ManagedThreadPool createManagedThreadPool(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime, int queueSize,
			boolean isDaemon) {
		ManagedThreadPoolFactory f = factory;
		ManagedThreadPoolImpl pool = f.createThreadPoolInternal(poolName, minPoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
				newQueue(queueSize), f.getThreadFactory(poolName, isDaemon), REJECTED);
		return register(pool);
	}

	/**
	 * As above, with the check for stuck threads and the Warning that their action may call.
	 */
	public static ManagedThreadPool createManagedThreadPool(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime, int queueSize,
			boolean isDaemon, long maxStuckThreadTime, StuckThreadHandlingActionType stuckThreadHandlingAction, long stuckThreadCheckPeriod,
			Warning warning) {
		ManagedThreadPoolFactory f = factory;
		ManagedThreadPoolImpl pool = f.createThreadPoolInternal(poolName, minPoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
				newQueue(queueSize), f.getThreadFactory(poolName, isDaemon), REJECTED, maxStuckThreadTime, stuckThreadHandlingAction,
				stuckThreadCheckPeriod);
		// The stuck thread checker is already started by now; a check running before this line
		// finds no Warning and only logs.
		pool.setWarning(warning);
		return register(pool);
	}

	/**
	 * The pool of a service by its thread pooling configuration: reserved threads taken from the
	 * system thread pool when it is shared, else a pool of its own.
	 */
	public static ManagedThreadPool createServiceThreadPool(String poolName, ThreadPoolingDescriptor descriptor) {
		// No configuration: the service shares the system thread pool itself.
		if (descriptor == null)
			return getSystemThreadPool();
		if (descriptor.isShared()) {
			// Shared with no reserved threads: the system thread pool itself, not a pool of its
			// own.
			if (descriptor.getReservedThreadNum() <= 0)
				return getSystemThreadPool();
			return getReservedThreadPool(poolName, descriptor.getReservedThreadNum());
		}
		// A pool of its own with the configured stuck thread check; with no Warning,
		// ACTION_WARNING only logs.
		return createManagedThreadPool(poolName, descriptor.getMinSize(), descriptor.getMaxSize(), descriptor.getKeepAliveTime(),
				descriptor.getQueueSize(), true, descriptor.getMaxStuckThreadTime(), descriptor.getStuckActionType(),
				descriptor.getStuckThreadCheckPeriod(), null);
	}

	/**
	 * A pool of the given number of threads reserved for one service; the system thread pool's
	 * maximum leaves them out.
	 */
	public static ManagedThreadPool getReservedThreadPool(String poolName, int reservedThreadNum) {
		// A live pool of that name is returned as it is, whatever its size; a shut down one is
		// made again.
		ManagedThreadPoolImpl pool = pools.get(poolName);
		if (pool != null && !pool.isShutdown())
			return pool;
		ManagedThreadPoolFactory f = factory;
		// Core and maximum are both reservedThreadNum: 5 reserved gives a fixed pool of 5 daemon
		// threads.
		pool = f.createThreadPoolInternal(poolName, SYSTEM_THREAD_POOL_NAME, reservedThreadNum, reservedThreadNum, DEFAULT_KEEP_ALIVE_TIME,
				TimeUnit.MILLISECONDS, newQueue(JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE), f.getThreadFactory(poolName, true), REJECTED);
		return register(pool);
	}

	/**
	 * Shuts the pool down, waits up to the timeout (milliseconds) for its works to end and then
	 * interrupts what still runs. The system thread pool stays.
	 */
	public static void destroyJeusThreadPool(ManagedThreadPool pool, long timeout) {
		// Compared by identity: the system thread pool is never destroyed here.
		if (pool == null || pool == systemThreadPool)
			return;
		// Removes the entry only while it still maps to this pool, so a newer pool made under the
		// same name stays registered.
		pools.remove(pool.getName(), pool);
		pool.shutdown();
		try {
			// A timeout of 0 or less waits not at all: running works are interrupted at once.
			if (timeout > 0)
				pool.awaitTermination(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupted wait keeps the thread's interrupt flag and still goes on to
			// shutdownNow.
			Thread.currentThread().interrupt();
		}
		pool.shutdownNow();
	}

	public static List<ThreadPoolInfo> getAllThreadPoolInfo(boolean getStackTrace) {
		List<ThreadPoolInfo> list = new ArrayList<ThreadPoolInfo>();
		for (ManagedThreadPoolImpl pool : pools.values()) {
			// Pools shut down outside destroyJeusThreadPool stay in the map and are skipped here.
			if (pool.isShutdown())
				continue;
			list.add(new ThreadPoolInfo(pool.getName(), pool.getCorePoolSize(), pool.getMaximumPoolSize(), pool.getPoolSize(), pool.getActiveCount(),
					pool.getQueue().size(), pool.getThreadInfoList(getStackTrace)));
		}
		return list;
	}

	private static ManagedThreadPool register(ManagedThreadPoolImpl pool) {
		if (SYSTEM_THREAD_POOL_NAME.equals(pool.getName()))
			systemThreadPool = pool;
		// The replaced pool is not shut down here; it keeps its threads and works.
		ManagedThreadPoolImpl old = pools.put(pool.getName(), pool);
		if (old != null && old != pool && old != systemThreadPool && logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "thread pool " + pool.getName() + " was made again");
		return pool;
	}

	private static BlockingQueue<Work> newQueue(int queueSize) {
		return new WorkQueue(queueSize);
	}

	/**
	 * A command that found all the threads busy waits in the queue; a pool with a full queue (or
	 * shut down) refuses it.
	 */
	private static final RejectedExecutionHandler REJECTED = new RejectedExecutionHandler() {
		public void rejectedExecution(Runnable r, java.util.concurrent.ThreadPoolExecutor executor) {
			Object queue = executor.getQueue();
			// Only a running pool forces a Work onto a WorkQueue; commands of a
			// ManagedThreadPoolImpl arrive as WorkWrappers, which are Works. Anything else, or a
			// refused force, throws.
			if (!executor.isShutdown() && queue instanceof WorkQueue && r instanceof Work && ((WorkQueue) queue).force((Work) r))
				return;
			String name = executor instanceof ManagedThreadPool ? ((ManagedThreadPool) executor).getName() : executor.toString();
			throw new RejectedExecutionException("thread pool " + name + " is full or shut down");
		}
	};

	/**
	 * A delegated factory overrides these to make threads and pools of its own kind.
	 */
	protected ThreadFactory getThreadFactory(String poolName, boolean isDaemon) {
		return new ThreadPoolThreadFactory(poolName, isDaemon);
	}

	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName, String parentName, int minPoolSize, int maxPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
		return new ManagedThreadPoolImpl(poolName, parentName, minPoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory,
				rejectedExecutionHandler);
	}

	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
		return createThreadPoolInternal(poolName, null, minPoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory,
				rejectedExecutionHandler);
	}

	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler, long maxStuckThreadTime,
			StuckThreadHandlingActionType stuckThreadHandlingAction, long stuckThreadCheckPeriod) {
		return new ManagedThreadPoolImpl(poolName, null, minPoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory,
				rejectedExecutionHandler, maxStuckThreadTime, stuckThreadHandlingAction, stuckThreadCheckPeriod);
	}
}
