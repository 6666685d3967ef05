package jeus.ejb.timer.persistent;

import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;

/**
 * What the timer service keeps of a timer, and, for a persistent timer, the row of the timer
 * database it is stored in: where the timer runs, which bean method it calls, and when. As the
 * handle of a persistent timer it finds the timer again by its id.
 */
@Entity
@Table(name = "TimerHandleListv1")
public class TimerHandleImpl implements TimerHandle, Serializable {
	private static final long serialVersionUID = 5349316574320785041L;

	/**
	 * Assigned when the row is stored; getTimer finds the timer again by this id alone, so it has
	 * to be unique.
	 */
	@Id
	@GeneratedValue
	private long id;

	/**
	 * Whether the timer is persistent, which is stored; persisted below is whether the row exists
	 * now.
	 */
	private boolean persistent;
	private String domainName;
	private String clusterName;
	private String serverName;
	private String applicationName;
	private String moduleId;
	private String beanName;
	private String fullMethodName;

	/**
	 * Kept as a large object column, since the serialized data has no fixed size.
	 */
	@Lob
	private Serializable serializableData;

	/**
	 * The period of an interval timer in milliseconds; 0 for a single-action timer.
	 */
	private long intervalDuration;

	/**
	 * The schedule of a calendar timer; null for any other timer.
	 */
	private String scheduleExpression;

	/**
	 * Milliseconds since the epoch; 0 when the timer doesn't expire again.
	 */
	private long nextExpirationTime;

	/**
	 * How many times the timer has run so far, stored with the row.
	 */
	private int totalExecutionCount;

	/**
	 * Whether this handle is stored in the timer database now.
	 */
	@Transient
	private transient boolean persisted;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isPersistedToDatabase() {
		return persisted;
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getFullMethodName() {
		return fullMethodName;
	}

	public void setFullMethodName(String fullMethodName) {
		this.fullMethodName = fullMethodName;
	}

	public Serializable getSerializableData() {
		return serializableData;
	}

	public void setSerializableData(Serializable serializableData) {
		this.serializableData = serializableData;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public void setIntervalDuration(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	public String getScheduleExpression() {
		return scheduleExpression;
	}

	public void setScheduleExpression(String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
	}

	public long getNextExpirationTime() {
		return nextExpirationTime;
	}

	public void setNextExpirationTime(long nextExpirationTime) {
		this.nextExpirationTime = nextExpirationTime;
	}

	public int getTotalExecutionCount() {
		return totalExecutionCount;
	}

	public void setTotalExecutionCount(int totalExecutionCount) {
		this.totalExecutionCount = totalExecutionCount;
	}

	/**
	 * Returns the timer this handle stands for, as long as it lives in this server.
	 */
	public Timer getTimer() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		// Outside a timer executor there is nothing to look in, and the timer counts as missing.
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		TimerImpl timer = executor == null ? null : executor.getPersistentTimer(id);
		// A timer that is cancelled but still held by the executor is reported as missing, like
		// one that is gone.
		if (timer == null || timer.isCancelled()) {
			throw new NoSuchObjectLocalException("The timer " + id + " does not exist.");
		}
		return timer;
	}

	/**
	 * Shows the id and the bean method, not the schedule, e.g. "TimerHandle{id=7,
	 * mod/Bean.timeout}".
	 */
	public String toString() {
		return "TimerHandle{id=" + id + ", " + moduleId + "/" + beanName + "." + fullMethodName + "}";
	}
}
