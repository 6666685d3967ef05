package jeus.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import jeus.descriptor.jeusserver.JobDescriptor;

public class JEUSSchedulerTest {

	/** A job class as a client descriptor names it. */
	public static class CountingJob implements ScheduleListener {
		/**
		 * Static, because the scheduler makes its own instance from the class name.
		 */
		static final AtomicInteger runs = new AtomicInteger();

		public void onTime() {
			runs.incrementAndGet();
		}
	}

	/**
	 * Waits up to 2 s (200 × 10 ms) for the count, and does not fail by itself. The caller asserts
	 * the exact value.
	 */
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

	/** A schedule registered by class name: it runs as many times as its parameters say. */
	public static class TimesSchedule implements RemoteSchedule {
		static final AtomicInteger runs = new AtomicInteger();
		private int times;
		private int given;

		public void initialize(Hashtable parameters) {
			// The parameter must be an Integer, or the cast throws.
			times = (Integer) parameters.get("times");
		}

		public void onTime() {
			runs.incrementAndGet();
		}

		public long nextTime(long currentTime) {
			// With times 2, the first two calls give a time 10 ms ahead. After that 0 ends the
			// schedule, and two runs are asserted.
			return given++ < times ? currentTime + 10 : 0;
		}
	}

	@Test
	void scheduleRegisteredByNameRunsUntilItGivesNoNextTime() throws Exception {
		Hashtable<String, Object> parameters = new Hashtable<>();
		parameters.put("times", 2);
		JEUSScheduler scheduler = new JEUSScheduler();
		scheduler.registerSchedule(TimesSchedule.class.getName(), parameters, true);
		awaitCount(TimesSchedule.runs, 2);
		assertEquals(2, TimesSchedule.runs.get());
		// a plain listener is no Schedule
		assertThrows(JeusSchedulerException.class, () -> scheduler.registerSchedule(CountingJob.class.getName(), parameters, true));
	}

	@Test
	void taskCancelledWhileItRunsRunsNoMore() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		AtomicReference<ScheduleController> controller = new AtomicReference<>();
		ScheduleListener task = () -> {
			// Cancels from inside its own second run. A count of 2 shows no run follows.
			if (runs.incrementAndGet() == 2) {
				try {
					controller.get().cancel();
				} catch (RemoteException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		controller.set(new JEUSScheduler().registerSchedule(task, 20L, 10L, null, -1L, true));
		awaitCount(runs, 3);
		assertEquals(2, runs.get());
	}

	@Test
	void taskPastItsEndTimeNeverRunsAndBadTimesAreRefused() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		JEUSScheduler scheduler = new JEUSScheduler();
		// The end time is a second in the past.
		scheduler.registerScheduleAtFixedRate(runs::incrementAndGet, 0L, 10L, new Date(System.currentTimeMillis() - 1000), -1L, true);
		// A negative delay is refused.
		assertThrows(IllegalArgumentException.class, () -> scheduler.registerSchedule(runs::incrementAndGet, -1L, 10L, null, 1L, true));
		// A period of 0 is refused.
		assertThrows(IllegalArgumentException.class, () -> scheduler.registerScheduleAtFixedRate(runs::incrementAndGet, 0L, 0L, null, 1L, true));
		// Time enough for a past-end task to run if it were going to.
		Thread.sleep(100);
		assertEquals(0, runs.get());
	}
}
