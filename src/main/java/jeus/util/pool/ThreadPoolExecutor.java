package jeus.util.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool executor of the server: the JDK's, which also knows its worker threads and
 * what each of them runs, so that they can be listed, traced and interrupted. Subclasses get two
 * more hooks: wrapCommandBeforeExecution, on the caller's thread when a command is handed in, and
 * beforeGettingTask, on a worker before it takes its next command.
 */
public class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {
	/**
	 * Worker threads, with the command each one runs and since when.
	 */
	private final Map<Thread, Running> workers = new ConcurrentHashMap<Thread, Running>();

	private static final class Running {
		volatile Runnable command;
		volatile long since;
	}

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		// Replaces the given factory with a tracking one before any worker exists, so every worker
		// is known.
		setThreadFactory(new TrackingThreadFactory(threadFactory));
	}

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
		setThreadFactory(new TrackingThreadFactory(threadFactory));
	}

	/**
	 * Notes every thread the factory makes as a worker of this pool, until it ends.
	 */
	private class TrackingThreadFactory implements ThreadFactory {
		private final ThreadFactory factory;

		TrackingThreadFactory(ThreadFactory factory) {
			this.factory = factory;
		}

		public Thread newThread(final Runnable r) {
			// The wrapper needs its own Thread, known only once newThread returns.
			final Thread[] self = new Thread[1];
			Thread t = factory.newThread(new Runnable() {
				public void run() {
					try {
						// Runs once before the first command; afterExecute calls it before each
						// later one.
						beforeGettingTask(self[0]);
						r.run();
					} finally {
						// The entry goes when the worker ends, normally or by an exception.
						workers.remove(self[0]);
					}
				}
			});
			// A factory may return null; the JDK then adds no worker, and nothing is noted.
			if (t != null) {
				self[0] = t;
				// Noted before the thread starts, so beforeExecute always finds it.
				workers.put(t, new Running());
			}
			return t;
		}
	}

	@Override
	public void execute(Runnable command) {
		super.execute(wrapCommandBeforeExecution(command));
	}

	/**
	 * Hands the command to the pool as it is, past the execute of a subclass.
	 */
	protected void callSuperExecute(Runnable command) {
		// Same as execute here; lets a subclass that overrides execute reach this one.
		super.execute(wrapCommandBeforeExecution(command));
	}

	/**
	 * Called on the caller's thread with each command handed in; returns what is queued.
	 */
	protected Runnable wrapCommandBeforeExecution(Runnable command) {
		return command;
	}

	/**
	 * Called on a worker thread before it waits for its next command.
	 */
	protected void beforeGettingTask(Thread t) {
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		Running running = workers.get(t);
		if (running != null) {
			running.command = r;
			running.since = System.currentTimeMillis();
		}
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		Thread current = Thread.currentThread();
		Running running = workers.get(current);
		if (running != null) {
			// A null command and since 0 mark the thread idle; the lists below skip such threads
			// or give them 0.
			running.command = null;
			running.since = 0L;
		}
		beforeGettingTask(current);
	}

	/**
	 * The worker threads, with their stacks when asked for.
	 */
	public List<ThreadInfo> getThreadInfoList(boolean withStackTrace) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Thread, Running> entry : workers.entrySet()) {
			Thread t = entry.getKey();
			Running running = entry.getValue();
			Runnable command = running.command;
			long since = running.since;
			list.add(new ThreadInfo(t.getId(), t.getName(), t.getState().toString(), command == null ? null : nameOf(command),
					command == null || since == 0L ? 0L : now - since, withStackTrace ? t.getStackTrace() : null));
		}
		return list;
	}

	protected String nameOf(Runnable command) {
		return command instanceof Work ? ((Work) command).getName() : command.toString();
	}

	/**
	 * Worker threads running their command for longer than the given time, with since when.
	 */
	protected Map<Thread, Long> getRunningSince(long olderThanMillis) {
		Map<Thread, Long> result = new java.util.HashMap<Thread, Long>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Thread, Running> entry : workers.entrySet()) {
			long since = entry.getValue().since;
			// Strictly longer: with 60000, a command begun exactly 60000 ms ago is not yet listed.
			if (since != 0L && entry.getValue().command != null && now - since > olderThanMillis)
				result.put(entry.getKey(), since);
		}
		return result;
	}

	protected Runnable getRunningCommand(Thread t) {
		Running running = workers.get(t);
		return running == null ? null : running.command;
	}

	private Thread findWorker(long tid) {
		// Linear over the workers; an unknown id gives null and the callers then do nothing.
		for (Thread t : workers.keySet()) {
			if (t.getId() == tid)
				return t;
		}
		return null;
	}

	/**
	 * Interrupts the worker thread. Forcefully also releases the Work it runs.
	 */
	public void interruptWorker(long tid, boolean forcefully) {
		Thread t = findWorker(tid);
		if (t == null)
			return;
		if (forcefully) {
			Runnable command = getRunningCommand(t);
			// The Work is released before the interrupt.
			if (command instanceof Work)
				((Work) command).release();
		}
		t.interrupt();
	}

	/**
	 * The stack of the worker thread with the id (or of the given thread when it is one of this
	 * pool's); its name goes to threadName[0]. Null when no such worker runs.
	 */
	public StackTraceElement[] getStackTrace(long tid, Thread thread, String[] threadName) {
		// The given thread is used only when it is one of this pool's workers; otherwise the id
		// decides.
		Thread t = thread != null && workers.containsKey(thread) ? thread : findWorker(tid);
		if (t == null)
			return null;
		if (threadName != null && threadName.length > 0)
			threadName[0] = t.getName();
		return t.getStackTrace();
	}
}
