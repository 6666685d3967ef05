package jeus.util;

import jeus.util.pool.ThreadPoolThreadFactory;

/**
 * Makes pool threads that keep the times of their current work: when they began to wait for it
 * and when they began to run it.
 */
public class StatisticThreadPoolThreadFactory extends ThreadPoolThreadFactory {
	public StatisticThreadPoolThreadFactory(String namePrefix, boolean isDaemon) {
		super(namePrefix, isDaemon);
	}

	@Override
	protected Thread createThread(Runnable r, String name) {
		// Every thread this factory makes is a StatisticThread in the factory's thread group.
		return new StatisticThread(group, r, name);
	}

	public static class StatisticThread extends Thread {
		/**
		 * Volatile so that another thread reading these times sees the latest write. 0 after
		 * resetTime means not set.
		 */
		private volatile long gettingTaskTime;
		private volatile long runningTaskTime;

		public StatisticThread(ThreadGroup group, Runnable target, String name) {
			super(group, target, name);
		}

		public void resetTime() {
			gettingTaskTime = 0L;
			runningTaskTime = 0L;
		}

		public void beforeGettingTask(long currentTime) {
			gettingTaskTime = currentTime;
		}

		public void beforeRunningTask(long currentTime) {
			runningTaskTime = currentTime;
		}
	}
}
