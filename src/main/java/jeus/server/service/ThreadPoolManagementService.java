/*
 * Builds the server's system thread pool from the server descriptor and registers thread pool
 * MBeans with JMX. initSystemThreadPool must run first, because it creates the singleton that
 * getInstance returns; once that singleton exists, later calls do nothing. createThreadPoolMBean
 * registers a pool's MBean at once when JMX is ready and otherwise parks the pool in a static map.
 * createMBean later drains that map, so pools created before JMX starts still get their MBeans.
 */
package jeus.server.service;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.bind.ThreadPoolingDescriptorJaxbHelper;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.management.j2ee.thread.ThreadPool;
import jeus.server.config.SystemThreadPoolTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.work.StatisticManagedThreadPoolImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.StuckThreadHandlingActionType;
import jeus.util.pool.Warning;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;

/**
 * ThreadPool management class
 */

public class ThreadPoolManagementService extends JEUSService {
	/**
	 * Static and on the jeus.threadpool category; it hides the inherited instance logger, so
	 * logging in this class goes to this category.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.threadpool");
	/**
	 * Holds pools whose MBeans were requested before JMX was ready, with their statistics maps; a
	 * pool queued twice keeps only the latest map.
	 */
	private static Map<StatisticManagedThreadPoolImpl, Map<String, TimeStatisticHolder>> pendingMBeans = new HashMap<StatisticManagedThreadPoolImpl, Map<String, TimeStatisticHolder>>();

	private static ManagedThreadPool systemThreadPool;
	private static ThreadPoolManagementService threadPoolManager;

	public static ThreadPoolManagementService getInstance() {
		return threadPoolManager;
	}

	public static void initSystemThreadPool(JEUSServerDescriptor serverDescriptor) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (threadPoolManager != null) {
			return;
		}

		/*
		 * Create System ThreadPool
		 */
		threadPoolManager = new ThreadPoolManagementService();

		SystemThreadPoolType thrPoolType = serverDescriptor.getSystemThreadPoolType();
		StuckThreadHandlingType stuckThrType = thrPoolType.getStuckThreadHandling();
		StuckThreadHandlingActionType actionType = ThreadPoolingDescriptorJaxbHelper.getStuckActionType(stuckThrType.getActionOnStuckThread());
		int maxThreadNum = thrPoolType.getMax();

		// Threads reserved elsewhere come out of the configured maximum: for example, a max of 100
		// with 20 reserved leaves the system pool 80.
		if (serverDescriptor.hasSystemThreadPoolMaxConstraint()) {
			maxThreadNum -= serverDescriptor.getSumOfReservedThreadNum();
		}

		// create user warning class
		String userWarningClassName = stuckThrType.getUserWarningClass();
		Warning userWarningclass = null;
		if (userWarningClassName != null) {
			// The named class is loaded and instantiated by reflection, so it needs a public
			// no-argument constructor, and the cast fails unless it implements Warning; these
			// errors propagate to the caller.
			Class clazz = Class.forName(userWarningClassName);
			userWarningclass = (Warning) clazz.newInstance();
		}

		systemThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("threadpool.System", thrPoolType.getMin(), maxThreadNum,
				thrPoolType.getKeepAliveTime(), thrPoolType.getQueueSize(), true,
				stuckThrType.getMaxStuckThreadTime(), actionType,
				stuckThrType.getStuckThreadCheckPeriod(), userWarningclass);

		// Registered only after the pool exists, so later domain configuration changes reach the
		// observer.
		ConfigurationManagerAgentService.addDomainListener(new SystemThreadPoolTypeObserver());
	}

	@Override
	public void createMBean(String srvName, ObjectName parent) {
		ServerContext context = JeusEnvironment.currentServerContext();
		for(StatisticManagedThreadPoolImpl poolImpl : pendingMBeans.keySet()) {
			try {
				J2EEManagedObject mbean = ThreadPool.createMBean(poolImpl.getName(), context.getRuntimeObjectName(), poolImpl, pendingMBeans.get(poolImpl));
				poolImpl.setThreadPoolMBean(mbean);
			} catch(InstanceAlreadyExistsException e) {
				logger.log(Level.INFO, "failed to create ThreadPoolMBean but ignored", e);
			}
		}
		// Cleared after the loop so that queued pools are registered only once.
		pendingMBeans.clear();
	}
	
	public static void createThreadPoolMBean(StatisticManagedThreadPoolImpl statisticManagedThreadPool, Map<String, TimeStatisticHolder> statsMap) {
		// Before JMX is ready the MBean cannot be registered, so the request waits in
		// pendingMBeans until createMBean runs.
		if(JMXManager.isReady()) {
			ServerContext context = JeusEnvironment.currentServerContext();
			try {
				J2EEManagedObject mbean = ThreadPool.createMBean(statisticManagedThreadPool.getName(), context.getRuntimeObjectName(), statisticManagedThreadPool, statsMap);
				statisticManagedThreadPool.setThreadPoolMBean(mbean);
			} catch(InstanceAlreadyExistsException e) {
				logger.log(Level.INFO, "failed to create ThreadPoolMBean but ignored", e);
			}
		}
		else {
			pendingMBeans.put(statisticManagedThreadPool, statsMap);
		}
	}

	@Override
	public void destroyMBean() {
	}

	@Override
	public String initPermissionName() {
		return null;
	}
}
