package jeus.util.pool;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jeus.util.RejectedExecutionHandler;
import jeus.util.logging.JeusLogger;

/**
 * A named pool of the server. Every command runs as a WorkWrapper, which tells the work's listener
 * of its steps and lets its WorkItem wait for it or cancel it. A pool may check for stuck threads:
 * threads that run one work longer than the stuck thread time.
 */
public class ManagedThreadPoolImpl extends ThreadPoolExecutor implements ManagedThreadPool {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.threadpool");

	private final String name;
	private volatile Warning warning;
	private volatile ScheduledFuture<?> stuckThreadChecker;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ManagedThreadPoolImpl(String poolName, String parentPoolName, int minPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		// only WorkWrappers are queued, so the queue of Works serves as a queue of Runnables
		super(minPoolSize, Math.max(maxPoolSize, Math.max(minPoolSize, 1)), keepAliveTime, unit, (BlockingQueue) workQueue, threadFactory, handler);
		this.name = poolName;
		if (workQueue instanceof WorkQueue)
			((WorkQueue) workQueue).setPool(this);
	}

	public ManagedThreadPoolImpl(String poolName, String parentPoolName, int minPoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Work> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, long maxStuckThreadTime,
			StuckThreadHandlingActionType stuckThreadHandlingAction, long stuckThreadCheckPeriod) {
		this(poolName, parentPoolName, minPoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
		startStuckThreadChecker(maxStuckThreadTime, stuckThreadHandlingAction, stuckThreadCheckPeriod);
	}

	public String getName() {
		return name;
	}

	public boolean isSystemThreadPool() {
		return ManagedThreadPoolFactory.SYSTEM_THREAD_POOL_NAME.equals(name);
	}

	void setWarning(Warning warning) {
		this.warning = warning;
	}

	public WorkItem schedule(Work work) {
		return schedule(work, null);
	}

	public WorkItem schedule(Work work, WorkListener workListener) {
		WorkWrapper workWrapper = new WorkWrapper(work, workListener);
		callSuperExecute(workWrapper);
		return workWrapper;
	}

	@Override
	public void execute(Runnable command) {
		if (command instanceof WorkWrapper)
			callSuperExecute(command);
		else
			schedule(command instanceof Work ? (Work) command : new RunnableWork(command));
	}

	/**
	 * Starts (again) the periodic check for stuck threads; a time or period of 0 or less stops it.
	 */
	public synchronized void startStuckThreadChecker(final long maxStuckThreadTime, final StuckThreadHandlingActionType action, long checkPeriod) {
		if (stuckThreadChecker != null) {
			stuckThreadChecker.cancel(false);
			stuckThreadChecker = null;
		}
		if (maxStuckThreadTime <= 0 || checkPeriod <= 0 || action == null)
			return;
		stuckThreadChecker = ScheduledExecutor.getInstance().scheduleWithFixedDelay(new Runnable() {
			public void run() {
				checkStuckThreads(maxStuckThreadTime, action);
			}
		}, checkPeriod, checkPeriod);
	}

	private void checkStuckThreads(long maxStuckThreadTime, StuckThreadHandlingActionType action) {
		if (isShutdown()) {
			startStuckThreadChecker(0, null, 0);
			return;
		}
		for (Map.Entry<Thread, Long> entry : getRunningSince(maxStuckThreadTime).entrySet()) {
			Thread t = entry.getKey();
			Runnable command = getRunningCommand(t);
			if (command instanceof WorkWrapper) {
				WorkWrapper work = (WorkWrapper) command;
				if (work.stuckHandled)
					continue;
				work.stuckHandled = true;
			}
			long elapsed = System.currentTimeMillis() - entry.getValue();
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "[" + name + "] thread " + t.getName() + " has run " + (command == null ? "" : nameOf(command) + " ")
						+ "for " + elapsed + " ms; action: " + action);
			switch (action) {
			case ACTION_WARNING:
				Warning w = warning;
				if (w != null) {
					try {
						w.warn(new ThreadInfo(t.getId(), t.getName(), t.getState().toString(), command == null ? null : nameOf(command), elapsed,
								t.getStackTrace()));
					} catch (Throwable th) {
						logger.log(Level.WARNING, "the stuck thread warning failed", th);
					}
				}
				break;
			case ACTION_INTERRUPT:
				t.interrupt();
				break;
			case ACTION_IGNORE_AND_REPLACE:
				// the stuck thread no longer counts: one more thread may run in its place
				setMaximumPoolSize(getMaximumPoolSize() + 1);
				if (command instanceof WorkWrapper)
					((WorkWrapper) command).replaced = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		if (r instanceof WorkWrapper && ((WorkWrapper) r).replaced) {
			// the thread that was given up on is back: the pool returns to its size
			int max = getMaximumPoolSize();
			if (max > Math.max(getCorePoolSize(), 1))
				setMaximumPoolSize(max - 1);
		}
		super.afterExecute(r, t);
	}

	@Override
	public void shutdown() {
		startStuckThreadChecker(0, null, 0);
		super.shutdown();
	}

	@Override
	public java.util.List<Runnable> shutdownNow() {
		startStuckThreadChecker(0, null, 0);
		return super.shutdownNow();
	}

	@Override
	protected String nameOf(Runnable command) {
		if (command instanceof WorkWrapper)
			return ((WorkWrapper) command).getName();
		return super.nameOf(command);
	}

	@Override
	public String toString() {
		return "ManagedThreadPool[" + name + "]";
	}

	/**
	 * A plain command run as a Work.
	 */
	private static class RunnableWork implements Work {
		private final Runnable command;

		RunnableWork(Runnable command) {
			this.command = command;
		}

		public void run() {
			command.run();
		}

		public String getName() {
			return command.toString();
		}

		public void release() {
			if (command instanceof java.util.concurrent.Future)
				((java.util.concurrent.Future<?>) command).cancel(true);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof RunnableWork && ((RunnableWork) o).command.equals(command);
		}

		@Override
		public int hashCode() {
			return command.hashCode();
		}
	}

	/**
	 * A scheduled work as the pool runs it: tells the listener, keeps the outcome for getResult.
	 */
	public class WorkWrapper implements Work, WorkItem {
		protected final Work actualWork;
		private final WorkListener workListener;
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile WorkException exception;
		private volatile boolean started;
		private volatile boolean cancelled;
		volatile boolean stuckHandled;
		volatile boolean replaced;

		public WorkWrapper(Work actualWork, WorkListener workListener) {
			this.actualWork = actualWork;
			this.workListener = workListener;
			if (workListener != null)
				workListener.workAccepted(new WorkEvent(WorkEvent.WORK_ACCEPTED, actualWork, null));
		}

		public void run() {
			if (cancelled) {
				finish(new WorkException("cancelled: " + getName()), WorkEvent.WORK_REJECTED);
				return;
			}
			started = true;
			WorkException failure = null;
			try {
				if (workListener != null)
					workListener.workStarted(new WorkEvent(WorkEvent.WORK_STARTED, actualWork, null));
				actualWork.run();
			} catch (WrappedWorkException e) {
				failure = new WorkException(e.getCause());
			} catch (Throwable t) {
				failure = new WorkException(t);
			} finally {
				finish(failure, WorkEvent.WORK_COMPLETED);
			}
		}

		private void finish(WorkException failure, int type) {
			exception = failure;
			try {
				if (workListener != null) {
					if (type == WorkEvent.WORK_REJECTED)
						workListener.workRejected(new WorkEvent(type, actualWork, failure));
					else
						workListener.workCompleted(new WorkEvent(type, actualWork, failure));
				}
			} finally {
				done.countDown();
			}
		}

		public String getName() {
			return actualWork.getName();
		}

		public void release() {
			actualWork.release();
		}

		public void cancel() {
			cancelled = true;
			// by identity: another wrapper of the same work equals this one
			if (getQueue().removeIf(queued -> queued == this)) {
				finish(new WorkException("cancelled: " + getName()), WorkEvent.WORK_REJECTED);
			} else if (started) {
				actualWork.release();
			}
		}

		public void getResult() throws WorkException {
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new WorkException("interrupted while waiting for " + getName(), e);
			}
			if (exception != null)
				throw exception;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object)
				return true;
			if (object instanceof WorkWrapper)
				return actualWork == ((WorkWrapper) object).actualWork || actualWork.equals(((WorkWrapper) object).actualWork);
			return false;
		}

		@Override
		public int hashCode() {
			return actualWork.hashCode();
		}
	}
}
