package jeus.util.pool;

/**
 * A step of a scheduled work, with the exception it ended with.
 */
public class WorkEvent {
	public static final int WORK_ACCEPTED = 1;
	public static final int WORK_REJECTED = 2;
	public static final int WORK_STARTED = 3;
	public static final int WORK_COMPLETED = 4;

	private final int type;
	private final WorkException exception;

	/**
	 * The work is not kept: only the type and the exception can be read back.
	 */
	public WorkEvent(int type, Work work, WorkException exception) {
		this.type = type;
		this.exception = exception;
	}

	public int getType() {
		return type;
	}

	public WorkException getException() {
		return exception;
	}
}
