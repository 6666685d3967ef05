package jeus.util.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Works run on a managed thread pool; the pool tells of their outcome.
 */
class ManagedThreadPoolTest {
	private ManagedThreadPool pool;

	@AfterEach
	void tearDown() {
		ManagedThreadPoolFactory.destroyJeusThreadPool(pool, 1000);
	}

	private static Work work(String name, Runnable body) {
		return new Work() {
			public void run() {
				body.run();
			}

			public String getName() {
				return name;
			}

			public void release() {
			}
		};
	}

	@Test
	void runsWorksSideBySideUpToItsMaximum() throws Exception {
		pool = ManagedThreadPoolFactory.createManagedThreadPool("net.test.parallel", 0, 3);
		CountDownLatch allRunning = new CountDownLatch(3);
		CountDownLatch release = new CountDownLatch(1);
		WorkItem[] items = new WorkItem[3];
		for (int i = 0; i < 3; i++) {
			items[i] = pool.schedule(work("w" + i, () -> {
				allRunning.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}));
		}
		// the pool grows to its maximum before it lets works wait
		assertTrue(allRunning.await(5, TimeUnit.SECONDS));
		release.countDown();
		for (WorkItem item : items) {
			item.getResult();
		}
	}

	@Test
	void reportsTheFailureOfAWork() throws Exception {
		pool = ManagedThreadPoolFactory.createManagedThreadPool("net.test.failure", 1);
		IOException cause = new IOException("disk gone");
		List<WorkEvent> events = new CopyOnWriteArrayList<WorkEvent>();
		WorkListener listener = new WorkListener() {
			public void workAccepted(WorkEvent event) {
				events.add(event);
			}

			public void workRejected(WorkEvent event) {
				events.add(event);
			}

			public void workStarted(WorkEvent event) {
				events.add(event);
			}

			public void workCompleted(WorkEvent event) {
				events.add(event);
			}
		};
		WorkItem item = pool.schedule(work("failing", () -> {
			throw new WrappedWorkException(cause);
		}), listener);

		WorkException failure = assertThrows(WorkException.class, item::getResult);
		assertSame(cause, failure.getCause());
		assertEquals(3, events.size());
		assertEquals(WorkEvent.WORK_COMPLETED, events.get(2).getType());
		assertSame(cause, events.get(2).getException().getCause());
	}

	@Test
	void cancelledWaitingWorkNeverRuns() throws Exception {
		pool = ManagedThreadPoolFactory.createManagedThreadPool("net.test.cancel", 1);
		CountDownLatch release = new CountDownLatch(1);
		WorkItem busy = pool.schedule(work("busy", () -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		boolean[] ran = new boolean[1];
		WorkItem waiting = pool.schedule(work("waiting", () -> ran[0] = true));
		waiting.cancel();
		release.countDown();
		busy.getResult();
		assertThrows(WorkException.class, waiting::getResult);
		assertTrue(!ran[0]);
	}

	@Test
	void cancellingOneOfTwoQueuedRunsOfAWorkLeavesTheOther() throws Exception {
		pool = ManagedThreadPoolFactory.createManagedThreadPool("net.test.twice", 1);
		CountDownLatch release = new CountDownLatch(1);
		pool.schedule(work("busy", () -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		int[] runs = new int[1];
		Work twice = work("twice", () -> runs[0]++);
		WorkItem first = pool.schedule(twice);
		WorkItem second = pool.schedule(twice);
		second.cancel();
		release.countDown();
		assertTimeoutPreemptively(Duration.ofSeconds(5), first::getResult);
		assertThrows(WorkException.class, second::getResult);
		assertEquals(1, runs[0]);
	}

	@Test
	void aListenerFailingOnStartEndsTheWorkWithItsFailure() {
		pool = ManagedThreadPoolFactory.createManagedThreadPool("net.test.listener", 1);
		IllegalStateException broken = new IllegalStateException("listener broke");
		WorkItem item = pool.schedule(work("w", () -> {
		}), new WorkListener() {
			public void workAccepted(WorkEvent event) {
			}

			public void workRejected(WorkEvent event) {
			}

			public void workStarted(WorkEvent event) {
				throw broken;
			}

			public void workCompleted(WorkEvent event) {
			}
		});
		WorkException failure = assertThrows(WorkException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(5), item::getResult));
		assertSame(broken, failure.getCause());
	}
}
