/*
 * Plugs statistics into the generic thread pool factory by overriding its hooks. Threads come from
 * StatisticThreadPoolThreadFactory, and every pool it creates is a StatisticManagedThreadPoolImpl.
 * The two fit together because the pool's timing hooks act only on threads that are
 * StatisticThread instances. Each pool built here registers its management MBean in its own
 * constructor, so creating a pool through this factory also exposes its statistics.
 */
package jeus.server.work;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jeus.util.RejectedExecutionHandler;
import jeus.util.StatisticThreadPoolThreadFactory;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ManagedThreadPoolImpl;
import jeus.util.pool.StuckThreadHandlingActionType;
import jeus.util.pool.Work;

public class StatisticManagedThreadPoolFactory extends ManagedThreadPoolFactory {
	@Override
	protected ThreadFactory getThreadFactory(String poolName, boolean isDaemon) {
		// StatisticManagedThreadPoolImpl.beforeGettingTask and beforeExecute check for the thread
		// type made here; threads from another factory would skip per-thread timing.
		return new StatisticThreadPoolThreadFactory(poolName, isDaemon);
	}

	@Override
	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName,
															 String parentName,
															 int minPoolSize,
															 int maxPoolSize,
															 long keepAliveTime,
															 TimeUnit milliseconds,
															 BlockingQueue<Work> workQueue,
															 ThreadFactory threadFactory,
															 RejectedExecutionHandler rejectedExecutionHandler) {
		return new StatisticManagedThreadPoolImpl(poolName, parentName, minPoolSize, maxPoolSize, keepAliveTime, milliseconds, workQueue, threadFactory, rejectedExecutionHandler);
	}

	@Override
	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName,
															 int minPoolSize,
															 int maxPoolSize,
															 long keepAliveTime,
															 TimeUnit milliseconds,
															 BlockingQueue<Work> workQueue,
															 ThreadFactory threadFactory,
															 RejectedExecutionHandler rejectedExecutionHandler) {
		// This overload has no parent pool, so null is passed as the parent name.
		return new StatisticManagedThreadPoolImpl(poolName, null, minPoolSize, maxPoolSize, keepAliveTime, milliseconds, workQueue, threadFactory, rejectedExecutionHandler);
	}

	@Override
	protected ManagedThreadPoolImpl createThreadPoolInternal(String poolName, int minPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit milliseconds, BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler, long maxStuckThreadTime, StuckThreadHandlingActionType stuckThreadHandlingAction, long stuckThreadCheckPeriod) {
		// Stuck-thread settings go to the twelve-argument constructor; this overload likewise has
		// no parent pool and passes null.
		return new StatisticManagedThreadPoolImpl(poolName, null, minPoolSize, maxPoolSize, keepAliveTime, milliseconds, workQueue, threadFactory, rejectedExecutionHandler,maxStuckThreadTime,stuckThreadHandlingAction,stuckThreadCheckPeriod);
	}
}
