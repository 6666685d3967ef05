/*
 * Serializable snapshot of a thread's id, name, state and active time for reporting; the state
 * starts as WAITING_STATE until setThreadState changes it.
 */
package jeus.ejb.ejbserver;

import java.io.Serializable;

public class EJBThreadInfo implements Serializable {
	private long tid;
	private String threadName;
	private long activeTime;

	// waiting state
	private String threadState = WAITING_STATE;
	public static String WAITING_STATE = "waiting for thread ticket";
	public static String ACTIVE_STATE = "active";

	/**
	 * The componentName argument is not stored by either constructor.
	 */
	public EJBThreadInfo(long threadId, String threadName, String componentName) {
		this.tid = threadId;
		this.threadName = threadName;
	}

	public EJBThreadInfo(long threadId, String threadName, long activeTime,
			String componentName) {
		this.tid = threadId;
		this.threadName = threadName;
		this.activeTime = activeTime;
	}

	public long getTid() {
		return tid;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getThreadState() {
		return threadState;
	}

	public long getActiveTime() {
		return activeTime;
	}

	protected void setThreadState(String state) {
		threadState = state;
	}

	protected void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	/**
	 * For example, thread "worker-1" with id 42, active for 150 ms, prints "worker-1[42] is
	 * active: ( 150ms )".
	 */
	public String toString() {
		return threadName + "[" + tid + "] is " + threadState + ": ( "
				+ activeTime + "ms )";
	}
}
