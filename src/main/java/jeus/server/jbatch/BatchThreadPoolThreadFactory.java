/*
 * Makes the pool create BatchThread instances in the factory's thread group, using the name it is
 * given.
 */
package jeus.server.jbatch;

import jeus.util.pool.ThreadPoolThreadFactory;

public class BatchThreadPoolThreadFactory extends ThreadPoolThreadFactory {

	public BatchThreadPoolThreadFactory(String namePrefix, boolean isDaemon) {
		super(namePrefix, isDaemon);
	}

	@Override
	protected Thread createThread(Runnable r, String name) {
		return new BatchThread(group, r, name);
	}
}
