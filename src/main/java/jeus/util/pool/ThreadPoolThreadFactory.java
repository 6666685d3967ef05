package jeus.util.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of a pool, named "prefix-1", "prefix-2", ...
 */
public class ThreadPoolThreadFactory implements ThreadFactory {
	protected final ThreadGroup group;
	private final String namePrefix;
	private final boolean isDaemon;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public ThreadPoolThreadFactory(String namePrefix, boolean isDaemon) {
		SecurityManager sm = System.getSecurityManager();
		// Under a security manager its thread group is used, else the group of the thread making
		// this factory, for every thread made later.
		this.group = sm != null ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
		this.namePrefix = namePrefix;
		this.isDaemon = isDaemon;
	}

	public Thread newThread(Runnable r) {
		// Numbers start at 1 and are taken atomically, so threads made at the same time still get
		// distinct names.
		Thread t = createThread(r, namePrefix + "-" + threadNumber.getAndIncrement());
		// A new thread inherits the daemon flag and priority of the thread that makes it; both are
		// reset here to the factory's.
		t.setDaemon(isDaemon);
		if (t.getPriority() != Thread.NORM_PRIORITY)
			t.setPriority(Thread.NORM_PRIORITY);
		return t;
	}

	protected Thread createThread(Runnable r, String name) {
		return new Thread(group, r, name);
	}
}
