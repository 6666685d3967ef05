package jeus.util;

/**
 * The time left of a timeout (see jeus.ejb.util.LeftTime), with the form that takes a timeout of
 * 0 as no timeout.
 */
public class LeftTime extends jeus.ejb.util.LeftTime {
	public LeftTime(long originalLeftTimeInMillis) {
		super(originalLeftTimeInMillis);
	}

	/**
	 * The time left of the timeout in milliseconds; a timeout of 0 (or less) never runs out.
	 */
	public static LeftTime getInfiniteLeftTimeIfLeftTimeIsZero(long timeoutMillis) {
		// A timeout of 0 or less becomes Long.MAX_VALUE milliseconds; 5000 stays 5000.
		return new LeftTime(timeoutMillis <= 0 ? Long.MAX_VALUE : timeoutMillis);
	}
}
