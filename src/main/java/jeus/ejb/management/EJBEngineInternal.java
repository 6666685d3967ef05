/*
 * Exposes EJB engine internals over JMX: the blocked-thread count and ratio, statistics for every
 * EJB on the current server, inspection and interruption of RMI threads, and listing or cancelling
 * EJB timers. Each public operation first checks its own resource permission, built in
 * makePermissions under the server's permission name plus ".ejb", so those fields must be set
 * before operations are called. Thread operations go to an ActiveManager, and timer operations go
 * to the current EJBTimerExecutor, which is fetched on each call and rejected when absent. The
 * timer operations walk persistent timers first, then non-persistent ones.
 */
package jeus.ejb.management;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.ejb.EJBEngine;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.ejbserver.EJBThreadInfo;
import jeus.ejb.timer.EJBModuleInformation;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerMonitoringInformation;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.Server;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.server.JeusEnvironment;

public class EJBEngineInternal extends J2EEManagedObjectSupport implements EJBEngineInternalMBean
{
	/**
	 * Shared by cancelTimer and cancelTimersOf to log each timer whose cancel call fails.
	 */
	private static final JeusLogger timerLogger = JeusLogger.getLogger("jeus.ejb.timer");
	private EJBEngine server;
	/**
	 * Captured once at construction and used by the RMI thread operations, whereas
	 * getblockThreadCount and the monitoring provider fetch the current ActiveManager on every
	 * call.
	 */
	private ActiveManager activeManager;
	/**
	 * One permission per operation, each assigned only in makePermissions.
	 */
	private Permission getblockThreadCountPermission;
	private Permission getStatsPermission;
	private Permission getRMIThreadInfoPermission;
	private Permission getAllRMIThreadInfosPermission;
	private Permission getStackTracePermission;
	private Permission interruptThreadPermission;
	private Permission queryTimerListPermission;
	private Permission cancelTimerPermission;

	/**
	 * The target must be an EJBEngine, or the cast throws ClassCastException.
	 */
	public EJBEngineInternal(Object target)
	{
		activeManager = ActiveManager.currentActiveManager();
		server = (EJBEngine) target;
	}

	/**
	 * Builds the instance and registers it under the parent with type "JeusService" and name
	 * "EJBEngine", the same keys makeObjectName uses.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException
	{
		EJBEngineInternal mo = new EJBEngineInternal(target);
		return mo.createMBean(srvName, "JeusService", parent, parentKeyMap, "EJBEngine");
	}

	/**
	 * Derives the permission name by appending ".ejb" to the server MBean's permission name.
	 */
	protected String initPermissionName()
	{
		J2EEServer engineContainer = Server.getMBeanInstance();
		return engineContainer.getPermissionName() + ".ejb";
	}

	/**
	 * Calls the superclass first, then builds one resource permission per action. The stack-trace
	 * field uses the action "getRMIThreadStackTrace", so a grant must use that action name.
	 */
	protected void makePermissions()
	{
		super.makePermissions();
		getblockThreadCountPermission = PermissionMaker.makeResourcePermission(permissionName, "getblockThreadCount");
		getStatsPermission = PermissionMaker.makeResourcePermission(permissionName, "getStats");
		getRMIThreadInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getRMIThreadInfo");
		getAllRMIThreadInfosPermission = PermissionMaker.makeResourcePermission(permissionName, "getAllRMIThreadInfos");
		getStackTracePermission = PermissionMaker.makeResourcePermission(permissionName, "getRMIThreadStackTrace");
		interruptThreadPermission = PermissionMaker.makeResourcePermission(permissionName, "interruptRMIThread");
		queryTimerListPermission = PermissionMaker.makeResourcePermission(permissionName, "queryTimerList");
		cancelTimerPermission = PermissionMaker.makeResourcePermission(permissionName, "cancelTimer");
	}

	/**
	 * Starts from a null list, so the single handler registered here for
	 * "ejb-active-management-ratio" replaces any earlier monitor list.
	 */
	public void refreshMonitoring()
	{
		List monitorList = null;
		monitorList = addHandler(monitorList, "ejb-active-management-ratio", null, activeManagementProvider);
		setMonitorList(monitorList);
	}

	/**
	 * Reports the blocked-thread ratio as a Float when an ActiveManager exists, otherwise an
	 * Integer 0, so consumers must accept both Number types.
	 */
	private DataProvider activeManagementProvider = new DataProvider()
	{
		public Object getMonitorValue()
		{
			ActiveManager activeManager = ActiveManager.currentActiveManager();
			if (activeManager != null)
				return Float.valueOf(activeManager.getBlockedThreadRatio());
			return new Integer(0);
		}

		// Never reports a fatal cause, so the handler can only raise a warning.
		public String getFatalCause(MonitorHandler handler)
		{
			return null;
		}

		// The message appends the handler's observed value, which is the ratio returned by
		// getMonitorValue.
		public String getWarningCause(MonitorHandler handler)
		{
			return "The number of blocked threads in EJB Engine exceeds the warning ratio, blocked thread : "
					+ handler.getObservedValue();
		}
	};

	/**
	 * Produces the name in the "JEUS" domain that createMBean would register, without creating an
	 * MBean.
	 */
	public static ObjectName makeObjectName(ObjectName objName, String name) throws MalformedObjectNameException
	{
		Hashtable t = getObjectNameKeyTable(objName, parentKeyMap, name, "JeusService", "EJBEngine");
		return new ObjectName("JEUS", t);
	}

	/**
	 * Returns 0 instead of failing when no ActiveManager is current.
	 */
	public int getblockThreadCount()
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getblockThreadCountPermission);
		ActiveManager activeManager = ActiveManager.currentActiveManager();
		if (activeManager != null)
			return activeManager.getNumBlockedThread();
		return 0;
	}

	/**
	 * Queries every EJB MBean of the current server, reads each one's stats through a proxy and
	 * keys them by object name. The result is an empty map when no EJBs are found.
	 */
	public Map getStats() throws JeusManagementException
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getStatsPermission);
		HashMap<ObjectName, Stats> map = new HashMap<ObjectName, Stats>();
		ObjectName[] names = JMXUtility.queryEJBs(mbs, JeusEnvironment.getCurrentServerName(), null, null);
		for (int i = 0; i < names.length; i++)
		{
			ObjectName name = names[i];
			EJBMBean mbean = ClientSideJMXUtility.getProxy(mbs, name, EJBMBean.class, false);
			map.put(name, mbean.getstats());
		}
		return map;
	}

	/**
	 * Delegates to the ActiveManager captured in the constructor. The same holds for the next
	 * three thread operations.
	 */
	public EJBThreadInfo getRMIThreadInfo(long threadId)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getRMIThreadInfoPermission);
		return activeManager.getRMIThreadInfo(threadId);
	}

	public List<EJBThreadInfo> getAllRMIThreadInfos()
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getAllRMIThreadInfosPermission);
		return activeManager.getAllRMIThreadInfos();
	}

	public String getRMIThreadStackTrace(long threadId)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getStackTracePermission);
		return activeManager.getThreadStackTrace(threadId);
	}

	public boolean interruptRMIThread(long threadId)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(interruptThreadPermission);
		return activeManager.interruptThread(threadId);
	}

	/**
	 * Groups all timers by module id, with one EJBModuleInformation per module and one increment
	 * per timer under its bean name. For example, two persistent timers of bean A and one
	 * non-persistent timer of bean B, all in module m1, give one entry for m1: A is counted twice
	 * and B once. The order of the returned entries follows the HashMap and is unspecified.
	 */
	public Collection<EJBModuleInformation> queryTimerContainedEJBModules() throws JeusManagementException
	{
		SecurityCommonService.checkPermissionWithRuntimeException(queryTimerListPermission);
		EJBTimerExecutor ejbTimerExecutor = EJBTimerExecutor.currentTimerExecutor();
		// A missing executor is reported as a checked management error rather than an empty
		// result.
		if (ejbTimerExecutor == null)
			throw new JeusManagementException("The timer service not ready.");
		Map<String, EJBModuleInformation> moduleInfoMap = new HashMap<String, EJBModuleInformation>();
		EJBModuleInformation moduleInfo;
		for (TimerImpl timer : ejbTimerExecutor.getPersistentTimers())
		{
			moduleInfo = moduleInfoMap.get(timer.getModuleId());
			if (moduleInfo == null)
			{
				moduleInfo = new EJBModuleInformation(timer.getModuleId());
				moduleInfoMap.put(timer.getModuleId(), moduleInfo);
			}
			moduleInfo.incrementTimerCount(timer.getBeanName());
		}
		for (TimerImpl timer : ejbTimerExecutor.getNonPersistentTimers())
		{
			moduleInfo = moduleInfoMap.get(timer.getModuleId());
			if (moduleInfo == null)
			{
				moduleInfo = new EJBModuleInformation(timer.getModuleId());
				moduleInfoMap.put(timer.getModuleId(), moduleInfo);
			}
			moduleInfo.incrementTimerCount(timer.getBeanName());
		}
		return new ArrayList<EJBModuleInformation>(moduleInfoMap.values());
	}

	/**
	 * A null moduleId lists every timer; otherwise only timers whose module id equals it are
	 * listed. Persistent timers come before non-persistent ones.
	 */
	public Collection<TimerMonitoringInformation> queryTimerList(String moduleId) throws JeusManagementException
	{
		SecurityCommonService.checkPermissionWithRuntimeException(queryTimerListPermission);
		EJBTimerExecutor ejbTimerExecutor = EJBTimerExecutor.currentTimerExecutor();
		if (ejbTimerExecutor == null)
			throw new JeusManagementException("The timer service not ready.");
		List<TimerMonitoringInformation> infoList = new ArrayList<TimerMonitoringInformation>();
		for (TimerImpl timer : ejbTimerExecutor.getPersistentTimers())
		{
			if (moduleId == null)
				infoList.add(makeScheduledTimerInformation(timer));
			else if (moduleId.equals(timer.getModuleId()))
				infoList.add(makeScheduledTimerInformation(timer));
		}
		for (TimerImpl timer : ejbTimerExecutor.getNonPersistentTimers())
		{
			if (moduleId == null)
				infoList.add(makeScheduledTimerInformation(timer));
			else if (moduleId.equals(timer.getModuleId()))
				infoList.add(makeScheduledTimerInformation(timer));
		}
		return infoList;
	}

	/**
	 * The isPersistent flag picks which store is searched for the id, so the same id in the wrong
	 * store yields the not-found message _3502. The result is always a message string: the
	 * exception text on a failed cancel, or _3503 on success.
	 */
	public String cancelTimer(long id, boolean isPersistent) throws JeusManagementException
	{
		SecurityCommonService.checkPermissionWithRuntimeException(cancelTimerPermission);
		EJBTimerExecutor ejbTimerExecutor = EJBTimerExecutor.currentTimerExecutor();
		if (ejbTimerExecutor == null)
			throw new JeusManagementException("The timer service not ready.");
		TimerImpl timer;
		if (isPersistent)
			timer = ejbTimerExecutor.getPersistentTimer(id);
		else
			timer = ejbTimerExecutor.getNonpersistentTimer(id);
		if (timer != null)
		{
			try
			{
				// Only IllegalStateException and EJBException are caught; either one is logged
				// with the external timer id and its message is returned.
				timer.cancel();
			} catch (IllegalStateException e)
			{
				timerLogger.log(JeusMessage_EJB4._3501_LEVEL, JeusMessage_EJB4._3501, timer.getExternalTimerId(), e);
				return e.getMessage();
			} catch (EJBException e)
			{
				timerLogger.log(JeusMessage_EJB4._3501_LEVEL, JeusMessage_EJB4._3501, timer.getExternalTimerId(), e);
				return e.getMessage();
			}
			return JeusMessageBundles.getMessage(JeusMessage_EJB4._3503);
		}
		return JeusMessageBundles.getMessage(JeusMessage_EJB4._3502);
	}

	/**
	 * Requires both the query and the cancel permission. Unlike queryTimerList, a null moduleId is
	 * rejected instead of meaning all modules.
	 */
	public String cancelTimersOf(String moduleId) throws JeusManagementException
	{
		SecurityCommonService.checkPermissionWithRuntimeException(queryTimerListPermission);
		SecurityCommonService.checkPermissionWithRuntimeException(cancelTimerPermission);
		EJBTimerExecutor ejbTimerExecutor = EJBTimerExecutor.currentTimerExecutor();
		if (ejbTimerExecutor == null)
			throw new JeusManagementException("The timer service not ready.");
		if (moduleId == null)
			throw new JeusManagementException("Illegal module ID");
		// Matching timers are gathered into a separate list first, so the cancel calls run after
		// iteration over the executor's collections has finished.
		List<TimerImpl> timers = new ArrayList<TimerImpl>();
		for (TimerImpl timer : ejbTimerExecutor.getPersistentTimers())
			if (moduleId.equals(timer.getModuleId()))
				timers.add(timer);
		for (TimerImpl timer : ejbTimerExecutor.getNonPersistentTimers())
			if (moduleId.equals(timer.getModuleId()))
				timers.add(timer);
		// With no matches, a literal text is returned rather than a bundle message.
		if (timers.isEmpty())
			return "There are no timers.";
		else
		{
			// One failed cancel does not stop the rest. The result is _3504 if any timer failed,
			// otherwise _3503.
			boolean errorOccurred = false;
			for (TimerImpl timer : timers)
			{
				try
				{
					timer.cancel();
				} catch (IllegalStateException e)
				{
					timerLogger.log(JeusMessage_EJB4._3501_LEVEL, JeusMessage_EJB4._3501, timer.getExternalTimerId(), e);
					errorOccurred = true;
				} catch (EJBException e)
				{
					timerLogger.log(JeusMessage_EJB4._3501_LEVEL, JeusMessage_EJB4._3501, timer.getExternalTimerId(), e);
					errorOccurred = true;
				}
			}
			if (errorOccurred)
				return JeusMessageBundles.getMessage(JeusMessage_EJB4._3504);
			return JeusMessageBundles.getMessage(JeusMessage_EJB4._3503);
		}
	}

	/**
	 * Copies the identifiers and persistence flag from the timer and the location, bean and
	 * schedule details from its handle.
	 */
	private TimerMonitoringInformation makeScheduledTimerInformation(TimerImpl timer)
	{
		TimerMonitoringInformation info = new TimerMonitoringInformation();
		TimerHandleImpl timerHandle = timer.getTimerHandleImpl();
		info.setId(timer.getExternalTimerId());
		info.setRealId(timer.getTimerId());
		info.setPersistent(timer.getTimerInfo().isPersistent());
		info.setDomainName(timerHandle.getDomainName());
		info.setClusterName(timerHandle.getClusterName());
		info.setServerName(timerHandle.getServerName());
		info.setApplicationName(timerHandle.getApplicationName());
		info.setModuleId(timerHandle.getModuleId());
		info.setBeanName(timerHandle.getBeanName());
		info.setFullMethodName(timerHandle.getFullMethodName());
		info.setSerializableData(timerHandle.getSerializableData());
		// Called after setSerializableData has supplied the handle's serialized data, so keep it
		// after that line.
		info.deserializeUserInfo();
		info.setIntervalDuration(timerHandle.getIntervalDuration());
		info.setScheduleExpression(timerHandle.getScheduleExpression());
		info.setNextExpirationTime(timer.getExpirationTime().getTime());
		info.setTotalExecutionCount(timerHandle.getTotalExecutionCount());
		return info;
	}
}
