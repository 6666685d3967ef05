package jeus.util.pool;

import java.io.Serializable;
import java.util.List;

/**
 * A thread pool's sizes and its threads.
 */
public class ThreadPoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All values are fixed when the object is made, so it shows the pool at one moment and does
	 * not follow it afterwards.
	 */
	private final String name;
	private final int corePoolSize;
	private final int maximumPoolSize;
	private final int poolSize;
	private final int activeCount;
	private final int queueSize;
	/**
	 * The caller's list is kept and handed back as it is, not copied, so changes to that list show
	 * here too.
	 */
	private final List<ThreadInfo> threads;

	public ThreadPoolInfo(String name, int corePoolSize, int maximumPoolSize, int poolSize, int activeCount, int queueSize, List<ThreadInfo> threads) {
		this.name = name;
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
		this.poolSize = poolSize;
		this.activeCount = activeCount;
		this.queueSize = queueSize;
		this.threads = threads;
	}

	public String getName() {
		return name;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public int getActiveCount() {
		return activeCount;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public List<ThreadInfo> getThreads() {
		return threads;
	}
}
