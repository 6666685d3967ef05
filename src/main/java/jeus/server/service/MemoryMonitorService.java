package jeus.server.service;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

/**
 * Samples the server's heap once a minute and logs how much of it is in use (logger
 * jeus.monitoring, level FINE). CPUMonitorService and ProcessCPUMonitorService sample the
 * machine's and the process's CPU the same way.
 */
public class MemoryMonitorService implements JeusLifeCycleService {
	/**
	 * 60000 ms.
	 */
	static final long PERIOD = 60 * 1000L;

	static final JeusLogger logger = JeusLogger.getLogger("jeus.monitoring");

	private static final MemoryMonitorService instance = new MemoryMonitorService();

	private boolean startOnBoot = true;

	private Timer timer;

	public static MemoryMonitorService getInstance() {
		return instance;
	}

	public String getServiceName() {
		// The simple class name, so each subclass gets its own timer thread name and log prefix.
		return getClass().getSimpleName();
	}

	/**
	 * The sampled value, as it is logged.
	 */
	String sample() {
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		// getMax is -1 when the maximum is undefined, and then committed is the base. Integer
		// percent: 256 MiB used of 1 GiB gives 25.
		long max = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
		return "heap used " + heap.getUsed() + " of " + max + " bytes (" + (heap.getUsed() * 100 / max) + "%)";
	}

	public synchronized void startService() {
		// A running timer is kept; a second start does nothing.
		if (timer != null)
			return;
		// A daemon timer, so it won't hold the JVM open. The first sample runs at once.
		timer = new Timer(getServiceName(), true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Sampling is skipped unless FINE is loggable.
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, getServiceName() + ": " + sample());
			}
		}, 0, PERIOD);
	}

	public synchronized void stopService() {
		if (timer != null) {
			timer.cancel();
			// Cleared so a later start makes a new Timer; a cancelled Timer cannot be scheduled
			// again.
			timer = null;
		}
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}
}
