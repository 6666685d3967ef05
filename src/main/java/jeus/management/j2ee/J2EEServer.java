/*
 * Exposes one application server as a management bean: a lazily created singleton wraps the
 * running Server and hands it boot, suspend, resume and shutdown calls. Most getters and lifecycle
 * calls first check a resource permission that makePermissions builds from the server name. Child
 * beans are sorted by their type keys into separate lists for deployed objects, JVMs, resources,
 * engines and services, and addChild and removeChild keep these lists in step with the
 * superclass's own child bookkeeping. Two static flags record whether a web or EJB engine child is
 * registered. Other calls read domain and cluster facts, report network listeners and thread
 * pools, read server logs, and run an external compiler process.
 */
package jeus.management.j2ee;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.annotation.Published;
import jeus.deploy.TargetImpl;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.ejb.util.StringUtil;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.net.SocketID;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.server.JeusServerPermissions;
import jeus.server.ResourceLeakManager;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.JEUSService;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.CUtility;
import jeus.util.JeusVersion;
import jeus.util.logging.ServerLogExtractor;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ThreadPoolInfo;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.JeusEnvironment;

public class J2EEServer extends JEUSService implements J2EEServerMBean {
	// Child MBeans registered under this server, grouped by type.
	private Vector<ObjectName>	mDeployedObjects; // applications and modules
	/**
	 * Children whose j2eeType is JVM; addChild appends them, removeChild drops them, and
	 * getjavaVMs turns them into strings.
	 */
	private Vector              mJVMs;
	private Vector              mResources;
	private Vector<ObjectName>	mEngines;
	/**
	 * Children whose j2eeType is JeusService, matched only after the engine test on jeusType has
	 * failed.
	 */
	private Vector              services;
	
    /**
     * The running server that every lifecycle call goes to; set once in the constructor by casting
     * its argument.
     */
    private Server server;

	private String              serverName;
	private TargetImpl          target;
	/**
	 * Text form of the start time, built on the first getStartedTime call and reused after that.
	 */
	private String              serverStartedTime;
	
    // The permission, for checking that invoker has a necessary authority.
	private Permission          getEnginesPermission;
	private Permission          getjavaVMsPermission;
	private Permission          getresourcesPermission;
	private Permission          getModulesPermission;
	/**
	 * Built with the getserverInfo action; guards the name, version, vendor and service-list
	 * getters.
	 */
	private ResourcePermission  getserverInfoPermission;
	private Permission          getPIDPermission;
	/**
	 * Built from the same permission name and action as getserverInfoPermission; guards the
	 * domain, server-list and home-path getters.
	 */
	private Permission 			getServerInfoPermission;
	
    /**
     * Guards ejbCompiler, with the remote_compiler action.
     */
    private Permission          compilerPermission;

	public static final String APP_NAME = "app-name";
	public static final String SYSTEM_APP = "isSystemApp";

	/**
	 * Static so the static query methods can answer without an instance, and volatile so a value
	 * written by addChild or removeChild on one thread is seen by readers on other threads.
	 */
	private static volatile boolean doesWebEngineExist;
	private static volatile boolean doesEJBEngineExist;

    private static J2EEServer instance;
    /**
     * Builds the singleton from Server.getInstance() on the first call; later calls return that
     * same object.
     */
    @Published
    public static J2EEServer getInstance() throws IOException {
        if (instance == null)
            instance = new J2EEServer(Server.getInstance());
        return instance;
	}
	/**
	 * Only getInstance calls this; the argument must be a Server, or the cast below throws
	 * ClassCastException.
	 */
	private J2EEServer(Object targetInput) throws IOException {
        mDeployedObjects = new Vector<ObjectName>();
        mJVMs = new Vector();
        mResources = new Vector();
		mEngines = new Vector<ObjectName>();
		services = new Vector();

		// initialize from constructor
        server = (Server) targetInput;
        serverName = server.getServerName();
        setParentType(1);
	}
	@Override
	public void createMBean(String srvName, ObjectName parent)
		throws InstanceAlreadyExistsException, IOException {
		// Registers under the J2EEServer type through the static singleton rather than this, so
		// getInstance must already have run.
		instance.createMBean(srvName, "J2EEServer", parent, null, null);
    }

    @Override
	protected String initPermissionName() throws JMXManagerException {
		// Permission names come from serverName, so makePermissions relies on the constructor
		// having set it.
		return JeusServerPermissions.getPermissionName(serverName);
	}
    @Override
	public String getServerName() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getserverInfoPermission);
        return serverName;
    }
    @Override
	public String getserverVersion() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getserverInfoPermission);
        return JeusVersion.getVersion();
    }
    @Override
	public String getserverVendor() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getserverInfoPermission);
        // A fixed vendor string, returned only after the server-info check.
        return "EXAMPLE VENDOR";
    }
    @Override
	public String[] getjavaVMs() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getjavaVMsPermission);
		return JMXUtility.getAsStringArray(mJVMs);
	}
    @Override
	public String[] getresources() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getresourcesPermission);
		return JMXUtility.getAsStringArray(mResources);
	}
	@Override
	public String[] getjeusServices() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getserverInfoPermission);
		return JMXUtility.getAsStringArray(services);
	}
	@Override
	public boolean startOnStandby(boolean force) {
		// startOnStandby and resume need the boot action on this server's resource; suspend and
		// down need the down action.
		SecurityCommonService.checkPermissionWithRuntimeException(JeusServerPermissions.getServerResourcePermission(serverName, "boot"));
		return server.startOnStandby(force, true);
	}
	@Override
	public boolean resume() {
		SecurityCommonService.checkPermissionWithRuntimeException(JeusServerPermissions.getServerResourcePermission(serverName, "boot"));
		return server.resumeServer();
	}
	@Override
	public boolean suspend(long suspendTimeout){
		SecurityCommonService.checkPermissionWithRuntimeException(JeusServerPermissions.getServerResourcePermission(serverName, "down"));
		return server.suspendServer(suspendTimeout);
	}
	@Override
	public boolean down(long shutdownTimeout) throws JeusServerException {
		SecurityCommonService.checkPermissionWithRuntimeException(JeusServerPermissions.getServerResourcePermission(serverName, "down"));
		// Any failure, Errors included, is wrapped so callers only ever see JeusServerException,
		// tagged with this bean's name string.
		try {
			return server.shutdown(shutdownTimeout);
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessage_JMX.JMX_38, myNameString, t);
		}
	}
	@Override
	public ObjectName[] getEngines() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getEnginesPermission);
		// Copies into a new array sized to the list, so changing the result leaves the engine list
		// untouched.
		return mEngines.toArray(new ObjectName[mEngines.size()]);
	}
    @Override
	public void checkAlive() {
    	// Returns at once, with no check and no side effect.
    	return ;
    }
    @Override
	public String[] getdeployedObjects() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getModulesPermission);
		return JMXUtility.getAsStringArray(mDeployedObjects);
    }
    @Override
	public String getClusterName() {
		// Unlike most getters here, there is no permission check; an unclustered server gives
		// null.
		JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
		if (serverDes.isClustered())
			return serverDes.getClusterType().getName();
		else
			return null;
	}
    @Override
	public String[] getEventTypes() {
        return eventType;
    }
    @Override
	public MBeanNotificationInfo[] getNotificationInfo() {
        return eventNotificationInfo;
    }

	@Override
	public void dumpThread() {
        // Prints a start message, dumps the thread stacks of this process by its PID, then prints
        // two more messages, all to standard output.
        System.out.println(JeusMessageBundles.getMessage(JeusMessage_JMX._242, serverName));       
        CUtility.dumpThreadStack(CUtility.thisProcessPID);
        System.out.println(JeusMessageBundles.getMessage(JeusMessage_JMX._243, serverName));
        System.out.println(JeusMessageBundles.getMessage(JeusMessage_JMX._244));
	}
	
	  @Override
	  public String getActionOnResourceLeak() {
      // The global leak action is held as an int; the descriptor helper maps between it and the
      // string form, both here and in the setter.
      int actionInt = ResourceLeakManager.getGlobalActionOnLeak();
      return DatabaseResourceJaxbHelper.convertActionOnConnectionLeakToString(actionInt);
	}

	  @Override
	public void setActionOnResourceLeak(String action) {
        int actionAsInt = DatabaseResourceJaxbHelper.convertActionOnConnectionLeakToInt(action);
        ResourceLeakManager.setGlobalActionOnLeak(actionAsInt);
    }

    @Override
	public JeusServerState getCurrentStatus(){
        return server.getServerState();
    }

    @Override
	public String getStartedTime() {
        // Formats Server.getStartedTime() once with Date.toString; later calls return the cached
        // string even if that value changes.
        if (serverStartedTime == null)
            serverStartedTime = new Date(Server.getStartedTime()).toString();
		return serverStartedTime;
	}
	@Override
	public long getPID() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getPIDPermission);
		return CUtility.thisProcessPID;
	}
    @Override
	protected void makePermissions() {
		super.makePermissions();
		getEnginesPermission = PermissionMaker.makeResourcePermission(permissionName, "getEngines");
		getjavaVMsPermission = PermissionMaker.makeResourcePermission(permissionName, "getjavaVMs");
		getresourcesPermission = PermissionMaker.makeResourcePermission(permissionName, "getresources");
		getserverInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getserverInfo");
		getModulesPermission = PermissionMaker.makeResourcePermission(permissionName, "getModules");
        getPIDPermission = server.getPermissions().getPID;
		getServerInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getserverInfo");
        compilerPermission = PermissionMaker.makeResourcePermission(permissionName, "remote_compiler");
	}
    @Override
	protected void postCreation(boolean pRegistrationDone)
		throws Exception {
        // The target is built from this bean's registered object name, so getTarget returns null
        // until postCreation has run.
        target = new TargetImpl(myObjectName);
	}
	/**
	 * Checks the j2eeType key first: application and module types go to mDeployedObjects, JVM goes
	 * to mJVMs, and resource types go to mResources. Only when none of these match is the jeusType
	 * key tested for engines, and then the JeusService j2eeType last. A child that matches nothing
	 * is neither stored nor passed to the superclass. Vector.add does not look for duplicates, so
	 * adding a name twice lists it twice.
	 */
	@Override
	public void addChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		String lType = JMXUtility.getJ2eeType(pChild);

		if ("J2EEApplication".equals(lType) ||
			"EJBModule".equals(lType) ||
			"ResourceAdapterModule".equals(lType) ||
			"WebModule".equals(lType) ||
			"AppClientModule".equals(lType)) {
            mDeployedObjects.add(pChild);
            super.addChild(pChild);
        } else if ("JVM".equals(lType)) {
            mJVMs.add(pChild);
            super.addChild(pChild);
		} else if ("JNDIResource".equals(lType) ||
               "JMSResource".equals(lType) ||
               "URLResource".equals(lType) ||
               "JavaMailResource".equals(lType) ||
               "JDBCResource".equals(lType) ||
	     	   "JCAResource".equals(lType) ||
               "JTAResource".equals(lType)) {
           mResources.add(pChild);
           super.addChild(pChild);
        } else {
			String jeusType = JMXUtility.getJeusType(pChild);
			
			if ("WebEngine".equals(jeusType) ||
				"EJBEngine".equals(jeusType) ||
				"JMSEngine".equals(jeusType)) {
				// Registering a web or EJB engine sets its static flag; a JMS engine is listed but
				// has no flag.
				mEngines.add(pChild);
				if ("WebEngine".equals(jeusType))
					doesWebEngineExist = true;
				else if ("EJBEngine".equals(jeusType))
					doesEJBEngineExist = true;
				super.addChild(pChild);
			}
			else if ("JeusService".equals(lType)) {
				services.add(pChild);
				super.addChild(pChild);
			}
		}
	}
	/**
	 * Uses the same classification as addChild, so a child leaves the list it joined.
	 * Vector.remove drops only the first equal entry and does nothing for a name that was never
	 * added. Removing any web or EJB engine clears its flag, even if another engine of that type
	 * is still listed.
	 */
	@Override
	public void removeChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		String lType = JMXUtility.getJ2eeType(pChild);

		if ("J2EEApplication".equals(lType) ||
			"EJBModule".equals(lType) ||
			"ResourceAdapterModule".equals(lType) ||
			"WebModule".equals(lType) ||
			"AppClientModule".equals(lType)) {
            mDeployedObjects.remove(pChild);
            super.removeChild(pChild);
        } else if ("JVM".equals(lType)) {
            mJVMs.remove(pChild);
            super.removeChild(pChild);
		} else if ("JNDIResource".equals(lType) ||
                   "JMSResource".equals(lType) ||
                   "URLResource".equals(lType) ||
                   "JavaMailResource".equals(lType) ||
                   "JDBCResource".equals(lType) ||
		     	   "JCAResource".equals(lType) ||
                   "JTAResource".equals(lType)) {
            mResources.remove(pChild);
            super.removeChild(pChild);
		} else {
			String jeusType = JMXUtility.getJeusType(pChild);
			
			if ("WebEngine".equals(jeusType) ||
				"EJBEngine".equals(jeusType) ||
				"JMSEngine".equals(jeusType)) {
				if ("WebEngine".equals(jeusType))
					doesWebEngineExist = false;
				else if ("EJBEngine".equals(jeusType))
					doesEJBEngineExist = false;
				mEngines.remove(pChild);
				super.removeChild(pChild);
			}
			else if ("JeusService".equals(lType)) {
				services.remove(pChild);
				super.removeChild(pChild);
			}
		}
	}
	@Override
	protected void setAdditionalNameProperties(Map prop) {
		// Do nothing.
	}

	/**
	 * Reflects only whether an engine child is registered, unlike isWebEngineOn, which asks the
	 * running Server.
	 */
	public static boolean doesWebEngineExist() {
		return doesWebEngineExist;
	}
	
	public static boolean doesEJBEngineExist() {
		return doesEJBEngineExist;
	}

	/**
	 * These static helpers fetch Server.getInstance() on each call instead of reading the server
	 * field, so they work before this bean exists.
	 */
	public static boolean useWebEngine() {
        return Server.getInstance().isUseWebEngine();
	}
	
	public static boolean useEJBEngine() {
        return Server.getInstance().isUseEjbEngine();
	}
	
    public static boolean useJMSEngine() {
        return Server.getInstance().isUseJmsEngine();
	}
	
	public static boolean isWebEngineOn() {
        return Server.getInstance().isWebEngineOn();
	}
	
	public static boolean isEJBEngineOn() {
        return Server.getInstance().isEjbEngineOn();
	}
	
	public static boolean isJMSEngineOn() {
        return Server.getInstance().isJmsEngineOn();
	}
	
	public static boolean isEngineInitOnStartup() {
		return Server.getInstance().isEngineInitOnStartup();
	}
	
	public static void createAndStartEngine(JeusEngineType engineType) throws Exception {
		// Creates the engine of the given type and starts it at once; a failure in either step
		// reaches the caller.
		Server.getInstance().createEngine(engineType).startEngine();
	}

	public TargetImpl getTarget() {
		return target;
	}
	public MBeanServer getMbs() {
		return mbs;
	}
	@Override
	    public String ejbCompiler(String[] args) throws JeusServerException {
		SecurityCommonService.checkPermissionWithRuntimeException(this.compilerPermission);
        try {
			String jrePath = System.getProperty("java.home");
			List<String> command = new LinkedList<String>();
			command.add(jrePath.substring(0, jrePath.lastIndexOf(File.separator.charAt(0))) + File.separator + "bin" + File.separator + "java");
			command.add("-classpath");
		    command.add(JeusBootstrapProperties.JEUS_HOME + File.separator + "lib" + File.separator + "system" + File.separator + "bootstrap.jar");
		    command.add("-Djeus.home=" + JeusBootstrapProperties.JEUS_HOME);
		    command.add("-Djava.endorsed.dirs=" + JeusBootstrapProperties.JEUS_HOME + File.separator + "lib" + File.separator + "endorsed");
		    command.add("jeus.tool.compiler.AppCompilerBootstrapper");
			// Caller arguments follow the class name, in the order given.
			for(String arg: args){
				command.add(arg);
			}
			Runtime process = Runtime.getRuntime();
			Process p = process.exec(command.toArray(new String[command.size()]));
			return StringUtil.getStringFromInputStream(p);
		} catch (Throwable e) {
        	String msg = JeusMessageBundles.getMessage(JeusMessage_JMX._245);
			for(String arg: args){
				msg = msg + arg + " ";
			}
			throw new JeusServerException(msg);
		}
    }

	@Override
	public List<String> getServerNameListFromClusterName(String clusterName) {
		// No permission check; the result is a read-only view over the list the domain descriptor
		// returns.
		return Collections.unmodifiableList(JEUSConfigurationRoot.getInstance().getDomainDescriptor().getServerNamesFromClusterName(clusterName));
	}
	
	@Override
	public List<String> getAllServerNames() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return Collections.unmodifiableList(JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAllServerNames());
	}
	
	@Override
	public List<String> getAliveServerNames() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return Collections.unmodifiableList(server.getAliveServerListInCluster());
	}

	@Override
	public UnifiedTransportServerInfo getNetworkListenerInfo(SocketID socketID) {
		// Each overload builds a new info object from its key; nothing is cached.
		return new UnifiedTransportServerInfo(socketID);
	}

    @Override
    public UnifiedTransportServerInfo getNetworkListenerInfo(InetSocketAddress socketAddress) {
        return new UnifiedTransportServerInfo(socketAddress);
    }

    @Override
    public UnifiedTransportServerInfo getNetworkListenerInfo(String listenerName) {
        return new UnifiedTransportServerInfo(listenerName);
    }

	@Override
	public Collection<UnifiedTransportServerInfo> getAllNetworkListenerInfo() {
		Collection<UnifiedTransportServerInfo> result = new LinkedList<UnifiedTransportServerInfo>();
		// Takes a snapshot of every transport server into a new list that can be modified; servers
		// added later do not appear in it.
		for (UnifiedTransportServer uts : UnifiedTransportServer.getAllUnifiedTransportServer()) {
			result.add(new UnifiedTransportServerInfo(uts));
		}
		return result;
	}

	@Override
	public String getServerLog(String baseTime, String endTime, int line) throws IOException {
		// A new extractor on each call, so log requests share no extractor state.
		ServerLogExtractor serverLogExtractor = new ServerLogExtractor();
		return serverLogExtractor.getLogText(baseTime, endTime, line);
	}

	@Override
	public Boolean removeTempServerLog(String tempLogFileName) {
		ServerLogExtractor serverLogExtractor = new ServerLogExtractor();
		return serverLogExtractor.removeTempLogFile(tempLogFileName);
	}

	@Override
	public Object[] getServerInfo() throws IOException {
		return ManagedServerManager.createServerInfo();
	}

	@Override
	public String getDomainAdminServerName() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return JeusEnvironment.currentServerContext().getDomainAdminServerName();
	}

	@Override
	public MBeanServerConnection getDASMBeanServerConnection() throws JeusManagementException {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		// Gets the admin server's name through the guarded getter, so this path checks the same
		// permission twice.
		return MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(getDomainAdminServerName());
	}

	@Override
	public String getJeusHome() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return JeusEnvironment.currentServerContext().getJeusHome();
	}

	@Override
	public String getDomainHome() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return JeusEnvironment.currentDomain().getRootPath();
	}

	@Override
	public String getServerHome() {
		SecurityCommonService.checkPermissionWithRuntimeException(this.getServerInfoPermission);
		return JeusEnvironment.currentServerContext().getServerRootPath();
	}
	
	@Override
	public List<ThreadPoolInfo> getThreadPoolInfo(boolean getStackTrace) {
		// No permission check; the stack-trace flag is passed straight to the pool factory.
		return ManagedThreadPoolFactory.getAllThreadPoolInfo(getStackTrace);
	}

}
