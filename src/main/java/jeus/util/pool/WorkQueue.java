package jeus.util.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The queue of a ManagedThreadPool. It takes a work only when no more threads may be made or a
 * thread is idle, so that the pool grows to its maximum before works wait (the JDK's executor
 * would run a pool with a small minimum on its minimum until the queue is full).
 */
class WorkQueue extends LinkedBlockingQueue<Work> {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setPool; while it is null, offer always queues. Volatile so that offer on any
	 * thread sees the pool once it is set.
	 */
	private transient volatile ThreadPoolExecutor pool;

	/** Threads waiting here for a work: a thread just made for its first work is not idle yet. */
	private final AtomicInteger idle = new AtomicInteger();

	WorkQueue(int capacity) {
		// A capacity of 0 or less means no bound.
		super(capacity > 0 ? capacity : Integer.MAX_VALUE);
	}

	void setPool(ThreadPoolExecutor pool) {
		this.pool = pool;
	}

	@Override
	public boolean offer(Work work) {
		ThreadPoolExecutor p = pool;
		// Refused while threads may still be made and the idle threads are no more than the works
		// already queued.
		if (p != null && p.getPoolSize() < p.getMaximumPoolSize() && idle.get() <= size())
			return false;
		return super.offer(work);
	}

	@Override
	public Work take() throws InterruptedException {
		// Counted as idle only while blocked here; the finally keeps the count right when the wait
		// is interrupted.
		idle.incrementAndGet();
		try {
			return super.take();
		} finally {
			idle.decrementAndGet();
		}
	}

	@Override
	public Work poll(long timeout, TimeUnit unit) throws InterruptedException {
		idle.incrementAndGet();
		try {
			return super.poll(timeout, unit);
		} finally {
			idle.decrementAndGet();
		}
	}

	/**
	 * Queues the work that the pool refused for want of threads.
	 */
	boolean force(Work work) {
		// Skips the check in offer, but still returns false when the queue is at capacity.
		return super.offer(work);
	}
}
