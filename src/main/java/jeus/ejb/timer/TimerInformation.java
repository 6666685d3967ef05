/*
 * Holds one timer's configuration: callback method, TimerConfig, expiration calculator, interval
 * or schedule, first expiration and entity primary key. The two public constructors choose the
 * kind: interval timers copy the duration and have no schedule, while calendar timers copy the
 * ScheduleExpression. getInitialExpirationTime computes and caches the first time from the
 * schedule start or from now, then applies the schedule end on every call. Equality holds between
 * distinct objects only when both are calendar timers with the same callback, schedule,
 * persistence and info.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import javax.ejb.ScheduleExpression;
import javax.ejb.TimerConfig;

import jeus.ejb.EJBUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB7;

public class TimerInformation {
	private static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer");

	private final Method callbackMethod;

	private final TimerConfig timerConfig;

	/**
	 * Used for all next-time computations; TimerImpl reaches it through getInterpretor.
	 */
	private ExpirationTimeCalculator interpretor;

	/**
	 * Stays 0 for calendar timers.
	 */
	private long intervalDuration;

	private ScheduleExpression scheduleExpr = null;

	private String callbackMethodName;

	/**
	 * Either passed in or computed later; while it is null, each call to getInitialExpirationTime
	 * recomputes it.
	 */
	private Date initialExpirationTime;

	private Object entityPrimaryKey;

	/**
	 * Shared by both public constructors, which then set the calculator and the kind-specific
	 * fields.
	 */
	private TimerInformation(Method callbackMethod, TimerConfig timerConfig, Date initialExpirationTime) {
		// callbackMethod is not NULL
		assert callbackMethod != null;

		this.callbackMethod = callbackMethod;
		this.timerConfig = timerConfig;
		this.initialExpirationTime = initialExpirationTime;
	}

	public TimerInformation(Method callbackMethod, TimerConfig timerConfig, IntervalDurationInterpretor interpretor, Date initialExpirationTime, Object primaryKey) {
		this(callbackMethod, timerConfig, initialExpirationTime);
		this.interpretor = interpretor;
		intervalDuration = interpretor.getIntervalDuration();
		scheduleExpr = null; // This kills equals()...
		entityPrimaryKey = primaryKey;
	}

	public TimerInformation(Method callbackMethod, TimerConfig timerConfig, ScheduleExpressionInterpretor interpretor, Date initialExpirationTime) {
		this(callbackMethod, timerConfig, initialExpirationTime);
		this.interpretor = interpretor;
		scheduleExpr = interpretor.getScheduleExpression();
	}

	public ScheduleExpression getScheduleExpression() {
		return scheduleExpr;
	}

	public boolean isPersistent() {
		// A missing TimerConfig counts as persistent.
		return (timerConfig != null) ? timerConfig.isPersistent() : true;
	}

	public ExpirationTimeCalculator getInterpretor() {
		return interpretor;
	}

	public Serializable getUserInfo() {
		return (timerConfig != null) ? timerConfig.getInfo() : null;
	}

	public Method getCallbackMethod() {
		return callbackMethod;
	}

	public String getCallbackMethodName() {
		// Computed on the first call and reused afterwards.
		if (callbackMethodName == null) {
			callbackMethodName = EJBUtils.makeUniqueMethodName(callbackMethod);
		}

		return callbackMethodName;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public Date getInitialExpirationTime() {
		if (initialExpirationTime == null) {
			Date nextExpirationTime;

			if (hasStartTime()) {
				// If the calculator's final time is before the schedule start, no timeout can
				// occur, so the method logs and returns null without caching anything.
				if (getInterpretor().getFinalExpirationTime().before(getScheduleExpression().getStart())) {
					if (logger.isLoggable(JeusMessage_EJB7._4852_LEVEL)) {
						logger.log(JeusMessage_EJB7._4852_LEVEL, JeusMessage_EJB7._4852, getScheduleExpression().getStart());
					}
					return null;
				} else {
					nextExpirationTime = getScheduleExpression().getStart();
					// Steps forward from the start until the calculator returns null or a time at
					// or after the start.
					do {
						nextExpirationTime = getInterpretor().getNextExpirationTime(nextExpirationTime);
					} while (nextExpirationTime != null && nextExpirationTime.before(getScheduleExpression().getStart()));
					if (nextExpirationTime == null) {
						if (logger.isLoggable(JeusMessage_EJB7._4852_LEVEL)) {
							logger.log(JeusMessage_EJB7._4852_LEVEL, JeusMessage_EJB7._4852, getScheduleExpression().getStart());
						}
					}
				}
			} else { // from now
				// Without a start time, the first expiration is the calculator's next time after
				// the current moment.
				Date current = new Date();
				nextExpirationTime = getInterpretor().getNextExpirationTimeAfter(current);
				if (nextExpirationTime == null) {
					if (logger.isLoggable(JeusMessage_EJB7._4854_LEVEL)) {
						logger.log(JeusMessage_EJB7._4854_LEVEL, JeusMessage_EJB7._4854, current);
					}
				}
			}

			// A null result leaves the field null, so the next call computes it again.
			initialExpirationTime = nextExpirationTime;
		}

		// Checked on every call without changing the cached value: a first time later than the
		// schedule end gives null.
		if (initialExpirationTime != null && hasEndTime()) {
			if (initialExpirationTime.after(getScheduleExpression().getEnd())) {
				if (logger.isLoggable(JeusMessage_EJB7._4853_LEVEL)) {
					logger.log(JeusMessage_EJB7._4853_LEVEL, JeusMessage_EJB7._4853, new Object[] { initialExpirationTime, getScheduleExpression().getEnd() });
				}
				return null;
			}
		}

		return initialExpirationTime;
	}

	private boolean hasEndTime() {
		return getScheduleExpression() != null && getScheduleExpression().getEnd() != null;
	}

	private boolean hasStartTime() {
		return getScheduleExpression() != null && getScheduleExpression().getStart() != null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TimerInformation that = (TimerInformation) o;

		if (!callbackMethod.equals(that.callbackMethod)) {
			return false;
		}
		// Interval timers have no schedule, so two distinct objects compare unequal even when
		// their settings match.
		if (scheduleExpr == null || that.scheduleExpr == null) {
			return false; // only calendar timers can be equal.
		} else {
			if (!ScheduleExpressionInterpretor.isSameScheduleExpression(scheduleExpr, that.scheduleExpr)) {
				return false;
			}

			// we do not care about initial expiration time now.

			if (timerConfig != null) {
				if (that.timerConfig == null || !isSameTimerConfig(timerConfig, that.timerConfig))
					return false;
			} else if (that.timerConfig != null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Configs match when persistence is equal and the info values are both null or equal.
	 */
	private boolean isSameTimerConfig(TimerConfig one, TimerConfig another) {
		if (one.isPersistent() != another.isPersistent())
			return false;
		if (one.getInfo() != null) {
			if (another.getInfo() == null || !one.getInfo().equals(another.getInfo()))
				return false;
		} else if (another.getInfo() != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the callback, the schedule hash and the persistence and info parts, the same
		// values that equals compares.
		int result = callbackMethod.hashCode();
		result = 31 * result + (scheduleExpr != null ? ScheduleExpressionInterpretor.getHashCode(scheduleExpr) : 0);
		// The hash uses only the TimerConfig persistence and info, the same fields that equals
		// compares.
		result = 31 * result + (timerConfig != null ? (timerConfig.isPersistent() ? 1231 : 1237) * 31 + (timerConfig.getInfo() != null ? timerConfig.getInfo().hashCode() : 0) : 0);
		return result;
	}

	public Object getEntityPrimaryKey() {
		return entityPrimaryKey;
	}

}
