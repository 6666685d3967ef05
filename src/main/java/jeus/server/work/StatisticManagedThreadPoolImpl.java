/*
 * A thread pool that measures how long each work item waits before running and how long it runs,
 * and publishes both figures through an MBean. schedule wraps every Work in a
 * StatisticWorkWrapper. wrapCommandBeforeExecution stamps the wrapper, beforeExecute records the
 * wait and start time, and afterExecute records the run time, each feeding one shared
 * TimeStatisticHolder. Threads that are StatisticThread instances also get their own timestamps.
 * The MBean is created in the constructor and destroyed on shutdown, except for system pools,
 * which ignore both shutdown calls.
 */
package jeus.server.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.server.service.ThreadPoolManagementService;
import jeus.util.RejectedExecutionHandler;
import jeus.util.StatisticThreadPoolThreadFactory.StatisticThread;
import jeus.util.pool.ManagedThreadPoolImpl;
import jeus.util.pool.StuckThreadHandlingActionType;
import jeus.util.pool.Work;
import jeus.util.pool.WorkItem;
import jeus.util.pool.WorkListener;

public class StatisticManagedThreadPoolImpl extends ManagedThreadPoolImpl {

	/**
	 * Shared by all work items of this pool; the inner wrapper class writes to them directly.
	 */
	private final TimeStatisticHolder runningTime;
	private final TimeStatisticHolder waitingTime;

	/**
	 * Set from outside through setThreadPoolMBean; while it is null, shutdown has no MBean to
	 * destroy.
	 */
	private J2EEManagedObject mbean;
	private String debugName;

	public StatisticManagedThreadPoolImpl(String poolName,
										  String parentPoolName,
										  int minPoolSize,
										  int maximumPoolSize,
										  long keepAliveTime,
										  TimeUnit unit,
										  BlockingQueue<Work> workQueue,
										  ThreadFactory threadFactory,
										  RejectedExecutionHandler handler) {

		super(poolName, parentPoolName, minPoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
		// Both holders are built before makeStatList and the MBean registration, which read them;
		// the registration receives this pool before the constructor has returned.
		runningTime = new TimeStatisticHolder("ThreadExecutionTime", "millisecond", "work execution time by thread");
		waitingTime = new TimeStatisticHolder("QueueWaitingTime", "millisecond", "queue waiting time");
		prepareDebugName();
		ThreadPoolManagementService.createThreadPoolMBean(this, makeStatList());
	}

	public StatisticManagedThreadPoolImpl(
			String poolName,
			String parentPoolName,
			int minPoolSize,
			int maxPoolSize,
			long keepAliveTime,
			TimeUnit unit,
			BlockingQueue<Work> workQueue,
			ThreadFactory threadFactory,
			RejectedExecutionHandler handler,
			long maxStuckThreadTime,
			StuckThreadHandlingActionType stuckThreadHandlingAction,
			long stuckThreadCheckPeriod) {
		super(poolName, parentPoolName, minPoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, maxStuckThreadTime, stuckThreadHandlingAction, stuckThreadCheckPeriod);
		runningTime = new TimeStatisticHolder("ThreadExecutionTime", "millisecond", "work execution time by thread");
		waitingTime = new TimeStatisticHolder("QueueWaitingTime", "millisecond", "queue waiting time");
		prepareDebugName();
		ThreadPoolManagementService.createThreadPoolMBean(this, makeStatList());
	}

	private void prepareDebugName() {
		// For a pool named p1 the debug name becomes StatisticManagedThreadPool[p1], which
		// toString returns.
		wrapperDebugName("[" + getName() + "]");
	}

	private void wrapperDebugName(final String methodName) {
		this.debugName = "StatisticManagedThreadPool" + methodName;
	}

	private Map<String, TimeStatisticHolder> makeStatList() {
		// Keyed by each holder's own name, so the MBean sees the two statistics under the names
		// given at construction.
		Map<String, TimeStatisticHolder> statsMap = new HashMap<String, TimeStatisticHolder>();
		statsMap.put(runningTime.getName(), runningTime);
		statsMap.put(waitingTime.getName(), waitingTime);
		return statsMap;
	}

	public void setThreadPoolMBean(J2EEManagedObject mbean) {
		this.mbean = mbean;
	}

	@Override
	public WorkItem schedule(final Work work, final WorkListener workListener) {
		// The returned WorkItem is the wrapper itself, the same object whose timestamps the hooks
		// below set.
		final StatisticWorkWrapper workWrapper = new StatisticWorkWrapper(work, workListener);
		callSuperExecute(workWrapper);
		return workWrapper;
	}

	@Override
	protected Runnable wrapCommandBeforeExecution(Runnable command) {
		// Every command reaching here must be a StatisticWorkWrapper; with assertions disabled,
		// any other Runnable fails at the cast with a ClassCastException.
		assert (command instanceof StatisticWorkWrapper);
		StatisticWorkWrapper statWork = (StatisticWorkWrapper) command;
		// This time starts the wait: beforeRunningTask later subtracts it from the start time.
		statWork.beforeExecution(System.currentTimeMillis());
		return super.wrapCommandBeforeExecution(statWork);
	}

	@Override
	protected void beforeGettingTask(Thread t) {
		if (t instanceof StatisticThread) {
			StatisticThread statisticThread = (StatisticThread) t;
			// Thread times are cleared before the new wait for a task is stamped, so figures from
			// the previous task do not carry over.
			statisticThread.resetTime();
			statisticThread.beforeGettingTask(System.currentTimeMillis());
		}
		super.beforeGettingTask(t);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// One timestamp serves both the work and the thread, so their start times agree. For work
		// stamped at 1000 and started at 1040, 40 ms is added to the queue waiting statistic.
		long currentTime = System.currentTimeMillis();
		if (r instanceof StatisticWorkWrapper) {
			((StatisticWorkWrapper) r).beforeRunningTask(currentTime);
		}
		if (t instanceof StatisticThread)
			((StatisticThread) t).beforeRunningTask(currentTime);
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// Run time is end minus start: a task started at 1040 and finished at 1100 adds 60 ms to
		// the execution time statistic. This happens regardless of the Throwable argument.
		if (r instanceof StatisticWorkWrapper) {
			((StatisticWorkWrapper) r).afterRunningTask(System.currentTimeMillis());
		}
		super.afterExecute(r, t);
	}

	@Override
	public boolean remove(Runnable task) {
		// A null task removes nothing and is reported as not removed.
		if (task == null)
			return false;

		// Tasks that are already wrapped are passed on as they are.
		if (task instanceof Work && !(task instanceof WorkWrapper)) {
			// A plain work is wrapped so it equals the queued StatisticWorkWrapper around it.
			task = new StatisticWorkWrapper((Work) task);
		}

		return super.remove(task);
	}


	@Override
	public List<Runnable> shutdownNow() {
		// System pools are never shut down here: an empty list is returned and the MBean is left
		// in place.
		if (isSystemThreadPool()) {
			return new ArrayList<Runnable>();
		}

		if (mbean != null) {
			// Failures while destroying the MBean are swallowed so the pool still shuts down.
			try {
				mbean.destroyMBean();
			} catch (Throwable t) {
				//ignore it.
			}
		}
		return super.shutdownNow();
	}

	@Override
	public void shutdown() {
		// Same rule as shutdownNow: a system pool keeps running and keeps its MBean.
		if (isSystemThreadPool()) {
			return;
		}

		if (mbean != null) {
			try {
				mbean.destroyMBean();
			} catch (Throwable t) {
				//ignore it.
			}
		}
		super.shutdown();
	}

	@Override
	public String toString() {
		return debugName;
	}

	/**
	 * Being an inner class, it writes straight into the enclosing pool's runningTime and
	 * waitingTime.
	 */
	class StatisticWorkWrapper extends ManagedThreadPoolImpl.WorkWrapper {
		private long beforeExecutionTime;
		private long startTime;
		private long endTime;

		public StatisticWorkWrapper(Work actualWork) {
			// Used by remove to build a lookup key; no listener is needed for equality.
			this(actualWork, null);
		}

		public StatisticWorkWrapper(Work actualWork, WorkListener workListener) {
			super(actualWork, workListener);
			// actualWork must be non-null because equals and hashCode call methods on it.
			assert (actualWork != null);
		}

		public void beforeExecution(long currentTime) {
			this.beforeExecutionTime = currentTime;
		}

		public void beforeRunningTask(long currentTime) {
			this.startTime = currentTime;
			waitingTime.addData(this.startTime - this.beforeExecutionTime);
		}

		public void afterRunningTask(long currentTime) {
			this.endTime = currentTime;
			long total = this.endTime - this.startTime;
			runningTime.addData(total);
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}


		/**
		 * Two wrappers are equal when they wrap the same work or equal works, whatever their
		 * listeners and timestamps. hashCode uses the same work, which keeps the two consistent.
		 */
		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}

			if (object instanceof StatisticWorkWrapper) {
				StatisticWorkWrapper other = (StatisticWorkWrapper) object;
				return (this.actualWork == other.actualWork) || this.actualWork.equals(other.actualWork);
			}

			return false;
		}

		@Override
		public int hashCode() {
			return actualWork.hashCode();
		}
	}
}
