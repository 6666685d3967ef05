/*
 * Implements the EJB Timer for one timer instance. It holds the id, handle, owning bean container
 * and TimerInformation, and tracks the current expiration time, cancellation state and invocation
 * count. Every Timer API method runs checkInvokePermission and then checkStatus, so any call on a
 * cancelled timer throws NoSuchObjectLocalException. Next timeouts come from the TimerInformation
 * calculator applied to the stored expirationTime. The timer serializes as a SerializableTimer
 * that carries only the id, and equality and hash depend on timerId alone.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBException;
import javax.ejb.NoMoreTimeoutsException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import jeus.ejb.BeanContainer;
import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.ejb.timer.cluster.ClusterWideTimerMessage;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.server.JeusEnvironment;

public class TimerImpl implements Timer, IndirectlySerializable {
	/**
	 * Prepended to non-persistent ids in externalTimerId, so id 42 becomes "np42" while a
	 * persistent timer with id 42 stays "42".
	 */
	public static final String NON_PERSISTENT_TIMER_ID_PREFIX = "np";

	private final long timerId;

	private final String externalTimerId;

	private final TimerHandleImpl timerHandleImpl;

	private final BeanContainer beanContainer;

	private final TimerInformation timerInfo;

	/**
	 * Volatile so that updates made through setExpirationTime are visible to other threads; null
	 * means no more timeouts, and getTimeRemaining and getNextTimeout then throw.
	 */
	private volatile Date expirationTime;

	/**
	 * Set by cancelInternally through compareAndSet, so only one caller sees the false-to-true
	 * change; cleared again by rescindCancellation.
	 */
	private final AtomicBoolean canceled = new AtomicBoolean();

	/**
	 * Incremented once per invocation; shouldRetryTimer counts everything after the first
	 * invocation as a retry.
	 */
	private final AtomicInteger totalInvocationCount = new AtomicInteger();

	private TimerSynchronization timerSynchronization;

	private final String debugName;

	/**
	 * Starts as the handle's server name, or as the current server's name for an id-only timer.
	 */
	private final AtomicReference<String> targetedRuntime = new AtomicReference<String>();

	private final AtomicReference<ClusterWideTimerMessage> failbackMessage = new AtomicReference<ClusterWideTimerMessage>();

	/** Constructor for only recovering system-wide timer id. */
	protected TimerImpl(long id) {
		// Builds a placeholder that holds only the id, with a null handle, container and info;
		// because it starts cancelled, checkStatus rejects every Timer API call before any null
		// field is read.
		timerId = id;
		externalTimerId = null;
		timerHandleImpl = null;
		beanContainer = null;
		timerInfo = null;
		canceled.set(true); // important setting
		targetedRuntime.set(JeusEnvironment.getCurrentServerName());
		debugName = "Timer{id=" + id + ", canceled}";
	}

	/**
	 * The first expiration comes from TimerInformation.getInitialExpirationTime and may be null,
	 * which means the timer has no timeouts.
	 */
	public TimerImpl(TimerHandleImpl timerHandleImpl, TimerInformation timerInfo, BeanContainer beanContainer) {
		timerId = timerHandleImpl.getId();
		if (timerHandleImpl.isPersistent()) {
			externalTimerId = Long.toString(timerId);
		} else {
			externalTimerId = NON_PERSISTENT_TIMER_ID_PREFIX + Long.toString(timerId);
		}
		this.timerHandleImpl = timerHandleImpl;
		this.beanContainer = beanContainer;
		this.timerInfo = timerInfo;
		expirationTime = timerInfo.getInitialExpirationTime();
		targetedRuntime.set(timerHandleImpl.getServerName());
		// Built once; user info appears only when it is non-null, for example "Timer{id=np7,
		// info=x}".
		debugName = "Timer{id=" + externalTimerId + (timerInfo.getUserInfo() != null ? (", info=" + timerInfo.getUserInfo()) : "") + '}';
	}

	public long getTimerId() {
		return timerId;
	}

	public String getExternalTimerId() {
		return externalTimerId;
	}

	/**
	 * Throws NoSuchObjectLocalException if the timer is already cancelled or if another thread
	 * wins the compareAndSet in cancelInternally; only the winning caller removes the timer from
	 * the executor.
	 */
	public void cancel() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		boolean exist = isCancelled() ? false : cancelInternally();
		if (!exist) {
			throw new NoSuchObjectLocalException(JeusMessageBundles.getMessage(JeusMessage_EJB._8113));
		}

		EJBTimerExecutor.currentTimerExecutor().removeTimerByCancellation(this);
	}

	/**
	 * Removes the timer from the container before the flag changes, and does so even when the
	 * timer is already cancelled; it returns false in that case.
	 */
	public boolean cancelInternally() {
		beanContainer.removeTimerInstance(this);
		return canceled.compareAndSet(false, true);
	}

	public boolean isCancelled() {
		return canceled.get();
	}

	/**
	 * Acts only while the timer is cancelled, re-registering it with the container, so a repeated
	 * call does nothing.
	 */
	public void rescindCancellation() {
		if (canceled.compareAndSet(true, false)) {
			beanContainer.addTimerInstance(this);
		}
	}

	public long getTimeRemaining() throws IllegalStateException, NoMoreTimeoutsException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		Date now;
		long timeRemaining;

		if (expirationTime == null) {
			throw new NoMoreTimeoutsException();
		}

		now = new Date();
		timeRemaining = expirationTime.getTime() - now.getTime();
		// When the stored time has passed, the method steps one interval forward. For example,
		// with expiration 1000, now 1200 and interval 500, the next time is 1500 and 300 remains;
		// with now 2000, the result is -500, which is clamped to 0.
		if (timeRemaining <= 0L) {
			Date nextTimeout = getNextExpirationTimeAfterCurrent();
			if (nextTimeout == null) {
				throw new NoMoreTimeoutsException();
			}
			timeRemaining = nextTimeout.getTime() - now.getTime();
			if (timeRemaining < 0L) {
				timeRemaining = 0L;
			}
		}

		return timeRemaining;
	}

	public Date getNextTimeout() throws IllegalStateException, NoMoreTimeoutsException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		if (expirationTime == null) {
			throw new NoMoreTimeoutsException();
		}

		// A stored time strictly in the future is returned as is; otherwise the method steps once
		// through the calculator.
		if (expirationTime.after(new Date())) {
			return expirationTime;
		}

		Date nextTimeout = getNextExpirationTimeAfterCurrent();
		if (nextTimeout == null) {
			throw new NoMoreTimeoutsException();
		}
		return nextTimeout;
	}

	public Serializable getInfo() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		Serializable info = timerInfo.getUserInfo();
		// An empty-string user info is reported as no info.
		if ((info != null) && (info.equals("")))
			info = null;
		return info;
	}

	private void checkStatus() throws NoSuchObjectLocalException {
		if (canceled.get()) {
			throw new NoSuchObjectLocalException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2365));
		}
	}

	public TimerHandle getHandle() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		// Only persistent timers expose a handle; non-persistent ones throw IllegalStateException.
		if (timerInfo.isPersistent()) {
			return timerHandleImpl;
		}

		throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB._8114));
	}

	public ScheduleExpression getSchedule() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		ScheduleExpression expression = timerInfo.getScheduleExpression();
		// Only calendar timers carry a schedule, so interval timers reach the
		// IllegalStateException.
		if (expression != null)
			return expression;

		throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB._8115));
	}

	public boolean isPersistent() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		return timerInfo.isPersistent();
	}

	public boolean isCalendarTimer() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkInvokePermission();
		checkStatus();

		return timerInfo.getScheduleExpression() != null;
	}

	@Override
	public SerializableObjectFactory getSerializableObjectFactory() {
		// Writes only the id; on reading, SerializableTimer looks up the persistent timer or
		// builds a cancelled placeholder.
		return new SerializableTimer(timerId);
	}

	private void checkInvokePermission() throws IllegalStateException {
		// do nothing. TODO: timer timeout callback needs this check? look at
		// spec
	}

	public BeanContainer getBeanContainer() {
		return beanContainer;
	}

	public TimerInformation getTimerInfo() {
		return timerInfo;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	public Date getExpirationTime() {
		return expirationTime;
	}

	public Date getNextExpirationTimeAfterCurrent() {
		// Returns one step after the stored expiration time, or null when the calculator has no
		// further time.
		return timerInfo.getInterpretor().getNextExpirationTimeAfter(expirationTime);
	}

	public void incrementInvocationCount() {
		totalInvocationCount.incrementAndGet();
	}

	public int getInvocationCount() {
		return totalInvocationCount.get();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires the exact same class and then compares ids only.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TimerImpl timer = (TimerImpl) o;

		return timerId == timer.timerId;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, in the same way as Long.hashCode.
		return (int) (timerId ^ (timerId >>> 32));
	}

	public TimerHandleImpl getTimerHandleImpl() {
		return timerHandleImpl;
	}

	public String getFullMethodName() {
		return timerHandleImpl.getFullMethodName();
	}

	public String getModuleId() {
		return timerHandleImpl.getModuleId();
	}

	public String getBeanName() {
		return timerHandleImpl.getBeanName();
	}

	public void setTimerSynchronization(TimerSynchronization timerSynchronization) {
		this.timerSynchronization = timerSynchronization;
	}

	public TimerSynchronization getTimerSynchronization() {
		return timerSynchronization;
	}

	public boolean shouldRetryTimer() {
		// The first invocation is not a retry. With a maximum of 2, a count of 1 gives 0 retries
		// and allows a retry, while a count of 3 gives 2 retries and stops.
		int retrialCount = getInvocationCount() - 1;

		return retrialCount < EJBTimerExecutor.currentTimerExecutor().getMaxRetrialCount();
	}

	public Object getEntityPrimaryKey() {
		return timerInfo.getEntityPrimaryKey();
	}

	@Override
	public String toString() {
		return debugName;
	}

	public void setTargetedRuntime(String targetedRuntime) {
		this.targetedRuntime.set(targetedRuntime);
	}

	public String getTargetedRuntime() {
		return targetedRuntime.get();
	}

	public ClusterWideTimerMessage getFailbackMessage() {
		return failbackMessage.get();
	}

	public void setFailbackMessage(ClusterWideTimerMessage failbackMessage) {
		this.failbackMessage.set(failbackMessage);
	}
}
