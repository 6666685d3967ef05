/*
 * Runs scheduled work for one scope. A java.util.Timer fires TimerTasks at their times, and
 * execute hands Runnables to a ManagedThreadPool as named Work items. Every scheduling call and
 * execute runs init first, and init creates the timer lazily, so a timer dropped by cancel is
 * rebuilt on the next call. Shutdown cancels the timer and destroys the pool.
 */
package jeus.schedule;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;

class SchedulerExecutor {
	private Integer scope;
	private Timer timer;
	private ManagedThreadPool threadPool;
	private String schedulerName;
	/**
	 * Shared by all executors, so each executor's work name carries a distinct number.
	 */
	private static AtomicInteger count = new AtomicInteger();
	private ThreadPoolingDescriptor threadPoolingDescriptor;
	
	SchedulerExecutor(Integer scope, ThreadPoolingDescriptor threadPoolingDescriptor) {
		this.scope = scope;
		this.threadPoolingDescriptor = threadPoolingDescriptor;
		if(threadPool == null) {
			schedulerName = "Schduler" + count.incrementAndGet();
			// Only a server-scope executor that has a descriptor gets its own service pool; every
			// other executor uses the system thread pool.
			if(threadPoolingDescriptor != null && scope.intValue() == JEUSScheduler.SERVER_SCOPE) {
				threadPool = ManagedThreadPoolFactory.createServiceThreadPool("Schduler", this.threadPoolingDescriptor);
			} else {
				threadPool = ManagedThreadPoolFactory.getSystemThreadPool();
			}
		}
	}
	
	synchronized void init() {
		if (timer == null)
			timer = new Timer(getClass().getSimpleName() + "-" + serialNumber(), true);
		if(threadPool == null) {
			schedulerName = "Schduler" + count.incrementAndGet();
			if(threadPoolingDescriptor != null && scope.intValue() == JEUSScheduler.SERVER_SCOPE) {
				threadPool = ManagedThreadPoolFactory.createServiceThreadPool("Schduler", threadPoolingDescriptor);
			} else {
				threadPool = ManagedThreadPoolFactory.getSystemThreadPool();
			}
		}
	}

	private static int nextSerialNumber = 0;

	private static synchronized int serialNumber() {
		return nextSerialNumber++;
	}

	synchronized void scheduleAtFixedRate(TimerTask timerTask, Date firstTime,
			long period) {
		init();
		timer.scheduleAtFixedRate(timerTask, firstTime, period);
	}

	synchronized void schedule(TimerTask timerTask, Date firstTime) {
		init();
		timer.schedule(timerTask, firstTime);
	}

	synchronized void cancel() {
		if (timer != null) {
			// A cancelled Timer accepts no further tasks.
			timer.cancel();
			// That object is not usable and need to be re-initialized
			timer = null;
		}
	}

	synchronized void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if(threadPool != null) {
			ManagedThreadPoolFactory.destroyJeusThreadPool(threadPool, 0L);
		}
	}
	
	synchronized void execute(final Runnable worker) {
		init();
		threadPool.schedule(new Work() {
			@Override
			public String getName() {
				// Every work item from this executor reports the same name, built when the pool
				// was chosen.
				return schedulerName;
			}

			// Does nothing, so the pool releases no resources for finished work.
			@Override
			public void release() {
				
			}

			@Override
			public void run() {
				worker.run();
			}
			
		});
	}
	
	public ManagedThreadPool getThreadPool() {
		return threadPool;
	}
}
