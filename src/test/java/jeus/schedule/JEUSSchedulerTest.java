package jeus.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import jeus.descriptor.jeusserver.JobDescriptor;

public class JEUSSchedulerTest {

	/** A job class as a client descriptor names it. */
	public static class CountingJob implements ScheduleListener {
		static final AtomicInteger runs = new AtomicInteger();

		public void onTime() {
			runs.incrementAndGet();
		}
	}

	private static void awaitCount(AtomicInteger count, int expected) throws InterruptedException {
		for (int i = 0; i < 200 && count.get() < expected; i++)
			Thread.sleep(10);
		// room for a run too many to show up
		Thread.sleep(150);
	}

	@Test
	void jobOfTheClientDescriptorRunsItsCount() throws Exception {
		JEUSSchedulerService service = new JEUSSchedulerService();
		JobDescriptor job = new JobDescriptor.Builder().name("counting").className(CountingJob.class.getName())
				.interval(20).count(3).build();
		try {
			service.startClientSchedulerService(null, Collections.singletonList(job));
			awaitCount(CountingJob.runs, 3);
			assertEquals(3, CountingJob.runs.get());
		} finally {
			service.stopClientContainerService();
		}
	}

	@Test
	void scheduleEndsWhenItGivesNoNextTime() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		AtomicInteger asked = new AtomicInteger();
		Schedule task = new Schedule() {
			public void onTime() {
				runs.incrementAndGet();
			}

			public long nextTime(long currentTime) {
				return asked.incrementAndGet() <= 2 ? currentTime + 10 : 0;
			}
		};
		new JEUSScheduler().registerSchedule(task, true);
		awaitCount(runs, 2);
		assertEquals(2, runs.get());
	}

	@Test
	void cancelledTaskRunsNoMore() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		ScheduleController controller = new JEUSScheduler().registerSchedule(runs::incrementAndGet, 0L, 10L, null, -1L, true);
		awaitCount(runs, 1);
		controller.cancel();
		Thread.sleep(50);
		int afterCancel = runs.get();
		Thread.sleep(150);
		assertTrue(afterCancel >= 1);
		assertEquals(afterCancel, runs.get());
	}

	@Test
	void taskPastItsEndTimeNeverRunsAndBadTimesAreRefused() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		JEUSScheduler scheduler = new JEUSScheduler();
		scheduler.registerScheduleAtFixedRate(runs::incrementAndGet, 0L, 10L, new Date(System.currentTimeMillis() - 1000), -1L, true);
		assertThrows(IllegalArgumentException.class, () -> scheduler.registerSchedule(runs::incrementAndGet, -1L, 10L, null, 1L, true));
		assertThrows(IllegalArgumentException.class, () -> scheduler.registerScheduleAtFixedRate(runs::incrementAndGet, 0L, 0L, null, 1L, true));
		Thread.sleep(100);
		assertEquals(0, runs.get());
	}
}
