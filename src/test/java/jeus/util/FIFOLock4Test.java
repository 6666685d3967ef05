package jeus.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/**
 * The entity lock: one holder at a time, waiters served in the order they came, released by
 * whichever thread ends the holder's work.
 */
class FIFOLock4Test {
	private final FIFOLock4 lock = new FIFOLock4("entity");

	/** Waits for the lock on a thread of its own; with queued, returns once that thread waits. */
	private FutureTask<Boolean> take(long timeout, boolean queued) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> lock.tryLock(timeout));
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		long deadline = System.currentTimeMillis() + 5000;
		// TIMED_WAITING is taken as the sign that the thread is queued in tryLock. Without this
		// wait, first and second could queue in either order.
		while (queued && thread.getState() != Thread.State.TIMED_WAITING) {
			assertTrue(System.currentTimeMillis() < deadline, "the thread never waited for the lock");
			Thread.onSpinWait();
		}
		return task;
	}

	@Test
	void takenOnOneThreadIsReleasedOnAnotherAndTakenByTheWaitersInTheOrderTheyCame() throws Exception {
		// The holder's thread ends at once, so the unlocks below come from this thread, not from
		// the holder.
		assertTrue(take(5000, false).get(5, SECONDS));
		FutureTask<Boolean> first = take(5000, true);
		FutureTask<Boolean> second = take(5000, true);
		lock.unlock();
		assertTrue(first.get(5, SECONDS));
		assertFalse(second.isDone());
		lock.unlock();
		assertTrue(second.get(5, SECONDS));
	}

	@Test
	void aReleaseWithNoHolderLetsNoSecondHolderIn() throws Exception {
		// An unlock with no holder must not be stored up for a later taker.
		lock.unlock();
		assertTrue(take(5000, false).get(5, SECONDS));
		// The 100 ms try fails because the first taker's thread ended without unlocking.
		assertFalse(take(100, false).get(5, SECONDS));
	}
}
