/*
 * Keeps the active EJB timers of this server and drives their expiry. Timers are created with a
 * handle that gets its id from the database when persistent or from an in-memory sequence
 * otherwise, and they are tracked in two concurrent maps keyed by that id. Either init or
 * initDefaultForEmbeddable must run first, because they set the retry settings and the thread
 * pool. On expiry the system scheduler runs an EJBTimerWorker, which queues an InternalWork on the
 * timer service pool, which calls the container's timeout callback. Timers targeted at another
 * server are sent there as serialized ClusterWideTimerMessages and rebuilt by
 * scheduleClusterWideTimer, while creation and cancellation inside a transaction are passed to a
 * TimerSynchronization.
 */
package jeus.ejb.timer;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.timer.cluster.ClusterWideTimerMessage;
import jeus.ejb.timer.cluster.ClusterWideTimerServiceListener;
import jeus.ejb.timer.persistent.BunchOfSerializableData;
import jeus.ejb.timer.persistent.EJBTimerDatabaseManager;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.scf.SCFContext;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transaction.TMCommonService;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.pool.Work;
import jeus.util.properties.JeusThreadPoolProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DatabaseSettingType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.TimerServiceType;

public class EJBTimerExecutor {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer");
    private static final JeusLogger timerServiceLogger = JeusLogger.getLogger("jeus.ejb.timer.service");
    
	/**
	 * Exposed through getMaxRetrialCount for other classes; it is set to 1 in embeddable mode.
	 */
	private int maxRetrialCount;
	/**
	 * Treated as milliseconds, since retryTimerWhenTxRolledBack adds it to
	 * System.currentTimeMillis(); the embeddable default is 5000.
	 */
	private long retrialInterval;
	private ManagedThreadPool timerServiceThreadPool;
	/**
	 * Shared scheduler that every delay here is handed to, as target time minus the current time
	 * in milliseconds.
	 */
	private ScheduledExecutor systemScheduler = ScheduledExecutor.getInstance();
	/**
	 * Static, so it is shared by every executor instance; it starts true and is changed only by
	 * the configuration in init or by initDefaultForEmbeddable.
	 */
	private static boolean supportPersistentService = true;

	/**
	 * Built in init but initialized lazily by getTimerDatabaseManager; code here reaches it
	 * through that getter.
	 */
	private EJBTimerDatabaseManager timerDatabaseManager;

	// sequence base non-persistent timer ids
	private final AtomicLong nonPersistentTimerIdSequence = new AtomicLong();

	// persistent timers only
	private Map<Long, TimerImpl> activePersistentTimerMap = new ConcurrentHashMap<Long, TimerImpl>();
	// non-persistent timers only
    private Map<Long, TimerImpl> activeNonpersistentTimerMap = new ConcurrentHashMap<Long, TimerImpl>();

	/**
	 * Component name that cluster timer messages are addressed to in sendClusterWideTimerMessage.
	 */
	public static final String TIMER_SERVICE_GMS_COMPONENT = "EJBClusterWideTimerService";
	/**
	 * Set only when the cluster listener is registered in init, and cleared by shutdown.
	 */
	private boolean clusterWideServiceReady;

	/**
	 * Returns null when no default engine exists, so callers must check the result.
	 */
	public static EJBTimerExecutor currentTimerExecutor() {
		EJBEngine engine = EJBEngine.getDefaultEngine();
		if (engine == null)
			return null;
		return engine.getTimerExecutor();
	}

	/**
	 * Reads retry and pool settings, picks the database settings, and registers the cluster
	 * listener when the conditions below hold.
	 */
	public void init(TimerServiceType timerServiceType) throws EJBServerException {
		maxRetrialCount = timerServiceType.getMaxRetrialCount();
		retrialInterval = timerServiceType.getRetrialInterval();

		// timerService thread pool init : pooling
		PoolingType poolType = timerServiceType.getThreadPool();
		// Pool sizes and period come from the configured pooling element; the pool must exist
		// before any timer expires, since InternalWork runs on it.
		timerServiceThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("EJBTimerService", poolType.getMin().intValue(), poolType.getMax().intValue(), poolType.getPeriod().longValue(),
				JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);

		if (timerServiceType.isSetSupportPersistence()) {
			supportPersistentService = timerServiceType.getSupportPersistence().booleanValue();
		}

		JEUSDomainDescriptor domainDescriptor = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		assert domainDescriptor != null;
		JEUSServerDescriptor jeusServerDescriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		assert jeusServerDescriptor != null;
		DatabaseSettingType databaseSettingType = timerServiceType.getDatabaseSetting();
		// On a clustered server, the cluster-wide timer service's database settings replace the
		// server's own timer-service settings when they are set.
		if (jeusServerDescriptor.isClustered()) {
			ClusterType clusterType = domainDescriptor.getClusterTypeOf(jeusServerDescriptor.getServerName());
			if (clusterType.isSetClusterWideTimerService()) {
				databaseSettingType = clusterType.getClusterWideTimerService().getDatabaseSetting();
			}
		}

		// create EJBTimerDatabaseManager instance.
		timerDatabaseManager = new EJBTimerDatabaseManager(databaseSettingType);

		// setting cluster wide timer listener on TimerService channel.
		String clusterName = domainDescriptor.getClusterNameOf(JeusEnvironment.getCurrentServerName());
		// The listener that receives cluster timer messages is registered only when this server
		// belongs to a cluster and the timer service sets its own database settings.
		if ((clusterName != null) && timerServiceType.isSetDatabaseSetting()) {
            SCFContext context = JEUSGroupManagementService.getClusterSCFContext();
            context.registerListener(new ClusterWideTimerServiceListener());
            clusterWideServiceReady = true;
        }
	}

	/**
	 * Defaults for embeddable mode: persistence off, one retry, 5000 ms between retries, and a
	 * pool of 2 to 30 threads; no database manager or cluster listener is set up.
	 */
	public void initDefaultForEmbeddable() {
		supportPersistentService = false;
		maxRetrialCount = 1;
		retrialInterval = 5000L;
		timerServiceThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("EJBTimerService", 2, 30, 3600000,
				JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);
	}

	/**
	 * Forgets all tracked timers and destroys the pool; tasks already handed to the system
	 * scheduler are not touched here.
	 */
	public void shutdown() {
		activePersistentTimerMap.clear();
		activeNonpersistentTimerMap.clear();
		ManagedThreadPoolFactory.destroyJeusThreadPool(timerServiceThreadPool, 0L);
		if (clusterWideServiceReady) {
            clusterWideServiceReady = false;
        }
	}

	/**
	 * The persistence flag of the timer's information picks the map, so the same id may exist in
	 * both maps, because database ids and sequence ids are separate; putting an existing id
	 * replaces the earlier entry.
	 */
	public void addTimerInstance(TimerImpl timerImpl) {
		if (timerImpl.getTimerInfo().isPersistent()) {
			activePersistentTimerMap.put(timerImpl.getTimerId(), timerImpl);
		} else {
			activeNonpersistentTimerMap.put(timerImpl.getTimerId(), timerImpl);
		}
	}

	/**
	 * Must see the same persistence flag as when the timer was added, or the entry stays in the
	 * other map.
	 */
	public void removeTimerInstance(TimerImpl timerImpl) {
		if (timerImpl.getTimerInfo().isPersistent()) {
			activePersistentTimerMap.remove(timerImpl.getTimerId());
		} else {
			activeNonpersistentTimerMap.remove(timerImpl.getTimerId());
		}
	}

	public TimerImpl getPersistentTimer(long timerId) {
		return activePersistentTimerMap.get(timerId);
	}

	/**
	 * Read-only view of the live map, so it shows timers added or removed after the call.
	 */
	public Collection<TimerImpl> getPersistentTimers() {
		return Collections.unmodifiableCollection(activePersistentTimerMap.values());
	}

	public TimerImpl getNonpersistentTimer(long timerId) {
		return activeNonpersistentTimerMap.get(timerId);
	}

	public Collection<TimerImpl> getNonPersistentTimers() {
		return Collections.unmodifiableCollection(activeNonpersistentTimerMap.values());
	}

	public int getMaxRetrialCount() {
		return maxRetrialCount;
	}

	/**
	 * create a new TimerImpl at beanContainer
	 */
	public TimerImpl createTimer(TimerInformation timerInfo, BeanContainer beanContainer) throws EJBException {

		// TimerService에 대해 embeddable 환경에서는 persistent를 쓸 수 없다
		if (timerInfo.isPersistent() && EJBEngine.getDefaultEngine().isEmbeddable()) {
			// Checked before any handle is built or persisted, so a rejected timer leaves nothing
			// behind.
			throw new EJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8203));
		}

		// The handle is filled first because persistTimerHandleToDatabase stores its fields.
		TimerHandleImpl handleImpl = createTimerHandleImpl(timerInfo, beanContainer);

		// A persistent timer gets a database id only when persistence is supported; otherwise,
		// even when persistent, it takes the next sequence value, which starts at 1 (the first
		// such timer gets 1, the next 2).
		if (timerInfo.isPersistent() && supportPersistentService()) {
			getTimerDatabaseManager().persistTimerHandleToDatabase(handleImpl);
		} else {
			handleImpl.setId(nonPersistentTimerIdSequence.incrementAndGet());
		}
		TimerImpl timerImpl = new TimerImpl(handleImpl, timerInfo, beanContainer);

		// Without an initial expiration time nothing is scheduled here, but the timer is still
		// added to the container.
		Date initialExpirationTime = timerInfo.getInitialExpirationTime();
		if (initialExpirationTime != null) {
			boolean isAssociatedWithTX = TMCommonService.isAssociatedWithTransaction();

			// Inside a transaction the first schedule is left to the synchronization with
			// HANDLE_CREATED instead of being made at once.
			if (isAssociatedWithTX) {
				// timer created within the transaction
				registerTimerSynchronization(timerImpl, TimerSynchronization.HANDLE_CREATED);
			} else {
				scheduleTimerWorker(timerImpl, initialExpirationTime);
			}
		}
		beanContainer.addTimerInstance(timerImpl);
		return timerImpl;
	}

	/**
	 * Wraps an existing handle without assigning an id, persisting or scheduling;
	 * scheduleClusterWideTimer uses it for handles received from another server.
	 */
	public TimerImpl createTimerInstanceOnly(TimerHandleImpl timerHandleImpl, TimerInformation timerInfo,
			BeanContainer beanContainer) throws EJBException {
		TimerImpl timerImpl = new TimerImpl(timerHandleImpl, timerInfo, beanContainer);
		beanContainer.addTimerInstance(timerImpl);
		return timerImpl;
	}

	/**
	 * Keeps at most one synchronization per timer: the first call registers it with the
	 * transaction registry and stores it on the timer, and later calls only overwrite its status,
	 * so creating and then cancelling in one transaction leaves TIMER_CANCELLED. If registration
	 * fails, the error is wrapped in an EJBException and nothing is stored.
	 */
	public void registerTimerSynchronization(TimerImpl timerImpl, int timerStatus) throws EJBException {
		TimerSynchronization timerSynch = timerImpl.getTimerSynchronization();
		if (timerSynch == null) {
			timerSynch = new TimerSynchronization(timerImpl, timerStatus);
			try {
				TxHelper.getTransactionSynchronizationRegistry().registerInterposedSynchronization(timerSynch);
			} catch (Exception e) {
				throw new EJBException(e);
			}

			timerImpl.setTimerSynchronization(timerSynch);
		} else {
			timerSynch.setStatus(timerStatus);
		}
	}

	/**
	 * A null time means nothing to schedule. The timer runs here when in embeddable mode or when
	 * this server is its targeted runtime; otherwise the time is forwarded to the targeted server.
	 */
	public void scheduleTimerWorker(TimerImpl timerImpl, Date scheduleTime) {
		if (scheduleTime == null) {
			return;
		}
		// if embeddable mode or targeted server, should do directly schedule.
		if (EJBEngine.getDefaultEngine().isEmbeddable()
        || JeusEnvironment.getCurrentServerName().equals(timerImpl.getTargetedRuntime())) {
			EJBTimerWorker newWorker = new EJBTimerWorker(timerImpl);
			timerImpl.setExpirationTime(scheduleTime);
			// The delay is the target time minus now; for example a time 2000 ms ahead gives a
			// delay of 2000.
			systemScheduler.schedule(newWorker, scheduleTime.getTime() - System.currentTimeMillis(),
					TimeUnit.MILLISECONDS);
		} else {
			// A cancelled timer is not forwarded to another server.
			if (timerImpl.isCancelled())
				return;
			// When a failback message is held, the new time is saved on the handle and in the
			// database (a failure there is only logged), the message is sent, and the local
			// instance is cancelled.
			ClusterWideTimerMessage message = timerImpl.getFailbackMessage();
			if (message != null) {
				timerImpl.getTimerHandleImpl().setNextExpirationTime(scheduleTime.getTime());
				EJBTimerDatabaseManager dbManager = EJBTimerExecutor.currentTimerExecutor().getTimerDatabaseManager();
				try {
					dbManager.updateTimerHandleOnDatabase(timerImpl.getTimerHandleImpl(), scheduleTime);
				} catch (EJBException e) {
					if (logger.isLoggable(JeusMessage_EJB4._3019_LEVEL)) {
						logger.log(JeusMessage_EJB4._3019_LEVEL, JeusMessage_EJB4._3019, timerImpl.getTimerId(), e);
					}
				}
				sendClusterWideTimerMessage(message);
				timerImpl.cancelInternally();
				// Clear message for preventing the message to be reused
				timerImpl.setFailbackMessage(null);
			} else {
				// Without a failback message a fresh message carries the handle and the time.
				message = new ClusterWideTimerMessage(timerImpl.getTimerHandleImpl(), scheduleTime.getTime());
				// send this time information to the target server
				sendClusterWideTimerMessage(message);
			}
		}
	}

	/**
	 * Does nothing unless this server is clustered; the receiver is the server name stored in the
	 * handle. An IOException on the first send causes one more attempt, and any failure after that
	 * is logged with _3016 and not thrown.
	 */
	private void sendClusterWideTimerMessage(ClusterWideTimerMessage message) {
		JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		if (serverDes.isClustered()) {
			TimerHandleImpl handleImpl = message.getTimerHandleImpl();
			String targetMember = handleImpl.getServerName();
			try {
			    SCFContext context = JEUSGroupManagementService.getClusterSCFContext();
			    byte[] timerData = new Serializer().serialize(message);
				try {
	                context.sendMessage(TIMER_SERVICE_GMS_COMPONENT, targetMember, timerData);
                } catch(IOException e) {
                    // If sending fails, try once more.
                    context.sendMessage(TIMER_SERVICE_GMS_COMPONENT, targetMember, timerData);
                }
				
				timerServiceLogger.log(JeusMessage_EJB4._3015_LEVEL, JeusMessage_EJB4._3015, new Object[] {
						handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getId(), targetMember });
			} catch (Exception e) {
				timerServiceLogger.log(JeusMessage_EJB4._3016_LEVEL, JeusMessage_EJB4._3016, new Object[] {
						handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getId(), targetMember }, e);
			}
		}
	}

	/**
	 * Runs on the receiving server: the handle is marked persisted and persistent, and a timer is
	 * rebuilt and scheduled only if the handle names this server and the container returns timer
	 * information for it; otherwise the mismatch is logged with _3014.
	 */
	public void scheduleClusterWideTimer(ClusterWideTimerMessage timerMsg, String sender) {
		TimerHandleImpl timerHandleImpl = timerMsg.getTimerHandleImpl();
		timerHandleImpl.setPersisted(true);
		timerHandleImpl.setPersistent(true);
		if (JeusEnvironment.getCurrentServerName().equals(timerHandleImpl.getServerName())) {
			if (timerServiceLogger.isLoggable(JeusMessage_EJB4._3013_LEVEL)) {
				timerServiceLogger.log(JeusMessage_EJB4._3013_LEVEL, JeusMessage_EJB4._3013, new Object[]{
						timerHandleImpl.getModuleId(), timerHandleImpl.getBeanName(), timerHandleImpl.getId(), sender });
			}
			// create a new TimerImpl instance associated with the
			// container
			BeanContainer beanContainer = EJBEngine.getContainer(timerHandleImpl.getModuleId(), timerHandleImpl.getBeanName());
			TimerInformation timerInfo = beanContainer.getTimerInformationFrom(timerHandleImpl);
			if (timerInfo != null) {
				TimerImpl timerImpl = createTimerInstanceOnly(timerHandleImpl, timerInfo, beanContainer);
				scheduleTimerWorker(timerImpl, new Date(timerMsg.getExpirationTime()));
			}
		} else {
			timerServiceLogger.log(JeusMessage_EJB4._3014_LEVEL, JeusMessage_EJB4._3014, new Object[] {
					timerHandleImpl.getModuleId(), timerHandleImpl.getBeanName(), timerHandleImpl.getId(), timerHandleImpl.getServerName() });
		}
	}

	/**
	 * Helper method that Removes a TimerImpl instance.
	 */
	public void removeTimerByCancellation(TimerImpl timerImpl) {
		// Only the transaction case is handed to the synchronization; outside one, a persistent
		// timer just logs _3057 here.
		if (logger.isLoggable(JeusMessage_EJB4._3051_LEVEL)) {
			logger.log(JeusMessage_EJB4._3051_LEVEL, JeusMessage_EJB4._3051, timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName());
		}
		// Inside a transaction, TIMER_CANCELLED is handed to the synchronization instead.
		if (TxHelper.isTransactionActive()) {
			// timer removed within the transaction
			registerTimerSynchronization(timerImpl, TimerSynchronization.TIMER_CANCELLED);
		} else if (timerImpl.getTimerInfo().isPersistent()) {
			if (logger.isLoggable(JeusMessage_EJB4._3057_LEVEL)) {
				logger.log(JeusMessage_EJB4._3057_LEVEL, JeusMessage_EJB4._3057);
			}
		}

		// Database removal is done at once, even inside a transaction, whenever the handle was
		// persisted and persistence is supported.
		if (timerImpl.getTimerHandleImpl().isPersistedToDatabase() && supportPersistentService()) {
			getTimerDatabaseManager().removeTimerHandleFromDatabase(timerImpl.getTimerHandleImpl());
		}
	}

	/**
	 * Builds a handle from the timer information and the container. Domain, cluster and server are
	 * filled only outside embeddable mode; the server is the module's current targeted runtime,
	 * which scheduleTimerWorker later compares with the current server name.
	 */
	public TimerHandleImpl createTimerHandleImpl(TimerInformation timerInfo, BeanContainer beanContainer)
			throws EJBException {
		TimerHandleImpl handleImpl = new TimerHandleImpl();
		if (!EJBEngine.getDefaultEngine().isEmbeddable()) {
			ModuleInfo moduleInfo = beanContainer.getBeanInfo().getModuleInfo();
			handleImpl.setDomainName(JeusEnvironment.currentDomain().getName());

			JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
			JEUSDomainDescriptor domainDescriptor = configurationRoot.getDomainDescriptor();

			String serverName = moduleInfo.getCurrentTargetedRuntime();
			String clusterName = domainDescriptor.getClusterNameOf(serverName);
			handleImpl.setClusterName(clusterName);
			handleImpl.setServerName(serverName);
		}
		String applicationId = beanContainer.getModuleDeployer().getApplicationName();
		handleImpl.setApplicationName(applicationId);
		handleImpl.setModuleId(beanContainer.getModuleId());
		handleImpl.setBeanName(beanContainer.getBeanName());
		handleImpl.setFullMethodName(timerInfo.getCallbackMethodName());
		handleImpl.setPersistent(timerInfo.isPersistent());

		byte[] userInfo = null;
		try {
			// A user-info serialization failure is only logged, leaving userInfo null in the
			// stored data.
			userInfo = new Serializer().serialize(timerInfo.getUserInfo());
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_EJB4._3009_LEVEL)) {
				logger.log(JeusMessage_EJB4._3009_LEVEL, JeusMessage_EJB4._3009, beanContainer.getModuleId(), beanContainer.getBeanName(), e);
			}
		}

		byte[] entityPrimaryKey = null;
		// Entity-bean timers need the current context and its primary key; a missing context, a
		// null key or a serialization failure throws EJBException.
		if (beanContainer.getBeanInfo().isEntityBean()) {

			BeanContext context = (BeanContext) EJBServerUtils.getCurrentEJBContext();
            if (context == null) {
                throw new EJBException("The EJB context is null.");
            } else {
				Object primaryKeyObj = ((EntityContextImpl) context).getPrimaryKey();
				if (primaryKeyObj == null) {
					throw new EJBException("The primary key is null.");
                } else {
                    try {
                        entityPrimaryKey = new Serializer().serialize(primaryKeyObj);
                    } catch (IOException e) {
                        throw new EJBException("Serializing the primary key failed.", e);
                    }
                }
            }
		}
		// set serializableData to BunchOfSerializableData instance
		handleImpl.setSerializableData(new BunchOfSerializableData(userInfo, entityPrimaryKey));

		Date initialExpirationTime = timerInfo.getInitialExpirationTime();
		if (initialExpirationTime != null) {
			handleImpl.setNextExpirationTime(initialExpirationTime.getTime());
		}

		// Any calculator that is not an interval one is cast to a schedule-expression one, so only
		// these two kinds are expected.
		ExpirationTimeCalculator interpretor = timerInfo.getInterpretor();
		if (interpretor instanceof IntervalDurationInterpretor) {
			handleImpl.setIntervalDuration(((IntervalDurationInterpretor) interpretor).getIntervalDuration());
		} else {
			handleImpl.setScheduleExpression(((ScheduleExpressionInterpretor) interpretor).getScheduleExpressionAsString());
		}
		return handleImpl;
	}

	/**
	 * Stores the next expiration after the current one: in the database for persistent timers when
	 * persistence is supported (a failure is only logged), otherwise only on the handle in memory.
	 */
	public void updateTimerHandleImpl(TimerImpl timerImpl) throws EJBException {
		TimerHandleImpl handleImpl = timerImpl.getTimerHandleImpl();
		Date nextTime = timerImpl.getNextExpirationTimeAfterCurrent();
		if (timerImpl.getTimerInfo().isPersistent() && supportPersistentService()) {
			try {
				getTimerDatabaseManager().updateTimerHandleOnDatabase(handleImpl, nextTime);
			} catch (EJBException e) {
				if (logger.isLoggable(JeusMessage_EJB7._4845_LEVEL)) {
					logger.log(JeusMessage_EJB7._4845_LEVEL, JeusMessage_EJB7._4845, timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), e);
				}
			}
		} else {
			handleImpl.setNextExpirationTime(nextTime.getTime());
		}
	}

	// retries the timer on tx rollback while the timer allows a retry
	public void retryTimerWhenTxRolledBack(TimerImpl timerImpl) {
		// The retry fires after retrialInterval plus 0 to 4 ms; for example an interval of 5000
		// and a random value of 3 gives about 5003 ms from now. When no retry is allowed, the
		// timer is cancelled internally.
		if (timerImpl.shouldRetryTimer()) {
			if (logger.isLoggable(JeusMessage_EJB4._3055_LEVEL)) {
				logger.log(JeusMessage_EJB4._3055_LEVEL, JeusMessage_EJB4._3055, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(),
						timerImpl });
			}
			long interval = retrialInterval;
			// For anti-jittering, a bias in 0~4 millisec is added.
			int randomizedInterval = new Random().nextInt(5);
			Date expirationTime = new Date(System.currentTimeMillis() + interval + randomizedInterval);

			// the timer may already have been cancelled; do not schedule it then
			if (timerImpl.isCancelled()) {
				if (logger.isLoggable(JeusMessage_EJB7._4857_LEVEL)) {
					logger.log(JeusMessage_EJB7._4857_LEVEL, JeusMessage_EJB7._4857);
				}
				if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
					logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856,
							new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
				}
			} else {
				timerImpl.setExpirationTime(expirationTime);
				EJBTimerWorker retryTask = new EJBTimerWorker(timerImpl);
				systemScheduler.schedule(retryTask, expirationTime.getTime() - System.currentTimeMillis(),
						TimeUnit.MILLISECONDS);
			}
		} else {
			if (logger.isLoggable(JeusMessage_EJB10._6552_LEVEL)) {
				logger.log(JeusMessage_EJB10._6552_LEVEL, JeusMessage_EJB10._6552, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(),
						timerImpl });
			}
			timerImpl.cancelInternally();
		}
	}

	/**
	 * Initializes the database manager on first use, so init must have built it before this is
	 * called.
	 */
	public EJBTimerDatabaseManager getTimerDatabaseManager() {
		if (timerDatabaseManager.isInitialized() == false) {
			timerDatabaseManager.initialize();
		}
		return timerDatabaseManager;
	}

	public static boolean supportPersistentService() {
		return supportPersistentService;
	}

	/**
	 * Runs on the system scheduler and only hands the timeout to the timer service pool, so slow
	 * callbacks do not hold scheduler threads.
	 */
	class EJBTimerWorker extends ScheduleTask {
		private final TimerImpl timerImpl;

		EJBTimerWorker(TimerImpl timerImpl) {
			this.timerImpl = timerImpl;
		}

		public void run() {
			// A timer cancelled before its time ends the task through cancel() without queuing any
			// work.
			if (timerImpl.isCancelled()) {
				if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
					logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(),
							timerImpl });
				}
				cancel();
				return;
			}

			InternalWork iWork = null;
			try {
				// run the timeout callback on the timer service thread pool
				iWork = new InternalWork(timerImpl);
				timerServiceThreadPool.schedule(iWork);
			} finally {
				// Checked again after queuing, so a timer cancelled while it was being handed off
				// also cancels this task.
				if (timerImpl.isCancelled()) {
					if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
						logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856, new Object[] {timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(),
								timerImpl});
					}
					cancel();
				}
			}
		}
	}

	/**
	 * Pool work that calls the timeout callback; the container is taken from the timer when the
	 * work is built.
	 */
	private class InternalWork implements Work {

		private final TimerImpl timerImpl;
		private final BeanContainer beanContainer;

		InternalWork(TimerImpl timerImpl) {
			this.timerImpl = timerImpl;
			this.beanContainer = timerImpl.getBeanContainer();
		}

		public void run() {
			// Checked again on the pool thread, since the timer may have been cancelled while the
			// work waited in the queue.
			if (timerImpl.isCancelled()) {
				if (logger.isLoggable(JeusMessage_EJB7._4856_LEVEL)) {
					logger.log(JeusMessage_EJB7._4856_LEVEL, JeusMessage_EJB7._4856,
							new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
				}
				return;
			}

            if (logger.isLoggable(JeusMessage_EJB7._4859_LEVEL)) {
                logger.log(JeusMessage_EJB7._4859_LEVEL, JeusMessage_EJB7._4859, new Object[] { timerImpl.getModuleId(),
                        timerImpl.getBeanName(), timerImpl.getFullMethodName(), timerImpl });
			}

            beanContainer.invokeTimeoutCallbackMethod(timerImpl);
        }

        /**
         * Fixed name reported to the pool for every timer work.
         */
        public String getName() {
			return "EJBTimerWork";
		}

		/**
		 * Holds nothing to free, so it is empty.
		 */
		public void release() {
		}
	}
}
