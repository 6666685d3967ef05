/*
 * Computes fixed-interval expiration times by adding intervalDuration, in milliseconds, to a
 * previous time. A zero interval yields no next time from getNextExpirationTimeAfter, and a
 * negative one yields none from either method.
 */
package jeus.ejb.timer;

import java.util.Calendar;
import java.util.Date;

public class IntervalDurationInterpretor implements ExpirationTimeCalculator {
	private long intervalDuration;

	public IntervalDurationInterpretor(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	public Date getNextExpirationTimeAfter(Date previousTime) {
		if (intervalDuration == 0L) {
			return null;
		}
		return getNextExpirationTime(previousTime);
	}

	public Date getNextExpirationTime(Date previousTime) {
		if (intervalDuration < 0) {
			return null;
		}
		// For example, a previous time of 1000 ms and an interval of 500 give 1500 ms.
		return new Date(previousTime.getTime() + intervalDuration);
	}

	public Date getFinalExpirationTime() {
		Calendar cal = Calendar.getInstance();
		// set (year, month, date)
		cal.set(9999, 12, 31);
		return cal.getTime();
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

}
