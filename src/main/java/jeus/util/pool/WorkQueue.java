package jeus.util.pool;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of a ManagedThreadPool. It takes a work only when no more threads may be made or a
 * thread is idle, so that the pool grows to its maximum before works wait (the JDK's executor
 * would run a pool with a small minimum on its minimum until the queue is full).
 */
class WorkQueue extends LinkedBlockingQueue<Work> {
	private static final long serialVersionUID = 1L;

	private transient volatile ThreadPoolExecutor pool;

	WorkQueue(int capacity) {
		super(capacity > 0 ? capacity : Integer.MAX_VALUE);
	}

	void setPool(ThreadPoolExecutor pool) {
		this.pool = pool;
	}

	@Override
	public boolean offer(Work work) {
		ThreadPoolExecutor p = pool;
		if (p != null && p.getPoolSize() < p.getMaximumPoolSize() && p.getActiveCount() >= p.getPoolSize())
			return false;
		return super.offer(work);
	}

	/**
	 * Queues the work that the pool refused for want of threads.
	 */
	boolean force(Work work) {
		return super.offer(work);
	}
}
