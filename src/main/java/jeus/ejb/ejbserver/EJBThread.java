/*
 * Wraps a worker thread together with its container's hash and its start time, so that
 * ActiveManager can look the thread up, report how long it has been active, dump its stack or
 * interrupt it.
 */
package jeus.ejb.ejbserver;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class EJBThread {
	private Thread rmiThread;
	private int containerHashCode;
	private long beginTime;
	private EJBThreadInfo threadInfo;

	public EJBThread(Thread rmiThread, int containerHashCode, long beginTime) {
		this.rmiThread = rmiThread;
		this.containerHashCode = containerHashCode;
		this.beginTime = beginTime;
	}

	public long getThreadId() {
		return rmiThread.getId();
	}

	public int getContainerHashCode() {
		return containerHashCode;
	}

	/**
	 * Milliseconds since the beginTime given to the constructor.
	 */
	private long getActiveTime() {
		long currentTime = System.currentTimeMillis();
		return (currentTime - beginTime);
	}

	public EJBThreadInfo getThreadInfo() {
		// The EJBThreadInfo is created once and reused; each later call refreshes only its active
		// time.
		if (threadInfo != null)
			threadInfo.setActiveTime(getActiveTime());
		else
			threadInfo = new EJBThreadInfo(rmiThread.getId(), rmiThread
					.getName(), getActiveTime(), null);
		return threadInfo;
	}

	public void interrupt() {
		rmiThread.interrupt();
	}

	public String getStackTrace() {
		// Reading another thread's stack can need a permission check, so it runs as a privileged
		// action.
		StackTraceElement[] trace = AccessController
				.doPrivileged(new PrivilegedAction<StackTraceElement[]>() {
					public StackTraceElement[] run() {
						return rmiThread.getStackTrace();
					}
				});
		StringBuffer sbuffer = new StringBuffer("Stack trace\n");
		for (int i = 0; i < trace.length; i++) {
			sbuffer.append("\tat " + trace[i] + "\n");
		}
		return sbuffer.toString();
	}

	/**
	 * When the info does not yet exist, it is created with an active time of 0 and then switched
	 * from waiting to active.
	 */
	protected void setThreadStateToActive() {
		if (threadInfo == null) {
			threadInfo = new EJBThreadInfo(rmiThread.getId(), rmiThread
					.getName(), null);
		}
		threadInfo.setThreadState(EJBThreadInfo.ACTIVE_STATE);
	}
}
