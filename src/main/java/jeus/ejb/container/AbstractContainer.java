/*
 * Base class for EJB containers: holds one bean's identity, lifecycle status, timers, remote
 * export, statistics and IIOP setup. Incoming calls pass checkContainerStatus, which checks the
 * module's deployment state and then this container's status. Timers are tracked by id, while the
 * shared timer executor keeps the timer objects. Persistent timers are restored in two calls:
 * preparePersistentTimers stages stored handles, and startPersistentTimers then schedules them, or
 * else persists and schedules the declared calendar timers. stop marks the container UNDEPLOYING
 * and runs the stopService hook; destroy waits for remote calls and transactions within a grace
 * period, then undeploys, releases CORBA class data and ends UNDEPLOYED.
 */
package jeus.ejb.container;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBException;
import javax.ejb.TimerConfig;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.transaction.TransactionManager;

import jeus.application.CompareModuleNameHelper;
import jeus.application.RequestCountInfo;
import jeus.context.EJBRunningContext;
import jeus.corba.ClassLoaderServantManager;
import jeus.corba.ServerORBManager;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBLoggers;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.RemoteExporter;
import jeus.ejb.baseimpl.RemoteInvocationManager;
import jeus.ejb.bean.rmi.EJBServerInterceptor;
import jeus.ejb.client.LocalOptimizedObjectFactory;
import jeus.ejb.client.LocalOptimizedObjectForNewClusteringFactory;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.ejb.interop.csi.CSIEJBORB;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.IntervalDurationInterpretor;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.BunchOfSerializableData;
import jeus.ejb.timer.persistent.EJBTimerDatabaseManager;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.ejb.util.InstanceId;
import jeus.ejb.util.IsolatedStubWrapper;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.EJBDelegate;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.StatisticListener;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.LeftTime;
import jeus.util.RemoteClassLoaderRepository;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.server.JeusEnvironment;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

import sun.rmi.transport.LiveRef;

/**
 * This class is a superclass of container classes.
 */
public abstract class AbstractContainer implements BeanContainer, StatisticListener {

    protected static final JeusLogger logger = EJBLoggers.logger;
    /**
     * Separate logger for failures while rebuilding timer data from stored handles, such as user
     * info or primary keys that cannot be deserialized.
     */
    protected static final JeusLogger timerLogger = JeusLogger.getLogger("jeus.ejb.timer");
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Built in the constructor, sized by the bean's thread pool maximum. destroy and
     * waitUntilEjbRequestDone wait for it to drain, and getActiveThreadRatio reads its active
     * count.
     */
    protected final RemoteInvocationManagerImpl remoteInvocationManager;

    /**
     * tracks the transactions associated with this container
     */
    protected final TransactionAssociationManager associatedTransactionManager = new TransactionAssociationManager();

    /**
     * Created on the first call to getEjbServerInterceptor and reused after that.
     */
    private EJBServerInterceptor ejbServerInterceptor;

    /**
     * Counts threads between startAccess and endAccess, so callers must pair those calls. This is
     * a separate count from the remote invocation manager's active count that getActiveThreadRatio
     * uses.
     */
    private final AtomicInteger activeThreadCounter = new AtomicInteger();

    /**
     * One transaction manager for the whole class, obtained once when the class is loaded.
     */
    public static final TransactionManager txManager = TxHelper.getTransactionManager();

    protected EJBEngine engine = EJBEngine.getDefaultEngine();

    // bean's information
    protected final BeanInfo beanInfo;

    /**
     * Null when the module is deployed alone rather than as part of an EAR.
     */
    protected final String applicationName;

    protected final String moduleName;
    protected final String moduleId;
    protected final String beanName;
    /**
     * Derived as moduleId + "/" + beanName, for example "Module1/Bean1".
     */
    protected final String ejbId;
    /**
     * The EJB id plus "_home", for example "Module1/Bean1_home".
     */
    protected final String homeId;

    // ejb class loader
    protected final ArchiveClassLoader loader;
    protected Class<?> beanClass;

    // flag representing use of optimized local invocation between beans in a
    // same jvm
    // if false, remote invocation is used even the invocation is
    // between beans in a same jvm.
    protected boolean isLocalInvocationOptimized;
    /**
     * Changed only through setIsWebserviceConsumer.
     */
    protected boolean isWebserviceConsumer;

    // security flags && security id
    protected final boolean isUseAccessControl;
    protected final String securityPolicyID;

    // security domain name
    protected final String securityDomainName;

    // security subject for executing ejbs with RunAs specification
    protected Subject runAsSubject;

    // timeout method
    protected Method ejbTimeoutMethod;

    // timer service
    protected EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();
    /**
     * Ids of this container's persistent timers, added and removed alongside the executor's own
     * registration. The concurrent skip-list set gives weakly consistent iterators, so the cancel
     * and lookup loops can run while timers are added or removed, without a
     * ConcurrentModificationException.
     */
    private Set<Long> persistentTimerIdSet = new ConcurrentSkipListSet<Long>();
    /**
     * Same as the persistent set, for timers that are not stored in the database.
     */
    private Set<Long> nonpersistentTimerIdSet = new ConcurrentSkipListSet<Long>();
    /**
     * Staging map: preparePersistentTimers fills it with handles restored from the database, and
     * startPersistentTimers schedules them and clears it. Its emptiness decides whether
     * startPersistentTimers creates the declared calendar timers instead.
     */
    private Map<TimerHandleImpl, TimerInformation> persistedTimerInfoList = new HashMap<TimerHandleImpl, TimerInformation>();

    protected boolean isClustered;

    /**
     * Changed only through setUseDlr and read through useDlr.
     */
    protected boolean useDlr;

    // the flag represents exportation of IIOP infrastucture
    public boolean exportIIOP;
    /**
     * Set by initPOA. It is held as a CORBA object and cast to POA where POA operations are
     * needed.
     */
    public org.omg.CORBA.Object ejbPOA;
    protected Class ejbObjectImplIIOPClass;

    // the flag represents exportation of HTTP tunneling infrastucture
    protected boolean isHttpInvocation;
    protected String httpContext;
    protected int httpPort;

    protected int exportPort;
    protected String exportName;
    protected String localExportName;

    /**
     * Must be set before export, unexport or getRemoteExporter is used. getRemoteExporter throws
     * IllegalStateException when it is null, while export and unexport only assert on it.
     */
    protected RMIExporter rmiExporter;

    /**
     * Lifecycle state read by checkContainerStatus. It starts as PREDEPLOYMENT, the constructor
     * moves it to DEPLOYING, suspend and resume pass through SUSPENDING and RESUMING, and stop and
     * destroy move it to UNDEPLOYING and UNDEPLOYED.
     */
    protected final AtomicReference<EJBStatus> status = new AtomicReference<EJBStatus>(EJBStatus.PREDEPLOYMENT);
    protected final boolean forcedShutdown = false;

    protected Object statSync = new Object();
    protected long numRequest = 0;

    /**
     * Remote objects registered by instance id. getRemoteObject returns null for an id never added
     * or already removed.
     */
    private Map<InstanceId, Remote> iiopRemoteObjects = new HashMap<InstanceId, Remote>();

    /**
     * Key under which EJBRunningContext keeps the deque of EJBContextImpl used by pushEJBContext,
     * popEJBContext and getCurrentEJBContext.
     */
    public static final String key = "jeus.ejb.context";

    /**
     * creation count of this ejb.
     */
    protected CountStatisticHolder createCount = new CountStatisticHolder("create",
            "CreateCount", "times",
            "the number of times the bean's create method was called");

    /**
     * remove method call count of this ejb.
     */
    protected CountStatisticHolder removeCount = new CountStatisticHolder("remove",
            "RemoveCount", "times",
            "the number of times the bean's remove method was called");

    /**
     * number of EJB instances currently in the passivated state.
     */
    protected RangeStatisticHolder passivatedBeanCount = new RangeStatisticHolder("passivated-bean",
            "PassiveCount", "bean",
            "the number of beans that are in the passivated state");

    /**
     * number of bean instances made by the object pool.
     */
    protected RangeStatisticHolder totalEJBBeanCount = new RangeStatisticHolder("total-bean",
            "TotalEJBBeanCount", "bean",
            "the number of bean instances made by object pool");

    /**
     * number of bean instances that are active, not in the object pool.
     */
    protected RangeStatisticHolder activeEJBBeanCount = new RangeStatisticHolder("active-bean",
            "ActiveEJBBeanCount", "bean",
            "the number of bean instances is active, not in the object pool");

    /**
     * Counts EJB objects removed because their disconnect timeout expired.
     */
    protected CountStatisticHolder autoRemovedEJBObjectCount = new CountStatisticHolder(
            "timed-obj", "AutoRemovedEJBObjectCount",
            "object", "the number of EJB object instances removed by disconnect timeout");

    /**
     * number of EJB object instances made by the object pool.
     */
    protected RangeStatisticHolder totalEJBObjectCount = new RangeStatisticHolder("total-obj",
            "TotalEJBObjectCount", "object",
            "the number of EJB object instances made by object pool");

    /**
     * number of EJB object instances that are active, not in the object pool.
     */
    protected RangeStatisticHolder activeEJBObjectCount = new RangeStatisticHolder("active-obj",
            "ActiveEJBObjectCount", "object",
            "the number of EJB object instances activated, not in the object pool");

    /**
     * The configured number of remote threads allowed for this bean, not the number in use.
     */
    protected RangeStatisticHolder totalThreadCount = new RangeStatisticHolder("total-remote-thread",
            "TotalThreadCount", "thread",
            "the number of remote thread can be allowed for the ejb bean in the setting");

    /**
     * active thread number
     */
    protected RangeStatisticHolder activeThreadCount = new RangeStatisticHolder("active-thread",
            "ActiveThreadCount", "thread", "the number of thread processing requests");

    /**
     * the number of ejb requests.
     */
    protected CountStatisticHolder requestCount = new CountStatisticHolder("request",
            "RequestCount", "request", "the number of request arrived");

    /**
     * the number of transactions that were committed.
     */
    protected CountStatisticHolder committedCount = new CountStatisticHolder("comitted",
            "CommittedCount", "transaction", "the number of committed transactions");

    /**
     * the number of transactions that were rolled back.
     */
    protected CountStatisticHolder rolledbackCount = new CountStatisticHolder("rolledback",
            "RolledbackCount", "transaction", "the number of rolled-back transactions");

    /**
     * the number of transactions that timed out and were rolled back.
     */
    protected CountStatisticHolder timeoutRolledbackCount = new CountStatisticHolder("timed-rb",
            "TimeoutRolledbackCount", "transaction", "the number of rolled-back transactions");

    protected EJBDelegate representativeMBean;

    protected EJB realMBean;

    private boolean isCreated;

    protected RequestCountInfo requestCountInfo;

    protected LiveRef liveRef;

    protected LiveRef homeLiveRef;

    /**
     * The asserts run only when assertions are enabled, so null arguments otherwise fail later
     * with NullPointerException. The remote invocation manager is created last and receives this
     * before any subclass constructor has run, so it must not rely on subclass state during
     * construction.
     */
    protected AbstractContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain) {
        this.isCreated = false;
        representativeMBean = null;
        realMBean = null;
        assert beanInfo != null;
        assert loader != null;
        status.set(EJBStatus.DEPLOYING);

        this.beanInfo = beanInfo;
        this.loader = loader;
        ModuleDeployer module = beanInfo.getModuleInfo().getEjbModuleDeployer();
        // Only a module inside an EAR has an application name. A standalone module leaves
        // applicationName null.
        if (module.isBelongToEAR()) {
            this.applicationName = module.getEARDeployer().getApplicationName();
        } else {
            this.applicationName = null;
        }

        this.moduleName = beanInfo.getModuleInfo().getEjbModuleDeployer().getModuleName();
        this.moduleId = beanInfo.getModuleInfo().getModuleId();
        this.beanName = beanInfo.getBeanName();
        // For moduleId "Module1" and bean "Bean1" this gives "Module1/Bean1", and homeId below
        // becomes "Module1/Bean1_home".
        this.ejbId = createEJBId(this.moduleId, this.beanName);
        this.homeId = ejbId + "_home";

        this.isLocalInvocationOptimized = beanInfo.isLocalInvocationOptimized();

        securityPolicyID = beanInfo.getSecurityPolicyID();

        isUseAccessControl = beanInfo.isUseAccessControl();

        // A null security domain falls back to the installer's default domain name, so
        // securityDomainName is non-null whenever that default is non-null.
        if (securityDomain == null) {
            securityDomainName = SecurityInstaller.getDefaultDomainName();
        } else {
            securityDomainName = securityDomain;
        }

        this.remoteInvocationManager = new RemoteInvocationManagerImpl(this, beanInfo.getThreadPoolMax());
    }

    /**
     * This is called after this container is created.
     *
     * @throws EJBDeploymentException
     * EJBDeploymentException
     */
    protected void postConstruct() throws EJBDeploymentException {
    }

    /**
     * This is called when start of this container is ready.
     *
     * @throws ContainerException
     * ContainerException
     */
    protected void preStartService() throws ContainerException {
    }

    /**
     * This is called when start of this container is ready.
     *
     * @throws ContainerException
     * ContainerException
     */
    protected void startService() throws ContainerException {
        // The base implementation only logs the start with module id and bean name.
        if (logger.isLoggable(JeusMessage_EJB4._3006_LEVEL)) {
            logger.log(JeusMessage_EJB4._3006_LEVEL, JeusMessage_EJB4._3006, moduleId, beanName);
        }

    }

    public final EJBEngine getEngine() {
        return engine;
    }

    public final String getModuleId() {
        return moduleId;
    }

    public final String getBeanName() {
        return beanName;
    }

    public final String getEJBId() {
        return ejbId;
    }

    public String getHomeId() {
        return homeId;
    }

    public final BeanInfo getBeanInfo() {
        return this.beanInfo;
    }

    public final boolean isLocalInvocationOptimized() {
        return isLocalInvocationOptimized;
    }

    public final String getSecurityDomain() {
        return securityDomainName;
    }

    public final Subject getRunAsSubject() {
        return runAsSubject;
    }

    public final String getSecurityPolicyID() {
        return securityPolicyID;
    }

    public final boolean isWebserviceConsumer() {
        return isWebserviceConsumer;
    }

    public final void setIsWebserviceConsumer(boolean flag) {
        isWebserviceConsumer = flag;
    }

    public final ClassLoader getClassLoader() {
        return this.loader;
    }

    /**
     * This returns if this bean has a timedout method.
     *
     * @return true if this bean has a timedout method, otherwise false.
     */
    public boolean isTimedObject() {
        // A bean counts as a timed object exactly when a timeout method has been assigned.
        return ((this.ejbTimeoutMethod != null) ? true : false);
    }

    /**
     * This returns if this bean has scheduled methods.
     *
     * @return true if this bean has scheduled methods, otherwise false.
     */
    public boolean hasScheduledMethods() {
        // Scheduled methods come from bean metadata, so a bean can have scheduled timers without a
        // timeout method. The persistent timer methods check both.
        return !beanInfo.getAllScheduledMethods().isEmpty();
    }

    public final EJBStatus getStatus() {
        return this.status.get();
    }

    public final boolean isRunning() {
        return (getStatus() == EJBStatus.RUNNING) ? true : false;
    }

    public final boolean isSuspended() {
        return (getStatus() == EJBStatus.SUSPENDED) ? true : false;
    }

    public final boolean isUndeployed() {
        return (getStatus() == EJBStatus.UNDEPLOYED) ? true : false;
    }

    /**
     * DISTRIBUTING, DISTRIBUTED and STARTING all count as starting. checkContainerStatus uses this
     * to pick its rejection message.
     */
    public final boolean isEJBApplicationStarting() {
        ApplicationState state = getModuleDeployer().getState();

        return ((state == ApplicationState.DISTRIBUTING) || (state == ApplicationState.DISTRIBUTED)
                || (state == ApplicationState.STARTING));
    }

    public final boolean isEJBApplicationStopping() {
        ApplicationState state = getModuleDeployer().getState();

        return ((state == ApplicationState.STOPPING) || (state == ApplicationState.UNDISTRIBUTING));
    }

    /**
     * Each startAccess must be matched by one endAccess, or the active thread count drifts.
     */
    public void startAccess() {
        incActiveThreadCount();
    }

    public void endAccess() {
        decActiveThreadCount();
    }

    /**
     * This is called to check container's readiness for processing ejb
     * requests. If the container is suspended or undeployed, an exception will
     * be thrown.
     *
     * @throws NoSuchObjectException
     * NoSuchObjectException
     */
    public void checkContainerStatus() throws NoSuchObjectException {
        // First stage: the module state is checked only when isEJBApplicationNotRunning holds,
        // that is for a standalone module that is not RUNNING. A RETIRING module still admits
        // callers from the same application. Otherwise a starting or stopping module gets
        // NoSuchObjectException, and any other state gets an EJBException, which is unchecked.
        if (isEJBApplicationNotRunning() && (!isEJBApplicationRetiring() || (!isSameApplicationName()))) {
            if (isEJBApplicationStarting()) {
                throw new NoSuchObjectException("EJB application is deploying or starting.");
            } else if (isEJBApplicationStopping()) {
                throw new NoSuchObjectException("EJB application is stopping or undistributing.");
            } else {
                if (logger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200,
                            new Object[]{getModuleId(), getModuleDeployer().getState()});
                }
                throw new EJBException("The EJB object is not ready.");
            }
        }

        // Second stage, on this container's status: RUNNING passes, and SUSPENDED passes only for
        // callers of the same application. UNDEPLOYED and every other state throw
        // NoSuchObjectException, including DEPLOYING, SUSPENDING, RESUMING and UNDEPLOYING, so
        // calls are refused during the brief transition states too.
        if (!isRunning()) {
            if (isSuspended()) {
                if (isSameApplicationName()) {
                    return;
                }

                throw new NoSuchObjectException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8144, ejbId));
            } else if (isUndeployed()) {
                throw new NoSuchObjectException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8145, ejbId));
            } else {
                throw new NoSuchObjectException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8146, ejbId));
            }
        }
    }

    /**
     * Compares the caller's module name with this container's module id, cut at the first '#' when
     * one appears after position 0. For "app#ejb.jar" the compared value is "app". A '#' at
     * position 0 cuts nothing, and a null caller name never matches.
     */
    public boolean isSameApplicationName() {
        String applicationNameOfCaller = CompareModuleNameHelper.getModuleName();
        String applicationNameOfCallee = this.getModuleId();
        if (applicationNameOfCallee.indexOf("#") > 0) {
            applicationNameOfCallee = applicationNameOfCallee.substring(0, applicationNameOfCallee.indexOf("#"));
            if (applicationNameOfCallee.equals(applicationNameOfCaller)) {
                return true;
            }
        } else {
            if (applicationNameOfCallee.equals(applicationNameOfCaller)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is called to register a timer to this container services.
     *
     * @param timerImpl
     * a timer
     */
    public void addTimerInstance(TimerImpl timerImpl) {
        // The executor is told first, then the id goes into the set that matches the timer's
        // persistence flag. That set is how this container later finds its own timers among the
        // executor's timers.
        timerExecutor.addTimerInstance(timerImpl);
        if (timerImpl.getTimerInfo().isPersistent()) {
            persistentTimerIdSet.add(timerImpl.getTimerId());
        } else {
            nonpersistentTimerIdSet.add(timerImpl.getTimerId());
        }
    }

    /**
     * This is called to unregister a timer to this container services.
     *
     * @param timerImpl
     * a timer
     */
    public void removeTimerInstance(TimerImpl timerImpl) {
        // Mirrors addTimerInstance, using the same persistence flag to pick the set.
        timerExecutor.removeTimerInstance(timerImpl);
        if (timerImpl.getTimerInfo().isPersistent()) {
            persistentTimerIdSet.remove(timerImpl.getTimerId());
        } else {
            nonpersistentTimerIdSet.remove(timerImpl.getTimerId());
        }
    }

    /**
     * Each id is resolved through the executor, and timers still live are cancelled internally.
     * Ids whose timer is gone or already cancelled are skipped. Both sets are cleared afterwards,
     * so the container stops tracking every timer it held.
     */
    protected void stopAllActiveTimers() {
        for (Long timerId : persistentTimerIdSet) {
            TimerImpl timerImpl = timerExecutor.getPersistentTimer(timerId);
            if (timerImpl != null && !timerImpl.isCancelled()) {
                timerImpl.cancelInternally();
            }
        }
        persistentTimerIdSet.clear();

        for (Long timerId : nonpersistentTimerIdSet) {
            TimerImpl timerImpl = timerExecutor.getNonpersistentTimer(timerId);
            if (timerImpl != null && !timerImpl.isCancelled()) {
                timerImpl.cancelInternally();
            }
        }
        nonpersistentTimerIdSet.clear();
    }

    /**
     * Only persistent timers are considered. A null key does nothing. Each timer whose entity
     * primary key equals the given key, by equals, is cancelled and, if already written to the
     * database, deleted there too. Timers without a primary key never match.
     */
    protected void removeActiveTimersOf(Object entityPrimaryKey) {
        if (entityPrimaryKey == null) {
            return;
        }
        EJBTimerDatabaseManager timerDBManager = timerExecutor.getTimerDatabaseManager();

        for (Long timerId : persistentTimerIdSet) {
            TimerImpl timerImpl = timerExecutor.getPersistentTimer(timerId);
            if (timerImpl != null) {
                Object timerPrimaryKey = timerImpl.getEntityPrimaryKey();
                if (timerPrimaryKey != null) {
                    if (entityPrimaryKey.equals(timerPrimaryKey)) {
                        timerImpl.cancelInternally();

                        if (timerImpl.getTimerHandleImpl().isPersistedToDatabase()) {
                            timerDBManager.removeTimerHandleFromDatabase(timerImpl.getTimerHandleImpl());
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every stored handle owned by this module and bean. A failed deletion does not stop
     * the loop: all handles are tried, then one EJBException is logged and thrown. Nothing happens
     * when the persistent timer service is not supported.
     */
    private void removePersistentTimers() throws EJBException {
        if (EJBTimerExecutor.supportPersistentService()) {
            EJBTimerDatabaseManager timerDBManager = timerExecutor.getTimerDatabaseManager();

            boolean failed = false;

            List<TimerHandleImpl> toBeRemoved =
                    timerDBManager.getOwnedTimerHandleListByBean(this.getModuleId(), this.getBeanName());

            for (TimerHandleImpl timerHandle : toBeRemoved) {
                if (!timerDBManager.removeTimerHandleFromDatabase(timerHandle)) {
                    failed = true;
                }
            }

            if (failed) {
                if (logger.isLoggable(JeusMessage_EJB4._3007_LEVEL)) {
                    logger.log(JeusMessage_EJB4._3007_LEVEL, JeusMessage_EJB4._3007, moduleId, beanName);
                }

                throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB4._3007, moduleId, beanName));
            }
        }
    }

    /**
     * Returns a new set built from the tracked ids, leaving out ids the executor no longer
     * resolves. Later changes are not reflected in it.
     */
    public Collection<TimerImpl> getAllPersistentTimers() {
        HashSet<TimerImpl> timers = new HashSet<TimerImpl>();

        for (Long timerId : persistentTimerIdSet) {
            TimerImpl timerImpl = timerExecutor.getPersistentTimer(timerId);
            if (timerImpl != null) {
                timers.add(timerImpl);
            }
        }

        return timers;
    }

    /**
     * Same as getAllPersistentTimers, for non-persistent timers.
     */
    public Collection<TimerImpl> getAllNonpersistentTimers() {
        HashSet<TimerImpl> timers = new HashSet<TimerImpl>();

        for (Long timerId : nonpersistentTimerIdSet) {
            TimerImpl timerImpl = timerExecutor.getNonpersistentTimer(timerId);
            if (timerImpl != null) {
                timers.add(timerImpl);
            }
        }

        return timers;
    }

    /**
     * This returns timeout method of this bean class.
     *
     * @return timeout method
     */
    public Method getTimeoutMethod() {
        // Returns the timeout method, or null when none is assigned.
        if (isTimedObject()) {
            return ejbTimeoutMethod;
        }
        return null;
    }

    /**
     * First phase of restoring persistent timers, run at deployment. It does nothing without
     * persistent service support, or when the bean has neither a timeout method nor scheduled
     * methods. A null or empty stored list also returns early and leaves the staging map empty, so
     * startPersistentTimers creates the declared calendar timers.
     */
    protected void preparePersistentTimers() throws EJBDeploymentException {
        if (!EJBTimerExecutor.supportPersistentService()) {
            return;
        }

        if (!isTimedObject() && !hasScheduledMethods()) {
            return;
        }

        try {
            EJBTimerDatabaseManager timerDBManager = timerExecutor.getTimerDatabaseManager();

            List<TimerHandleImpl> timerHandleList =
                    timerDBManager.getOwnedTimerHandleListByBean(beanInfo.getModuleId(), beanInfo.getBeanName());
            if (timerHandleList == null || timerHandleList.isEmpty()) {
                return;
            }

            // When the application was changed, every stored timer owned by this bean is deleted.
            // None of the fetched handles is restored, so the declared calendar timers are created anew.
            DeploymentContext dc = DeploymentContext.currentContext();
            if (dc != null && dc.isApplicationChanged()) {
                removePersistentTimers();
                return;
            }

            // Handles that cannot be rebuilt are collected during the loop and deleted from the
            // database after it. Only handles that rebuild successfully reach the staging map.
            List<TimerHandleImpl> toBeRemoved = new ArrayList<TimerHandleImpl>();

            for (TimerHandleImpl timerHandle : timerHandleList) {
                TimerInformation timerInfo = getTimerInformationFrom(timerHandle);
                if (timerInfo == null) {
                    toBeRemoved.add(timerHandle);
                    continue;
                }
                // Restored handles are marked as already stored and persistent before staging,
                // because they came from the database.
                timerHandle.setPersisted(true);
                timerHandle.setPersistent(true);
                persistedTimerInfoList.put(timerHandle, timerInfo);
            }

            for (TimerHandleImpl timerHandle : toBeRemoved) {
                timerDBManager.removeTimerHandleFromDatabase(timerHandle);
            }

        } catch (Exception e) {
            // Any failure is wrapped in EJBDeploymentException, including the EJBException that
            // removePersistentTimers throws when some deletions fail, and this fails the
            // deployment.
            throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB4._3011, moduleId, beanName), e);
        }
    }

    /**
     * Second phase. Its preconditions match preparePersistentTimers. If nothing was staged, each
     * persistent declared calendar timer gets a new handle, all handles are persisted in one
     * batch, and they are scheduled only after that batch commits. If handles were staged, they
     * are scheduled instead and declared calendar timers are not created in this call.
     */
    protected void startPersistentTimers() throws ContainerException {
        if (!EJBTimerExecutor.supportPersistentService()) {
            return;
        }

        if (!isTimedObject() && !hasScheduledMethods()) {
            return;
        }

        if (persistedTimerInfoList.isEmpty()) {
            EJBTimerDatabaseManager timerDatabaseManager = timerExecutor.getTimerDatabaseManager();

            EJBTimerDatabaseManager.BatchPersistContext context = timerDatabaseManager.getBatchPersistContext();
            Map<TimerInformation, TimerHandleImpl> toBeStartedList = new HashMap<TimerInformation, TimerHandleImpl>();

            // Rollback is attempted only when the failure happened before commit. If commit itself
            // throws, no rollback is tried. A ContainerException from rollback is swallowed so the
            // original failure is what gets reported.
            boolean readyToCallCommit = false;
            try {
                for (TimerInformation timerInfo : beanInfo.getAllCalendarTimerInformations()) {
                    if (timerInfo.isPersistent()) {
                        try {
                            TimerHandleImpl timerHandleImpl = timerExecutor.createTimerHandleImpl(timerInfo, this);
                            context.persistTimerHandle(timerHandleImpl);
                            toBeStartedList.put(timerInfo, timerHandleImpl);
                        } catch (EJBException e) {
                            throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB4._3012, moduleId,
                                    beanName), e);
                        }
                    }
                }

                readyToCallCommit = true;
                context.commit();
            } catch (Throwable th) {
                try {
                    if (!readyToCallCommit) {
                        context.rollback();
                    }
                } catch (ContainerException e) {
                }
                // A ContainerException from the loop is rethrown unchanged. Any other Throwable,
                // including Errors and a failing commit, is wrapped in message 3012. close runs in
                // every case.
                if (th instanceof ContainerException) {
                    throw (ContainerException) th;
                }
                throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB4._3012, moduleId, beanName),
                        th);
            } finally {
                context.close();
            }

            // Scheduling comes after the successful commit, so no timer is scheduled for a handle
            // the batch did not store. Each one starts at its initial expiration time.
            for (TimerInformation timerInfo : toBeStartedList.keySet()) {
                TimerImpl timerImpl =
                        timerExecutor.createTimerInstanceOnly(toBeStartedList.get(timerInfo), timerInfo, this);
                timerExecutor.scheduleTimerWorker(timerImpl, timerImpl.getTimerInfo().getInitialExpirationTime());
            }
        } else {
            // A staged handle whose timer instance cannot be created, signalled by EJBException,
            // is skipped while the others are still scheduled. The map is cleared afterwards so
            // staged handles are scheduled just once.
            for (TimerHandleImpl timerHandle : persistedTimerInfoList.keySet()) {
                TimerInformation timerInfo = persistedTimerInfoList.get(timerHandle);

                TimerImpl timerImpl;
                try {
                    timerImpl = timerExecutor.createTimerInstanceOnly(timerHandle, timerInfo, this);
                } catch (EJBException e) {
                    continue;
                }
                timerExecutor.scheduleTimerWorker(timerImpl, timerInfo.getInitialExpirationTime());
            }

            persistedTimerInfoList.clear();
        }
    }

    /**
     * Rebuilds timer information from a stored handle, or returns null so the caller deletes the
     * handle. Null results come from a next expiration of 0, from no timeout callback registered
     * under the handle's full method name, or from a primary key that cannot be deserialized. A
     * handle with a schedule expression becomes a calendar timer; otherwise it becomes an interval
     * timer that also carries the entity primary key.
     */
    public TimerInformation getTimerInformationFrom(TimerHandleImpl timerHandle) {
        if (timerHandle.getNextExpirationTime() == 0L) {
            return null;
        }

        Serializer dataDeserializer = new Serializer();

        Method callbackMethod = getBeanInfo().getTimeoutCallbackMethodTable().get(timerHandle
                .getFullMethodName());
        if (callbackMethod == null) {
            return null;
        }
        
        TimerInformation timerInfo;
        if (timerHandle.getScheduleExpression() != null) {
            BunchOfSerializableData info = (BunchOfSerializableData) timerHandle.getSerializableData();
            // User info that fails to deserialize is only logged and becomes null, so the timer is
            // still rebuilt, just without its user info.
            Serializable userInfo = deserializeUserInfo(dataDeserializer, info.getUserInfo());

            // The second TimerConfig argument marks the timer persistent, which fits a timer
            // restored from the database.
            TimerConfig timerConfig = new TimerConfig(userInfo, true);

            Date initialExpiriationTime = calculateInitialExpiration(timerHandle);

            timerInfo = new TimerInformation(callbackMethod, timerConfig, new ScheduleExpressionInterpretor(
                    timerHandle.getScheduleExpression()), initialExpiriationTime);
        } else {
            BunchOfSerializableData info = (BunchOfSerializableData) timerHandle.getSerializableData();
            Serializable userInfo = deserializeUserInfo(dataDeserializer, info.getUserInfo());
            Serializable primaryKey;
            try {
                // Unlike user info, a primary key that fails to deserialize drops the whole
                // handle: the failure is logged with message 3010 and null is returned.
                primaryKey = deserializeEntityPrimaryKey(dataDeserializer, info.getPrimaryKey());
            } catch (Exception e) {
                timerLogger.log(JeusMessage_EJB4._3010_LEVEL, JeusMessage_EJB4._3010, moduleId, beanName, e);
                return null;
            }

            TimerConfig timerConfig = new TimerConfig(userInfo, true);

            Date initialExpirationTime = calculateInitialExpiration(timerHandle);

            timerInfo = new TimerInformation(callbackMethod, timerConfig, new IntervalDurationInterpretor(
                    timerHandle.getIntervalDuration()), initialExpirationTime, primaryKey);
        }
        
        return timerInfo;
    }

    /**
     * A stored expiration that has already passed is moved to now plus a random 0 to 4 ms, since
     * nextInt(5) yields 0..4. With now at 10000, a stored 9000 becomes 10000 to 10004, while a
     * stored 12000 is kept as 12000.
     */
    private Date calculateInitialExpiration(TimerHandleImpl timerHandle) {
        long currentTime = System.currentTimeMillis();
        Date initialExpiriationTime;
        if (timerHandle.getNextExpirationTime() < currentTime) {
            // an already passed expiration starts right after now
            // with a small random offset
            int randomizedInterval = new Random().nextInt(5);
            initialExpiriationTime = new Date(currentTime + randomizedInterval);
        } else {
            initialExpiriationTime = new Date(timerHandle.getNextExpirationTime());
        }
        
        return initialExpiriationTime;
    }

    /**
     * Null data yields null. Deserialization uses the bean's class loader so application classes
     * resolve. Any failure is logged with message 3008 and yields null instead of an exception.
     */
    private Serializable deserializeUserInfo(Serializer dataDeserializer, byte[] data) {
        Serializable userInfo = null;

        if (data != null) {
            try {
                userInfo = (Serializable) dataDeserializer.deserialize(data, getClassLoader());
            } catch (Exception e) {
                timerLogger.log(JeusMessage_EJB4._3008_LEVEL, JeusMessage_EJB4._3008, moduleId, beanName, e);
            }
        }

        return userInfo;
    }

    /**
     * Unlike deserializeUserInfo, failures propagate. getTimerInformationFrom catches them and
     * discards the handle.
     */
    private Serializable deserializeEntityPrimaryKey(Serializer dataDeserializer, byte[] data)
            throws ClassNotFoundException, IOException {
        Serializable primaryKey = null;

        if (data != null) {
            primaryKey = (Serializable) dataDeserializer.deserialize(data, getClassLoader());
        }

        return primaryKey;
    }

    /**
     * This starts timer service to invoke ejbTimeout methods of nonpersistent
     * timers.
     *
     * @exception EJBException
     * EJBException
     */
    protected void startNonpersistentTimers() throws EJBException {
        // Uses the executor current at call time instead of the timerExecutor field. Each
        // non-persistent declared calendar timer is created directly, with no database step, and
        // an EJBException from any creation stops the loop and propagates.
        EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();

        for (TimerInformation timerInfo : beanInfo.getAllCalendarTimerInformations()) {
            if (!timerInfo.isPersistent()) {
                timerExecutor.createTimer(timerInfo, this);
            }
        }
    }

    /**
     * Registers six count statistics on the management model: create, remove, request, committed,
     * rolled back and timeout rolled back. It also sets this container as the statistic listener.
     * The range statistics are not registered here.
     */
    public void setBeanModel(EJB mo) {
        mo.setStatistic(createCount);
        mo.setStatistic(this.removeCount);
        mo.setStatistic(this.requestCount);
        mo.setStatistic(this.committedCount);
        mo.setStatistic(this.rolledbackCount);
        mo.setStatistic(this.timeoutRolledbackCount);
        mo.setStatisticListener(this);
    }

    /**
     * This creates ejb id from module-name and bean-name. if module id is
     * 'Module1' and bean name 'Bean1', then ejb id is 'Module1/Bean1'.
     * 
     * @param moduleName
     * module-name
     * @param beanName
     * ejb name
     * @return ejb id
     */
    public static String createEJBId(String moduleName, String beanName) {
        // getModuleNameAndBeanNameFromEJBId reverses this only when the module name contains no
        // "/". For example, createEJBId("m/x", "B") gives "m/x/B", which splits back into "m" and
        // "x/B".
        return moduleName + "/" + beanName;
    }

    public static String[] getModuleNameAndBeanNameFromEJBId(String ejbId) {
        // Splits at the first "/": "Module1/Bean1" gives {"Module1", "Bean1"}. An id without "/"
        // throws IllegalArgumentException.
        int i = ejbId.indexOf("/");
        if (i == -1) {
            throw new IllegalArgumentException("Invalid EJB ID value: " + ejbId);
        }

        String[] values = new String[2];
        values[0] = ejbId.substring(0, i);
        values[1] = ejbId.substring(i + 1, ejbId.length());

        return values;
    }

    /**
     * Gets an ejb reference. If dynamic proxies are used for EJB2 and a remote
     * home handler is given, the reference holds the home handler; otherwise it
     * holds the wrapped implementation or stub object.
     *
     * @param interfaceName           a interface class name of the ejb.
     * @param implOrStub              an implementation object(local) or a proxy stub object(remote) of the ejb.
     * @param remoteEjbHomeCH a remote home handler of the ejb
     * @return an ejb reference
     * @throws Exception Exception
     */
    protected Object getReference(String interfaceName, Object implOrStub, RemoteEJBHomeClientHandler remoteEjbHomeCH)
            throws Exception {
        // The reference class name is the runtime class of the given object, not the interface
        // name. With EJB2 dynamic proxies and a home handler, the reference holds only that
        // handler for the local-optimized factory. Otherwise it wraps the object and records the
        // interface name for the isolated stub factory.
        String className = implOrStub.getClass().getName();

        // no factory location is used
        String factoryLocation = null;

        Reference ref;
        if (beanInfo.useDynamicProxyForEJB2() && remoteEjbHomeCH != null) {
            String factory = LocalOptimizedObjectFactory.class.getName();

            ref = new Reference(className, factory, factoryLocation);
            ref.add(new SerializableRefAddr("home_handler", remoteEjbHomeCH));
        } else {
            String factory = IsolatedStubFactory.class.getName();

            ref = new IsolatedReference(className, factory, factoryLocation);
            ref.add(new SerializableRefAddr("stub_object", new IsolatedStubWrapper(implOrStub)));
            ref.add(new StringRefAddr("interface_name", interfaceName));
        }

        return ref;
    }

    /**
     * Same two shapes as getReference, but the proxy branch uses the new-clustering factory and
     * stores an EJB2 home client proxy handler as the home handler.
     */
    protected Object getReferenceForNewClustering(String interfaceName, Object implOrStub,
            EJB2HomeClientProxyHandler homeClientProxy) throws Exception {
        String className = implOrStub.getClass().getName();

        // no factory location is used
        String factoryLocation = null;

        Reference ref;
        if (beanInfo.useDynamicProxyForEJB2() && homeClientProxy != null) {
            String factory = LocalOptimizedObjectForNewClusteringFactory.class.getName();

            ref = new Reference(className, factory, factoryLocation);
            ref.add(new SerializableRefAddr("home_handler", homeClientProxy));
        } else {
            String factory = IsolatedStubFactory.class.getName();

            ref = new IsolatedReference(className, factory, factoryLocation);
            ref.add(new SerializableRefAddr("stub_object", new IsolatedStubWrapper(implOrStub)));
            ref.add(new StringRefAddr("interface_name", interfaceName));
        }

        return ref;
    }

    /**
     * Decided only by the current thread's name prefix, so it is true only on threads named that
     * way.
     */
    public static boolean isIIOP() {
        return Thread.currentThread().getName().startsWith("jeus.corba.iiop_");
    }

    public boolean isClustered() {
        return this.isClustered;
    }

    public boolean useDlr() {
        return this.useDlr;
    }

    public void setUseDlr(boolean useDlr) {
        this.useDlr = useDlr;
    }

    public RemoteExporter getRemoteExporter() throws IllegalStateException {
        if (rmiExporter == null) {
            throw new IllegalStateException("There is no remote exporter - bug?");
        }
        return rmiExporter;
    }

    /**
     * rmiExporter must already be set. Here it is checked only by an assert, which runs when
     * assertions are enabled.
     */
    public Remote export(Remote obj) throws RemoteException {
        assert rmiExporter != null;
        return rmiExporter.export(obj);
    }

    public void unexport(Remote obj, boolean force) throws NoSuchObjectException {
        assert rmiExporter != null;
        rmiExporter.unexport(obj, force);
    }

    public RemoteInvocationManager getRemoteInvocationManager() {
        return remoteInvocationManager;
    }

    public TransactionAssociationManager getAssociatedTransactionManager() {
        return associatedTransactionManager;
    }

    /**
     * Lazily created on first use and then returned on every later call.
     */
    public EJBServerInterceptor getEjbServerInterceptor() {
        if (this.ejbServerInterceptor == null) {
            this.ejbServerInterceptor = new EJBServerInterceptor(this);
        }
        return this.ejbServerInterceptor;
    }

    /**
     * All tracked timers are cancelled first. Stored timers are deleted from the database only
     * when the deployment context reports an undeployment requested by the user, so other
     * undeployments leave them for preparePersistentTimers to restore. Failures there are logged
     * rather than thrown, so the class loader repository entry is still removed.
     */
    protected void undeploy() {
        stopAllActiveTimers();

        if (EJBTimerExecutor.supportPersistentService() && (isTimedObject() || hasScheduledMethods())) {
            try {
                DeploymentContext dc = DeploymentContext.currentContext();
                if (dc != null && dc.isUndeploymentByUserRequest()) {
                    removePersistentTimers();
                }
            } catch (Throwable th) {
                if (logger.isLoggable(JeusMessage_EJB4._3007_LEVEL)) {
                    logger.log(JeusMessage_EJB4._3007_LEVEL, JeusMessage_EJB4._3007, moduleId, beanName, th);
                }
            }
        }
        
        RemoteClassLoaderRepository.removeRemoteClassLoaderRepository(getClassLoader());
    }

    /**
     * Increases the number of active threads.
     */
    public void incActiveThreadCount() {
        activeThreadCounter.incrementAndGet();
    }

    /**
     * Decreases the number of active threads.
     */
    public void decActiveThreadCount() {
        activeThreadCounter.decrementAndGet();
    }

    /**
     * The count kept by startAccess and endAccess.
     */
    protected int getActiveThreadNum() {
        return activeThreadCounter.get();
    }

    /**
     * Divides the remote invocation manager's active count by the configured thread pool maximum.
     * For example, 3 active with a maximum of 10 gives 0.3. A maximum of 0 returns 0 instead of
     * the Infinity or NaN that float division would give.
     */
    public float getActiveThreadRatio() {
        float ratio = 0;
        int total = beanInfo.getThreadPoolMax();
        if (total == 0) {
            return ratio;
        }
        
        ratio = (float)remoteInvocationManager.getActiveCount() / (float)total; 

        return ratio;
    }

    /**
     * This suspends this container.
     */
    public void suspend() {
        // The status passes through SUSPENDING to SUSPENDED with only logging in between, so
        // nothing waits for running calls. In both states checkContainerStatus refuses other
        // applications' callers.
        status.set(EJBStatus.SUSPENDING);

        if (logger.isLoggable(JeusMessage_EJB4._3004_LEVEL)) {
            logger.log(JeusMessage_EJB4._3004_LEVEL, JeusMessage_EJB4._3004, moduleId, beanName);
        }

        status.set(EJBStatus.SUSPENDED);
    }

    public void resume() {
        // Mirrors suspend: RESUMING while logging, then RUNNING. Calls that arrive in between are
        // refused by checkContainerStatus.
        status.set(EJBStatus.RESUMING);

        if (logger.isLoggable(JeusMessage_EJB4._3005_LEVEL)) {
            logger.log(JeusMessage_EJB4._3005_LEVEL, JeusMessage_EJB4._3005, moduleId, beanName);
        }

        status.set(EJBStatus.RUNNING);
    }

    public void increaseRequestCount() {
        requestCountInfo.increaseRequestCount();
    }

    public void decreaseRequestCount() {
        requestCountInfo.decreaseRequestCount();
    }

    public int getRequestCount() {
        return 0;
    }

    public void checkRequestCount(long gracefulTimeMillis) {
    }

    /**
     * This stops this container unless it is already undeploying or
     * undeployed.
     *
     * @param gracefulTimeMillis
     * gracefully interval
     */
    public final void stop(long gracefulTimeMillis) {

        // Does nothing once undeploying or undeployed. Setting UNDEPLOYING before stopService
        // makes checkContainerStatus refuse new calls while the service stops.
        if (status.get() == EJBStatus.UNDEPLOYING || status.get() == EJBStatus.UNDEPLOYED) {
            return;
        }

        status.set(EJBStatus.UNDEPLOYING);

        stopService(gracefulTimeMillis);
    }

    /**
     * This is called when this container is stopping.
     *
     * @param gracefulTimeMillis
     * gracefully interval
     */
    protected void stopService(long gracefulTimeMillis) {
    }

    /**
     * Destroys the container. If the grace period is positive, waits up to
     * that time until the remote requests and the associated transactions are
     * finished.
     */
    public final void destroy(long gracePeriodInMillis) {
        // An UNDEPLOYED container is left alone. With a positive grace period, one LeftTime budget
        // covers both waits. For example, with a 10000 ms grace and remote calls draining after
        // 4000 ms, transactions get about 6000 ms. If remote calls do not drain, the transaction
        // wait is skipped and message 3066 is logged.
        if (status.get() == EJBStatus.UNDEPLOYED) {
            return;
        }
        if (gracePeriodInMillis > 0) {
            try {
                LeftTime leftTime = new LeftTime(gracePeriodInMillis);
                if (logger.isLoggable(JeusMessage_EJB4._3063_LEVEL)) {
                    logger.log(JeusMessage_EJB4._3063_LEVEL, JeusMessage_EJB4._3063, moduleId, beanName,
                            gracePeriodInMillis);
                }
                if (remoteInvocationManager.waitUntilEmpty(leftTime.leftTime())) {
                    leftTime.check();
                    if (logger.isLoggable(JeusMessage_EJB4._3064_LEVEL)) {
                        logger.log(JeusMessage_EJB4._3064_LEVEL, JeusMessage_EJB4._3064, moduleId, beanName);                        
                    }
                    if (!associatedTransactionManager.waitUntilEmpty(leftTime.leftTime())) {
                        if (logger.isLoggable(JeusMessage_EJB4._3065_LEVEL)) {
                            logger.log(JeusMessage_EJB4._3065_LEVEL, JeusMessage_EJB4._3065, moduleId, beanName);
                        }
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_EJB4._3066_LEVEL)) {
                        logger.log(JeusMessage_EJB4._3066_LEVEL, JeusMessage_EJB4._3066, moduleId, beanName);
                    }
                }
            } catch (InterruptedException e) {
                if (logger.isLoggable(JeusMessage_EJB4._3067_LEVEL)) {
                    logger.log(JeusMessage_EJB4._3067_LEVEL, JeusMessage_EJB4._3067,  moduleId, beanName);
                }
            }
        }
        if (logger.isLoggable(JeusMessage_EJB4._3068_LEVEL)) {
            logger.log(JeusMessage_EJB4._3068_LEVEL, JeusMessage_EJB4._3068, moduleId, beanName);
        }

        // If undeploy throws, the failure is logged and the method returns, but the finally block
        // still releases CORBA class data and sets UNDEPLOYED. The container therefore ends
        // UNDEPLOYED even when undeploy fails.
        try {
            undeploy();
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB4._3069_LEVEL)) {
                logger.log(JeusMessage_EJB4._3069_LEVEL, JeusMessage_EJB4._3069, moduleId, beanName, ex);                
            }
            return;
        } finally {
            if (this.exportIIOP) {
                cleanUpCorbaPresentationManager();
            }
            replaceCorbaKeepAliveThreadContextLoader();

            status.set(EJBStatus.UNDEPLOYED);
        }
    }

    /**
     * Loads the bean's four home and object classes from its own loader without initializing them,
     * then flushes each from the presentation manager. Any failure, such as a missing class, stops
     * the remaining steps and is ignored.
     */
    private void cleanUpCorbaPresentationManager() {
        try {
            Class<?> ejbHomeClass = Class.forName(beanInfo.getEJBHomeClassName(), false, loader);
            Class<?> ejbObjectClass = Class.forName(beanInfo.getEJBObjectClassName(), false, loader);
            Class<?> iiopEjbHomeImplClass = Class.forName(beanInfo.getIIOPEJBHomeImplClassName(), false, loader);
            Class<?> iiopEjbObjectImplClass = Class.forName(beanInfo.getIIOPEJBObjectImplClassName(), false, loader);

            CSIEJBORB.getPresentationManager().flushClass(ejbHomeClass);
            CSIEJBORB.getPresentationManager().flushClass(ejbObjectClass);
            CSIEJBORB.getPresentationManager().flushClass(iiopEjbHomeImplClass);
            CSIEJBORB.getPresentationManager().flushClass(iiopEjbObjectImplClass);
        } catch (Throwable t) {
            // ignore exception
        }
    }

    /**
     * If the context class loader of the CORBA keep-alive thread is an
     * ArchiveArrayClassLoader, replaces it with the class loader of this class
     * so that the archive class loader is not kept alive by that thread.
     */
    private void replaceCorbaKeepAliveThreadContextLoader() {
        try {
            // The private static keepAlive field is read reflectively. If the class or field is
            // absent, or the field is null, the Throwable is swallowed and nothing changes.
            Class<?> util = Class.forName("com.sun.corba.ee.impl.javax.rmi.CORBA.Util");
            Field keepAliveField = util.getDeclaredField("keepAlive");
            keepAliveField.setAccessible(true);
            Thread keepAlive = (Thread) keepAliveField.get(null);
            if (keepAlive.getContextClassLoader() instanceof ArchiveArrayClassLoader) {
                keepAlive.setContextClassLoader(AbstractContainer.class.getClassLoader());
            }
        } catch (Throwable t) {
            // ignore exception
        }
    }

    /**
     * The same two waits as in destroy, sharing one time budget, but with no logging and no
     * undeploy. A non-positive timeout returns at once, and an interrupt ends the wait silently.
     */
    public final void waitUntilEjbRequestDone(long remainedTimeout) {
        if (remainedTimeout > 0) {
            try {
                LeftTime leftTime = new LeftTime(remainedTimeout);
                if (remoteInvocationManager.waitUntilEmpty(leftTime.leftTime())) {
                    leftTime.check();
                    if (!associatedTransactionManager.waitUntilEmpty(leftTime.leftTime())) {
                    }
                }
            } catch (InterruptedException ie) {

            }
        }
    }

    public void passivate(long timeStamp) throws ContainerException {
    }

    public void removeTimeoutAsyncWork(long timeStamp) {
    }

    /**
     * The deque for the current context is created on the first push, and each context is appended
     * at its tail. Together with popEJBContext and getCurrentEJBContext this forms a last-in,
     * first-out stack for nested calls. The stored object must be a LinkedList or the cast throws
     * ClassCastException.
     */
    public static void pushEJBContext(EJBContextImpl context) {
        Deque<EJBContextImpl> list = (LinkedList<EJBContextImpl>) EJBRunningContext.getCurrentContext(key);
        if (list == null) {
            list = new LinkedList<EJBContextImpl>();
            EJBRunningContext.setContext(key, list);
        }
        list.add(context);
    }

    /**
     * Each pop must follow a matching push. Popping an empty or absent stack throws
     * RuntimeException.
     */
    public static void popEJBContext() {
        Deque<EJBContextImpl> list = (LinkedList<EJBContextImpl>) EJBRunningContext.getCurrentContext(key);
        if ((list == null) || (list.size() == 0)) {
            throw new RuntimeException("There is no EJBContext.");
        }
        list.removeLast();
    }

    /**
     * Unlike popEJBContext, an empty or absent stack returns null instead of throwing.
     */
    public static EJBContextImpl getCurrentEJBContext() {
        Deque<EJBContextImpl> list = (LinkedList<EJBContextImpl>) EJBRunningContext.getCurrentContext(key);
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        return list.getLast();
    }

    public EJBModuleDeployer getModuleDeployer() {
        return beanInfo.getModuleInfo().getEjbModuleDeployer();
    }

    public void addRemoteObject(InstanceId id, Remote remote) {
        iiopRemoteObjects.put(id, remote);
    }

    public void removeRemoteObject(InstanceId id) {
        iiopRemoteObjects.remove(id);
    }

    public Remote getRemoteObject(InstanceId iiopId) {
        return iiopRemoteObjects.get(iiopId);
    }

    /**
     * This creates and activates the POA of this bean.
     *
     * @exception Exception any exception is thrown during initialization
     */
    protected void initPOA(String poaName, List<Policy> tpolicy) throws Exception {
        // Creates a child POA of the root POA named poaName. When the class-loader-change flag is
        // set, NON_RETAIN and USE_SERVANT_MANAGER are added to the caller's list, which is changed
        // in place, so the servant for each request comes from a ClassLoaderServantManager bound
        // to this container. The POA manager is activated only after setup. The name must be
        // unused under the root POA, or create_POA throws AdapterAlreadyExists.
        if (logger.isLoggable(JeusMessage_EJB3._2853_LEVEL)) {
            logger.logp(JeusMessage_EJB3._2853_LEVEL, "Container", "initPOA", JeusMessage_EJB3._2853);
        }

        POA rootPOA = ServerORBManager.getRootPOA();

        if (ClassLoaderServantManager.USE_IIOP_CLASSLOADER_CHANGE) {
            tpolicy.add(rootPOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN));
            tpolicy.add(rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER));

            Policy[] policies = new Policy[0];
            ejbPOA = rootPOA.create_POA(poaName, null, tpolicy.toArray(policies));
            ((POA) ejbPOA).set_servant_manager(new ClassLoaderServantManager(this));
        } else {
            Policy[] policies = new Policy[0];
            ejbPOA = rootPOA.create_POA(poaName, null, tpolicy.toArray(policies));
        }

        ((POA) ejbPOA).the_POAManager().activate();
    }

    public String getExportName() {
        return exportName;
    }

    public void setRepresentativeMBean(EJBDelegate delegate) {
        this.representativeMBean = delegate;
    }

    public EJBDelegate getRepresentativeMBean() {
        return this.representativeMBean;
    }

    public EJB getRealMBean() {
        return this.realMBean;
    }

    public void setRequestCountInfo(RequestCountInfo requestCountInfo) {
    }

    /**
     * True only for a standalone module outside an embedded container, not inside a WAR, with no
     * EAR deployer and a state other than RUNNING. Modules in an EAR or WAR always return false,
     * so they skip the first stage of checkContainerStatus.
     */
    public boolean isEJBApplicationNotRunning() {
        return !JeusEnvironment.isEmbeddedContainer() && !getModuleDeployer().isEjbInWar()
                && (getModuleDeployer().getEARDeployer() == null)
                && (getModuleDeployer().getState() != ApplicationState.RUNNING);
    }

    /**
     * RETIRING lets checkContainerStatus admit callers from the same application while the module
     * is not RUNNING.
     */
    public boolean isEJBApplicationRetiring() {
        return this.getModuleDeployer().getState() == ApplicationState.RETIRING;
    }
    
    /**
     * Held for callers through getLiveRef and setLiveRef; the home reference below is kept the
     * same way.
     */
    public LiveRef getLiveRef() {
        return this.liveRef;
    }

    public void setLiveRef(LiveRef liveRef) {
        this.liveRef = liveRef;
    }

    public LiveRef getHomeLiveRef() {
        return this.homeLiveRef;
    }

    public void setHomeLiveRef(LiveRef liveRef) {
        this.homeLiveRef = liveRef;
    }
}
