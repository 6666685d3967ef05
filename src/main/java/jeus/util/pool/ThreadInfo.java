package jeus.util.pool;

import java.io.Serializable;

/**
 * A worker thread of a pool: its id, name and state, how long it has run its current work and,
 * when asked for, its stack.
 */
public class ThreadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long threadId;
	private final String threadName;
	private final String state;
	private final String workName;
	private final long activeTime;
	private final StackTraceElement[] stackTrace;

	/**
	 * workName is null for an idle thread and stackTrace null when no stack was asked for; the
	 * array is kept as given.
	 */
	public ThreadInfo(long threadId, String threadName, String state, String workName, long activeTime, StackTraceElement[] stackTrace) {
		this.threadId = threadId;
		this.threadName = threadName;
		this.state = state;
		this.workName = workName;
		this.activeTime = activeTime;
		this.stackTrace = stackTrace;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getState() {
		return state;
	}

	public String getWorkName() {
		return workName;
	}

	/**
	 * Milliseconds the current work has run; 0 for an idle thread.
	 */
	public long getActiveTime() {
		return activeTime;
	}

	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}

	@Override
	public String toString() {
		// Work name and time show only for a thread with a work.
		return threadName + "(" + threadId + ") " + state + (workName != null ? " " + workName + " " + activeTime + "ms" : "");
	}
}
