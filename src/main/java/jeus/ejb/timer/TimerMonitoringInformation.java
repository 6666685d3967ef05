/*
 * A serializable snapshot of one timer for monitoring, made of plain fields with setters and
 * getters. User info is resolved separately by deserializeUserInfo, from the bytes in the
 * serializable data, using the owning bean container's class loader. Snapshots sort by external
 * id, ignoring case.
 */
package jeus.ejb.timer;

import java.io.Serializable;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.timer.persistent.BunchOfSerializableData;
import jeus.util.Serializer;

public class TimerMonitoringInformation implements Serializable, Comparable {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible while the class's fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 70L;
	private String id; // ExternalTimerId
	/**
	 * The numeric id, as distinct from the string id, which for non-persistent timers carries a
	 * prefix.
	 */
	private long realId;
	private boolean persistent;
	private String domainName;
	private String clusterName;
	private String serverName;
	private String applicationName;
	private String moduleId;
	private String beanName;
	private String fullMethodName;
	/**
	 * deserializeUserInfo casts this to BunchOfSerializableData, so any other type causes a
	 * ClassCastException there.
	 */
	private Serializable serializableData;
	private long intervalDuration;
	private String scheduleExpression;
	private long nextExpirationTime;
	private int totalExecutionCount;
	/**
	 * Filled only by deserializeUserInfo, never by a setter.
	 */
	private Serializable userInfo;

	public void setRealId(long id) {
		this.realId = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDomainName(String name) {
		domainName = name;
	}

	public void setClusterName(String name) {
		clusterName = name;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public void setApplicationName(String name) {
		applicationName = name;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setFullMethodName(String methodName) {
		fullMethodName = methodName;
	}

	public void setSerializableData(Serializable data) {
		serializableData = data;
	}

	public void setIntervalDuration(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	public void setScheduleExpression(String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
	}

	public void setNextExpirationTime(long nextExpirationTime) {
		this.nextExpirationTime = nextExpirationTime;
	}

	public void setTotalExecutionCount(int totalExecutionCount) {
		this.totalExecutionCount = totalExecutionCount;
	}

	public void deserializeUserInfo() {
		// The container is looked up by module id and bean name, and only an AbstractContainer
		// supplies the class loader. Nothing happens for other containers or when the user-info
		// bytes are null, and a deserialization failure leaves the field unchanged.
		BeanContainer beanContainer = EJBEngine.getContainer(getModuleId(), getBeanName());
		if (beanContainer instanceof AbstractContainer) {
			AbstractContainer container = (AbstractContainer) beanContainer;
			BunchOfSerializableData data = (BunchOfSerializableData) getSerializableData();
			byte[] userInfo = data.getUserInfo();
			if (userInfo != null) {
				try {
					this.userInfo = (Serializable) Serializer.deserializeStatic(userInfo, container.getClassLoader());
				} catch (Exception e) {
					// user info stays unset
				}
			}
		}
	}

	public Serializable getUserInfo() {
		return userInfo;
	}

	public String getId() {
		return id;
	}

	public long getRealId() {
		return realId;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getFullMethodName() {
		return fullMethodName;
	}

	public Serializable getSerializableData() {
		return serializableData;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public String getScheduleExpression() {
		return scheduleExpression;
	}

	public long getNextExpirationTime() {
		return nextExpirationTime;
	}

	public int getTotalExecutionCount() {
		return totalExecutionCount;
	}

	public int compareTo(Object o) {
		// Objects of any other type compare as 0, and ids compare ignoring case, so "NP1" and
		// "np1" order the same.
		if (o instanceof TimerMonitoringInformation) {
			TimerMonitoringInformation other = (TimerMonitoringInformation) o;
			return getId().compareToIgnoreCase(other.getId());
		}

		return 0;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
