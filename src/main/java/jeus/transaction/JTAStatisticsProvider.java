package jeus.transaction;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the transaction manager for its statistics.
 */
public final class JTAStatisticsProvider {
	/**
	 * Atomic, so commits on many threads count without a lock; it is never reset here.
	 */
	private static final AtomicLong incompleteCommitCount = new AtomicLong();

	private JTAStatisticsProvider() {
	}

	public static void incrementIncompleteCommitCount() {
		incompleteCommitCount.incrementAndGet();
	}

	public static long getIncompleteCommitCount() {
		return incompleteCommitCount.get();
	}
}
