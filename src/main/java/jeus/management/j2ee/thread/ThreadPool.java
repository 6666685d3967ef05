/*
 * Management bean that exposes one thread pool executor for monitoring and control. Each getter
 * and setter first checks a "control" permission built from the parent bean's permission name,
 * then delegates to the executor. When the wrapped target is not a ThreadPoolExecutor, getters
 * return -1, "Unavailable" or an empty list, and setters do nothing. Statistics come from a holder
 * built over the supplied map and skip the permission check. createMBean builds and registers the
 * bean under a parent, and the permission field is set only in makePermissions.
 */
package jeus.management.j2ee.thread;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.pool.ThreadInfo;
import jeus.util.pool.ThreadPoolExecutor;

public class ThreadPool extends J2EEManagedObjectSupport implements ThreadPoolMBean {
	/**
	 * Shared by every instance and returned from several methods, so a change made through one
	 * caller would be seen by all.
	 */
	private static final List EMPTY_LIST = new Vector();
	private static final String UNAVAILABLE_STRING = "Unavailable";

	private final ThreadPoolExecutor executor;
	private ResourcePermission threadPoolPermission;
	private final ThreadPoolStatsHolder statHolder;

	/**
	 * Accepts any object; anything other than a ThreadPoolExecutor leaves executor null and turns
	 * every executor call into a default value. The assert fires only when assertions are enabled;
	 * otherwise a null map goes straight to the holder constructor.
	 */
	public ThreadPool(Object target, Map<String, TimeStatisticHolder> statsMap) {
		if (target instanceof ThreadPoolExecutor) {
			executor = (ThreadPoolExecutor) target;
		} else {
			executor = null;
		}
		assert (statsMap != null);
		statHolder = new ThreadPoolStatsHolder(statsMap);
	}

	@Override
	protected String initPermissionName() {
		// The parent's permission name is read through a proxy from the MBean server. For example,
		// a parent named "a.b" and this bean named "pool1" give "a.b.threadpool.pool1".
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + ".threadpool." + myNameString;
	}

	@Override
	protected void makePermissions() {
		// The superclass builds its own permissions first; this one adds only the "control" action
		// on this bean's permission name.
		super.makePermissions();
		threadPoolPermission = PermissionMaker.makeResourcePermission(getPermissionName(),
				"control");
	}

	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target,
			Map<String, TimeStatisticHolder> statsMap) throws InstanceAlreadyExistsException {
		ThreadPool object = new ThreadPool(target, statsMap);
		// Registers the new bean with the "JeusService" and "ThreadPool" type names under the
		// given parent; a clash is reported as InstanceAlreadyExistsException.
		return object.createMBean(mBeanName, "JeusService", parent,
				parentKeyMap, "ThreadPool");
	}

	@Override
	public boolean allowsCoreThreadTimeOut() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		return executor != null && executor.allowsCoreThreadTimeOut();
	}

	@Override
	public void allowCoreThreadTimeOut(boolean value) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			executor.allowCoreThreadTimeOut(value);
		}
	}

	@Override
	public long getKeepAliveTime() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			// Keep-alive time is read and written in milliseconds, so a value of 5000 means five
			// seconds.
			return executor.getKeepAliveTime(TimeUnit.MILLISECONDS);
		}
		return -1;
	}

	@Override
	public void setKeepAliveTime(long time) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			executor.setKeepAliveTime(time, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public int getMaximumPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getMaximumPoolSize();
		}
		return -1;
	}

	@Override
	public void setMaximumPoolSize(int max) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			executor.setMaximumPoolSize(max);
		}
	}

	@Override
	public int getCorePoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getCorePoolSize();
		}
		return -1;
	}

	@Override
	public void setCorePoolSize(int max) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			executor.setCorePoolSize(max);
		}
	}

	@Override
	public int getActiveCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getActiveCount();
		}
		return -1;
	}

	@Override
	public int getPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getPoolSize();
		}
		return -1;
	}

	@Override
	public long getTaskCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getTaskCount();
		}
		return -1;
	}

	@Override
	public long getCompletedTaskCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getCompletedTaskCount();
		}
		return -1;
	}

	@Override
	public long getLargestPoolSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getLargestPoolSize();
		}
		return -1;
	}

	@Override
	public String getWorkQueueName() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			// Reports the queue's implementation class name, not a configured name.
			return executor.getQueue().getClass().getName();
		}
		return UNAVAILABLE_STRING;
	}

	@Override
	public int getWorkQueueRemainingCapacity() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getQueue().remainingCapacity();
		}
		return -1;
	}

	@Override
	public int getWorkQueueSize() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getQueue().size();
		}
		return -1;
	}

	@Override
	public List getActiveThreadInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		// Returns the shared empty list even when an executor is present; per-thread details come
		// from getThreadInfoList and getSnapshotOfThreads.
		return EMPTY_LIST;
	}

	@Override
	public List<ThreadInfo> getThreadInfoList() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			// Passes false, where getSnapshotOfThreads passes true; the two methods differ only in
			// this flag.
			return executor.getThreadInfoList(false);
		}
		return EMPTY_LIST;
	}

	@Override
	public List<ThreadInfo> getSnapshotOfThreads() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			return executor.getThreadInfoList(true);
		}
		return EMPTY_LIST;
	}
	
	@Override
	public void interruptWorker(long tid, boolean forcefully) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			executor.interruptWorker(tid, forcefully);
		}
	}

	@Override
	public String getStackTrace(long tid) {
		SecurityCommonService.checkPermissionWithRuntimeException(this.threadPoolPermission);
		if (executor != null) {
			String[] threadName = new String[1];
			// threadName is a one-slot array handed to the executor, and null is passed as the
			// second argument.
			StackTraceElement[] stackTrace = executor.getStackTrace(tid, null, threadName);
			// A null or empty trace gives the same "Unavailable" text as a missing executor.
			if (stackTrace == null || stackTrace.length == 0) {
				return UNAVAILABLE_STRING;
			}
			StringBuilder strBuffer = new StringBuilder(768);
			strBuffer.append("Current Stack Trace:");
			for (int i = 0; i < stackTrace.length; i++) {
				// Each frame goes on its own tab-indented line after the header, for example
				// "Current Stack Trace:", newline, tab, "at A.run(A.java:10)".
				strBuffer.append("\n\tat ").append(stackTrace[i]);
			}
			return strBuffer.toString();
		}
		return UNAVAILABLE_STRING;
	}

	@Override
	public Stats getstats() {
		return statHolder.toValueObject();
	}
}
