/*
 * Runs the server's single EJB engine: a static status and a static reference to the current
 * instance guard startup and shutdown, while the instance holds the deployed and retiring modules,
 * a passivation task, an active manager, a timer executor and an async dispatch pool. The server
 * calls createEngine, which goes through main and startEngine to build the instance from the
 * engine descriptor and then run initialize. destroyEngine calls down, which runs shutdown and
 * sets the status back to DOWN. Deployers first register a module id in deploying and then move
 * the module into modules, and every change to either collection locks on modules. Containers are
 * found statically through getDefaultEngine and getContainer.
 */
package jeus.ejb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;
import javax.management.InstanceAlreadyExistsException;
import javax.xml.bind.JAXBException;

import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.EJBModuleDeployerFactory;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.sessionmanager.DistributedSessionManagerDescriptor;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.management.EJBEngineInternal;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.base.SecurityCommonService;
import jeus.server.JeusEngine;
import jeus.server.Server;
import jeus.server.config.ActiveManagementTypeObserver;
import jeus.server.config.EjbEngineTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.LeftTime;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AsyncServiceType;
import jeus.xml.binding.jeusDD.EjbEngineType;

/**
 * The <code>EJBEngine</code> class instance aggregates the <code>EJB3Module</code> of the server instance.
 * EJBEngine has the following functions :
 * <ul>
 * <li>Manages the deployed <code>EJB3Module</code> instances.
 * <li>Manages passivate time stamp of the bean instance for passivation task.
 * <li>Manages timers of EJB component.
 * </ul>
 * 
 * @see EJB3Module
 * @see EJBServerException
 */

public class EJBEngine implements EJBContainer, JeusEngine {
	/**
	 * Logger for the "jeus.ejb.engine" category, also used by the inner passivation task.
	 */
	private static JeusLogger logger = EJBLoggers.getLogger("jeus.ejb.engine");
	/**
	 * The engine instance returned by getDefaultEngine().
	 */
    private static volatile EJBEngine server;

    /**
     * Also passed as the timeout when the session manager descriptor is built, and the starting
     * value of asyncAccessTO.
     */
    private static final long DEFAULT_PASSIVATION_TO = 300000; //default session passivation timeout 300000(5min)

    /**
     * Replaced by the async service access timeout in initialize, or by 5000 for an embeddable
     * engine.
     */
    private long asyncAccessTO = DEFAULT_PASSIVATION_TO; //default async access timeout is 300s 

    private boolean isUserLoggingOn = false;
    /**
     * Set only by main: true unless the license edition is 2 or 5, and it picks the default
     * session manager configuration instead of the full one.
     */
    private static boolean lightVersion;

    /**
     * Shared scheduler singleton on which startPassivationTask schedules the passivation task; it
     * is static, so every instance uses the same one.
     */
    private static final ScheduledExecutor executor;

    private PassivationTask passivationTask;
    private EJBTimerExecutor timerExecutor;

    private ExecutorService asyncDispatchExecutor;

   	private EjbEngineTypeObserver ejbEngineTypeObserver;
    private ActiveManagementTypeObserver activeManagementTypeObserver;

    static {
        executor = ScheduledExecutor.getInstance();
    }

    /**
     * Engine lifecycle: DOWN to STARTING in startEngine, RUNNING on success, then STOPPING and
     * back to DOWN in down.
     */
    public enum Status {
        DOWN, STARTING, RUNNING, STOPPING
    }

    /**
     * Static, so the status belongs to the class and not to one instance; compareAndSet in
     * startEngine lets only one caller move it out of DOWN.
     */
    private static final AtomicReference<Status> status = new AtomicReference<Status>(Status.DOWN);

    /**
     * Deployed modules keyed by module id; getContainer and the passivation task read the map
     * without a lock, while writes and the duplicate check lock on this map.
     */
    protected final ConcurrentHashMap<String, EJB3Module> modules = new ConcurrentHashMap<String, EJB3Module>();

    /**
     * Modules that are being replaced but still need passivation; the passivation task sweeps them
     * after the deployed ones.
     */
    private final List<EJB3Module> modulesRetiring = new ArrayList<EJB3Module>();
    
    /**
     * The module id list of the module that is being deployed.
     * It prevents two modules with the same name from being deployed at the same time.
     */
    protected final List<String> deploying = new Vector<String>();

    /**
     * The engine name given at startup.
     */
    protected String engineId;

	/**
	 * Engine descriptor read in the private constructor; initialize and the start methods take
	 * their settings from it, and updateResolution writes to it.
	 */
	private EjbEngineType runtimeEjbEngineType;

    /**
     * Recreated by startActiveManager, so callers of getActiveManager may get a different object
     * after a restart.
     */
    private ActiveManager activeManager;

    /**
     * MBean created in initialize and destroyed in shutdown.
     */
    private J2EEManagedObject engineMo;

    private boolean isEmbeddable = false;

    /**
     * Returns an instance of EJBEngine this class serves.
     * <p/>
     *
     * @return The EJBEngine instance or null if there is no EJBEngine running.
     */
    public static EJBEngine getDefaultEngine() {
        return server;
    }

    public static boolean isLightVersion() {
        return lightVersion;
    }
    
    /**
     * Creates an EJB engine, for embeddable container if embeddable is true
     */
    public EJBEngine(boolean embeddable) {
    	// Every call of this constructor makes the new instance the default engine, including an
    	// embeddable one that never passes through startEngine.
    	server = this;
    	this.isEmbeddable = embeddable;
    	
   		if (isEmbeddable) {
			// Embeddable engines set up their own pool, timer executor and passivation thread
			// here, because initialize runs only from startEngine; this pool gets no min or max
			// sizes, unlike the one in initialize.
			asyncDispatchExecutor = ManagedThreadPoolFactory.createManagedThreadPool("jeus.embeddable.ejb.asyncpool");
			asyncAccessTO = 5 * 1000; // 5sec
			timerExecutor = new EJBTimerExecutor();
			timerExecutor.initDefaultForEmbeddable();

			PassivationThread passivationThread = new PassivationThread();
			// A daemon thread, so its endless polling loop does not keep the JVM alive.
			passivationThread.setDaemon(true);
			passivationThread.start();
		}
    }
    
    /**
     * Creates a non-embeddable EJB engine
     */
    public EJBEngine() {
    	this(false);
    }


    /**
     * Called only by startEngine, which assigns the result to server itself; isEmbeddable stays
     * false.
     */
    private EJBEngine(String _engineName) throws EJBServerException {
        if (_engineName == null) {
            throw new NullPointerException("The engine name is null.");
        }
        engineId = _engineName;

        // Startup fails with message _827 if the configuration root has no EJB engine descriptor.
        runtimeEjbEngineType = JEUSConfigurationRoot.getInstance().getEJBEngineDescriptor();
        if (runtimeEjbEngineType == null) {
            throw new EJBServerException(JeusMessageBundles.getMessage(JeusMessage_Server1._827));
        }

        try {
            // The codebase points at the JNDI host (an IP address or a host name, see getJndiUrl)
            // on the port three above the server's listen port; any Throwable here, even a runtime
            // one, becomes an EJBServerException.
            String classftpUrl = HostInfo.composeServerAddress(EJBServerUtils.getJndiUrl(), JeusEnvironment.currentServerContext().getListenPort() + 3);
            System.setProperty("jeus.ejb.codebase", "jeuscftp://" + classftpUrl + "/JeusEJBApp/");
        } catch (Throwable exc) {
            throw new EJBServerException(JeusMessage_EJB8._5066, exc);
        }

        if (logger.isLoggable(JeusMessage_EJB8._5067_LEVEL)) {
            logger.log(JeusMessage_EJB8._5067_LEVEL, JeusMessage_EJB8._5067);
        }
    }

    private void initialize() throws EJBServerException {
        // Services start in a fixed order; if any step throws, startEngine calls down, and the
        // null checks in shutdown skip whatever was not yet created.
        startPassivationTask();
        
        isUserLoggingOn = runtimeEjbEngineType.getEnableUserNotify();

        startActiveManager();

        // Configured from the descriptor's timer service settings.
        timerExecutor = new EJBTimerExecutor();
        timerExecutor.init(runtimeEjbEngineType.getTimerService());

        // -------- Create and start async executor --------
        // User defined async informations
        AsyncServiceType asyncService = runtimeEjbEngineType.getAsyncService();
        if (asyncService == null) {
            // The async service element is required, and a missing one aborts startup.
            throw new EJBServerException("Internal error");
        }

        int asyncThreadPoolMin = asyncService.getThreadMin();
        int asyncThreadPoolMax = asyncService.getThreadMax();

        // Only the maximum is checked, and it must be positive: a max of 0 aborts startup,
        // whatever the minimum is.
        if (asyncThreadPoolMax <= 0) {
            throw new EJBServerException("The thread maximum value of the async service must be greater than 0.");
        }

        // The timeout is narrowed with intValue and then widened back to long.
        asyncAccessTO = asyncService.getAccessTimeout().intValue();
        
        asyncDispatchExecutor = ManagedThreadPoolFactory.createManagedThreadPool("jeus.ejb.asyncpool", asyncThreadPoolMin, asyncThreadPoolMax);
        // -------------------------------------------------

        try {
            // Passes the static server, which startEngine set to this instance before it called
            // initialize.
            engineMo = EJBEngineInternal.createMBean(engineId, Server.getObjectName(), server);
        } catch (InstanceAlreadyExistsException e) {
            throw new EJBServerException("Creating the EJB engine MBean failed.", e);
        }

       	// The observers are registered last; shutdown removes each one only if it exists.
       	ejbEngineTypeObserver = new EjbEngineTypeObserver();
        ConfigurationManagerAgentService.addDomainListener(ejbEngineTypeObserver);

        activeManagementTypeObserver = new ActiveManagementTypeObserver();
    	ConfigurationManagerAgentService.addDomainListener(activeManagementTypeObserver);
    }

    /**
     * The passivation schedule and the ActiveManager constructor both take the resolution, so both
     * are rebuilt after the descriptor changes.
     */
    public void updateResolution(Long newResolution) throws EJBServerException {
  		runtimeEjbEngineType.setResolution(newResolution);

		restartPassivationTask();
		restartActiveManager();
	}
        
    
    /**
     * Cancels the old task, if there is one, and schedules a new one from the current descriptor
     * resolution; with a resolution of 0 or less no new task is scheduled.
     */
    public void restartPassivationTask() throws EJBServerException {
		// the task is not created when passivation was disabled
		if (passivationTask != null) passivationTask.cancel();
		startPassivationTask();
	}

	public void restartActiveManager() throws EJBServerException {
		// Assumes startActiveManager has already set activeManager; if it is null, this line
		// throws NullPointerException.
		activeManager.close();
		startActiveManager();
	}

    private void startPassivationTask() throws EJBServerException {
        // -------- Set Passivation Resolution --------
        if (runtimeEjbEngineType.getResolution() > 0) {
            try {
                passivationTask = new PassivationTask();
                executor.scheduleWithFixedDelay(passivationTask, runtimeEjbEngineType.getResolution(), runtimeEjbEngineType.getResolution());

                if (logger.isLoggable(JeusMessage_EJB8._5060_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5060_LEVEL, JeusMessage_EJB8._5060);
                }
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5061_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5061_LEVEL, JeusMessage_EJB8._5061, ex);
                }
                // Any failure while creating or scheduling the task is logged and rethrown, which
                // aborts startup or the restart.
                throw new EJBServerException(JeusMessage_EJB8._5061, ex);
            }
        } else {
            // With a resolution of 0 or less, passivation is off and the only action is logging
            // message _9001.
            if (logger.isLoggable(JeusMessage_EJB12._9001_LEVEL)) {
                logger.log(JeusMessage_EJB12._9001_LEVEL, JeusMessage_EJB12._9001);
            }
        }
    }

    private void startActiveManager() throws EJBServerException {
		try {
			// Reads the max blocked threads, max idle time, resolution and email notification; a
			// missing active management element surfaces as a Throwable and is wrapped below.
			activeManager = new ActiveManager(runtimeEjbEngineType.getActiveManagement().getMaxBlockedThread(), runtimeEjbEngineType.getActiveManagement().getMaxIdleTime(), runtimeEjbEngineType
					.getResolution(), runtimeEjbEngineType.getActiveManagement().getEmailNotify());
			activeManager.start();
			if (logger.isLoggable(JeusMessage_EJB8._5054_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5054_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5054);
            }
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB8._5055_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5055_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5055, t);
            }
			throw new EJBServerException(JeusMessage_EJB8._5055, t);
		}
	}

    private void shutdown() {
        if (logger.isLoggable(JeusMessage_EJB8._5177_LEVEL)) {
            logger.log(JeusMessage_EJB8._5177_LEVEL, JeusMessage_EJB8._5177);
        }

        // Shutdown runs under the code subject, and the logout in the finally happens even when a
        // step fails.
        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        try {
                // Destroy the engine MBean
            try {
                // Each resource is released in its own try, so a failure in one does not stop the
                // rest; only timer and async pool failures are logged.
                if (engineMo != null) engineMo.destroyMBean();
            } catch (Throwable ex) {

            }

            try {
                if (activeManager != null) activeManager.close();
            } catch (Throwable ex) {

            }

            try {
                if (passivationTask != null) passivationTask.cancel();
            } catch (Throwable ex) {

            }

            try {
                if (timerExecutor != null) timerExecutor.shutdown();
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5208_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5208_LEVEL, JeusMessage_EJB8._5208, ex);
                }
            }

            try {
                // shutdownNow interrupts running async tasks and drops queued ones, without
                // waiting for them.
                if (asyncDispatchExecutor != null) asyncDispatchExecutor.shutdownNow();
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5209_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5209_LEVEL, JeusMessage_EJB8._5209, ex);
                }
            }

            // the observers are added last in initialize; an engine that failed before has none
            if (ejbEngineTypeObserver != null) ConfigurationManagerAgentService.removeDomainListener(ejbEngineTypeObserver);
            if (activeManagementTypeObserver != null) ConfigurationManagerAgentService.removeDomainListener(activeManagementTypeObserver);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }

        if (logger.isLoggable(JeusMessage_EJB8._5183_LEVEL)) {
            logger.log(JeusMessage_EJB8._5183_LEVEL, JeusMessage_EJB8._5183);
        }
    }

    // Does nothing
    public void cancerPassivationTask() {
    }

    public EjbEngineType getEjbEngineDescriptor() {
        return runtimeEjbEngineType;
    }

    /**
     * Registers information about the module being deployed in the engine.
     *
     * @param module The module to be deployed.
     * @throws EJBDeploymentException - If a module with the same id is already deployed or is being deployed.
     */
    public void addDeployingModule(EJB3Module module) throws EJBDeploymentException {
        String moduleId = module.getModuleId();

        // Locking on modules makes both duplicate checks and the add one atomic step;
        // removeDeployingModule, addDeployedModule and removeDeployedModule take the same lock.
        // Example: with "app1" deployed and no graceful redeployment information, a second "app1"
        // fails with _5078; with that information it goes on to the deploying check and fails with
        // _5076 only while another "app1" is still deploying.
        synchronized (modules) {
        	/**
        	 * This is for Graceful redeployment.
        	 * An already deployed module with the same id is accepted in that case.
        	 */
        	if (modules.get(moduleId) != null && module.getEJBModuleDeployer().getGracefulRedeploymentInformation() == null)
        		throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5078, moduleId));

            if (deploying.contains(moduleId)) {
                throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5076, moduleId));
            }
            deploying.add(moduleId);
        }
    }

    /**
     * Removes the module being deployed.
     *
     * @param module The module to be removed
     */
    public void removeDeployingModule(EJB3Module module) {
        // Removing an id that is not in the list has no effect.
        String moduleName = module.getModuleId();
        synchronized (modules) {
            deploying.remove(moduleName);
        }
    }

    /**
     * Adds deployed module to the <code>modules</code> list.
     *
     * @param module The module to be added to the list
     */
    public void addDeployedModule(EJB3Module module) {
        synchronized (modules) {
            // A module whose id already exists, as in graceful redeployment, replaces the old
            // entry.
            modules.put(module.getModuleId(), module);
        }
    }

    public void addRetiringModule(EJB3Module module) {
    	// The passivation task copies this list before each sweep, so a module added here is
    	// passivated from the next sweep on.
    	modulesRetiring.add(module);
    }
    
    public void removeRetiringModule(EJB3Module module) {
    	modulesRetiring.remove(module);
    }
    
    public void removeDeployedModule(EJB3Module module) {
        synchronized (modules) {
            modules.remove(module.getModuleId());
        }
    }

    public List<String> getAllModules() {
        ArrayList<String> list = new ArrayList<String>();
        // Returns a snapshot of the module ids, which later deployments do not change.
        list.addAll(modules.keySet());
        return list;
    }

    /**
     * Returns bean container with given moduleId and beanName.
     */
    public static BeanContainer getContainer(String moduleId, String beanName) {
        // Uses the static default engine; when it is null, as after down, the call throws
        // IllegalStateException instead of returning null.
        EJBEngine engine = EJBEngine.getDefaultEngine();

        if (engine == null) {
            throw new IllegalStateException("The EJB engine is not available.");
        }

        EJB3Module module = engine.modules.get(moduleId);
        if (module == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5077_LEVEL)) {
                logger.log(JeusMessage_EJB8._5077_LEVEL, JeusMessage_EJB8._5077, moduleId);
            }
            // An unknown module id is logged and yields null; for an unknown bean name the result
            // is whatever the module's container list returns.
            return null;
        }

        return module.getBeanContainerList().get(beanName);
    }

    /**
     * Returns bean container with given ejbId.
     */
    public static BeanContainer getContainer(String ejbId) {
        // The id is split into the module name at index 0 and the bean name at index 1.
        String[] names = AbstractContainer.getModuleNameAndBeanNameFromEJBId(ejbId);
        return getContainer(names[0], names[1]);
    }


    /**
     * Checks the license edition and starts the EJB engine.
     * The EJB engine instance is created with the engine name given as the first argument.
     *
     * @param args The arguments; the first one is the engine name
     * @throws EJBServerException If it failed to create the EJBEngine instance.
     */
    public static void main(String[] args) throws EJBServerException {
        if (!Runner.checkLicenseEdition(3)) {
            throw new JeusRuntimeException(JeusMessage_EJB8._5195);
        }
        int edition = Runner.getLicenseEdition();

        // Any edition other than 2 or 5 sets lightVersion, which getSessionManagerDescriptor reads
        // later.
        if (edition != 2 && edition != 5) {
            lightVersion = true;
        }

        // args[0] must hold the engine name; an empty array throws inside startEngine, which then
        // resets the engine through down.
        startEngine(args);
    }

    public static void down() {
        Status currentStatus = status.get();
        // Calling down on a stopped engine does nothing, so destroyEngine and the startup failure
        // path can both call it.
        if (currentStatus == Status.DOWN) {
            return;
        }

        try {
            status.set(Status.STOPPING);

            if (server != null) {
                try {
                    // Errors from shutdown are printed and not rethrown, so server is still
                    // cleared and the status still returns to DOWN.
                    server.shutdown();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                server = null;
            }
        } finally {
            status.set(Status.DOWN);
        }
    }

    private static void startEngine(String[] args) throws EJBServerException {
        Status currentStatus = status.get();
        // Starting again without down fails at once, with the current status in the message.
        if (currentStatus != Status.DOWN) {
            throw new JeusRuntimeException("Could not start the EJB engine: Current status=" + currentStatus.name());
        }

        boolean success = false;
        try {
            // Only one caller can move the status from DOWN to STARTING.
            if (!status.compareAndSet(Status.DOWN, Status.STARTING)) {
                return;
            }

            SecurityCommonService.loginCodeSubjectWithRuntimeException();

            try {
                // server is assigned before initialize runs, because initialize passes it to the
                // MBean; if initialize throws, down below shuts down the partly built engine.
                server = new EJBEngine(args[0]);
                server.initialize();
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }

            success = true;
        } finally {
            // Any failure resets the engine through down; otherwise the status becomes RUNNING,
            // and only after initialize has completed.
            if (!success) {
                EJBEngine.down();
            } else {
                status.set(Status.RUNNING);
            }
        }
    }

    public static Status getStatus() {
        return status.get();
    }

    @Override
    public boolean isRunning() {
        return status.get() == Status.RUNNING;
    }

    public static boolean isDown() {
        return status.get() == Status.DOWN;
    }

    public String getName() {
        return engineId;
    }

    public boolean isUserLoggingOn() {
        return isUserLoggingOn;
    }

    public DistributedSessionManagerDescriptor getSessionManagerDescriptor() throws IOException, JAXBException {
        DistributedSessionManagerDescriptor sessionManagerDescriptor;
        // Light versions get the default manager configuration and others get the full one, both
        // keyed by engineId with a timeout of 300000.
        if (lightVersion) {
            sessionManagerDescriptor = DistributedSessionManagerDescriptor.getJeusDefaultManagerConfig(engineId, DEFAULT_PASSIVATION_TO);
        } else {
            sessionManagerDescriptor = DistributedSessionManagerDescriptor.getJeusManagerConfig(engineId, DEFAULT_PASSIVATION_TO);
        }
        sessionManagerDescriptor.setStopWithPassivation(false);

        return sessionManagerDescriptor;
    }

    public EJBTimerExecutor getTimerExecutor() {
        return timerExecutor;
    }

    public ActiveManager getActiveManager() {
        return activeManager;
    }

    public PassivationTask getPassivationTask() {
        return passivationTask;
    }

    public ExecutorService getAsyncDispatchExecutor() {
        return asyncDispatchExecutor;
    }

    public long getAsyncAccessTimeout() {
        return asyncAccessTO;
    }

    @Override
    public EJBContext getCurrentEJBContext() {
        return EJBServerUtils.getCurrentEJBContext();
    }

    @Override
    public TimerService getCurrentTimerService() {
        return EJBServerUtils.getCurrentTimerService();
    }

    /**
     * Sweeps every deployed and retiring module using one timestamp; startPassivationTask
     * schedules it, and in embeddable engines PassivationThread drives it instead.
     */
    private class PassivationTask extends ScheduleTask {

        @Override
        public void run() {
        	// Skips the sweep once the status is DOWN, for example when a run fires after down.
        	if (EJBEngine.isDown())
    			return;
        	
            innerRun();
        }

        void innerRun() {
        	try {
				// The loops run over copies, so modules deployed or removed during the sweep do
				// not disturb them.
				List<EJB3Module> list = new ArrayList<EJB3Module>(modules.values());
				// One timestamp serves the whole pass, so every module receives the same current
				// time.
				long currentTimeStamp = System.currentTimeMillis();
	            for (EJB3Module module : list) {
	                module.passivate(currentTimeStamp);
	            }
	            
	            list = new ArrayList<EJB3Module>(modulesRetiring);
	            for (EJB3Module module : list) {
	            	module.passivate(currentTimeStamp);
	            }
			} catch (Throwable ex) {
				if (EJBEngine.logger.isLoggable(JeusMessage_EJB8._5194_LEVEL)) {
                    EJBEngine.logger.log(JeusMessage_EJB8._5194_LEVEL, JeusMessage_EJB8._5194, ex);
                }
            }
        }

    }

    /**
     * This is a dummy thread for embeddable container.
     * It has same behavior with PassivationTask
     * That uses in application server.
     */
    private class PassivationThread extends Thread {

		@Override
		public void run() {
			// Only embeddable engines loop; otherwise the thread ends at once.
			if (isEmbeddable) {
				PassivationTask task = new PassivationTask();
				// Sweeps every 10 seconds without checking the status, and only an interrupt
				// during the sleep ends the loop.
				while (true) {
					task.innerRun();
					try {
						Thread.currentThread().sleep(10000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
    	
    }


	@Override
	public void validateEngine() throws Exception {
		// nothing to do
	}
    
	@Override
	public void createEngine(List<String> args) throws Exception {
		// The first element becomes the engine name in startEngine.
		String[] argsAsArray = args.toArray(new String[args.size()]);
		EJBEngine.main(argsAsArray);
 		
 		// The deployer factory is registered only after main returns normally, so a startup
 		// failure leaves it unset.
 		DeploymentAdministrator.getInstance().setEjbModuleDeployerFactory(new EJBModuleDeployerFactory());
 		
		if (logger.isLoggable(JeusMessage_EJB8._5501_LEVEL))
			logger.log(JeusMessage_EJB8._5501_LEVEL, JeusMessage_EJB8._5501);
	}
    
	@Override
	public void startEngine() throws Exception {
		// nothing to do
	}

	@Override
	public void notifyServerShutdown() {
		// nothing to do
	}

	@Override
	public void blockNewRequests() {
		// nothing to do
	}

	/**
	 * While the server is shutting down, waits until the EJB requests are done
	 * and returns the remaining timeout.
	 */
	@Override
	public long stopEngine(long shutdownTimeout) {
		// Outside a server shutdown, the timeout is returned unchanged and nothing waits.
		if (Server.getInstance().getServerState().isShuttingDown()) {
			// -1 waits with 0 and 0 waits with Long.MAX_VALUE, and both return the input
			// unchanged; any other value, such as 30000, waits for what LeftTime reports as left
			// and returns LeftTime.check().
			if (shutdownTimeout == -1) {
				Server.getInstance().waitUntilEjbRequestDone(0);
				return shutdownTimeout;
			} else if (shutdownTimeout == 0) {
				Server.getInstance().waitUntilEjbRequestDone(Long.MAX_VALUE);
				return shutdownTimeout;
			} else {
				LeftTime leftTime = new LeftTime(shutdownTimeout);
				Server.getInstance().waitUntilEjbRequestDone(leftTime.leftTime());
				return leftTime.check();
			}
		} else {
			return shutdownTimeout;
		}
    }
	
	@Override
	public void destroyEngine() {
		// Calls the static down, which stops whatever engine is current, not only this instance.
		EJBEngine.down();
	}

	public boolean isEmbeddable() {
		return isEmbeddable;
	}
}
