/*
 * Implements the domain-level management MBean on the domain admin server. One shared instance is
 * created when the class loads, from the running server, which must be a DomainAdminServer. It
 * caches the domain and DAS names in static fields and keeps vectors of child JVM, server and
 * service ObjectNames that addChild and removeChild update. Most read operations first check the
 * domain's getservers resource permission, then answer from those vectors, a live MBean query, the
 * domain descriptor or ManagedServerManager. Per-server restart flags live in a concurrent map.
 */
package jeus.management.j2ee;

import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.annotation.Published;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.Server;
import jeus.server.admin.DomainAdminServer;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.JEUSService;
import jeus.server.service.internal.DomainBackupService;
import jeus.util.JeusRuntimeException;
import jeus.util.JeusVersion;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.server.JeusEnvironment;

/**
 * 여러 Managed 서버를 포괄하는 관리 도메인을 나타냄
 */
public class J2EEDomain extends JEUSService implements J2EEDomainMBean {
    /**
     * Resource name for the permissions this MBean checks; initPermissionName returns it and the
     * constructor builds the getservers action permission from it.
     */
    public static final String PERMISSION_NAME = "jeus.management.Domain";

    //permission
    private Permission getserversPermission;

    /**
     * Child ObjectNames filed by addChild according to their j2eeType key; JVM and service entries
     * are appended without a duplicate check, server entries only when absent.
     */
    private Vector<ObjectName> mJVMs;
    private Vector<ObjectName> servers;
    private Vector<ObjectName> services;
    /**
     * Static and overwritten by every constructor call, so all instances share the names taken
     * from the most recently constructed domain.
     */
    private static DomainAdminServer domainAadminServer = null;
    private static String domainName = null;
    private static String dasName = null;
    private final Map<String, Boolean> serverNeedToRestartMap = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Built during class initialization, so loading this class requires Server.getInstance() to
	 * return a DomainAdminServer, or the cast fails and the class cannot initialize.
	 */
	private static final J2EEDomain instance = new J2EEDomain((DomainAdminServer)Server.getInstance());

	@Published
	public static J2EEDomain getInstance() {
		return instance;
	}

	/**
	 * Ignores both arguments and registers the shared instance under the domain name with
	 * J2EE_TYPE, passing null for the remaining three values of the inherited createMBean.
	 */
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
   	 	instance.createMBean(instance.getDomainName(), J2EE_TYPE, null, null, null);
    }

    public J2EEDomain(DomainAdminServer das) {
        super();
        mJVMs = new Vector<ObjectName>();
        servers = new Vector<ObjectName>();
        services = new Vector<ObjectName>();

        getserversPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "getservers");

        // the domain MBean has no parent
        setParentType(0);

        domainAadminServer = das;
        domainName = domainAadminServer.getDomainName();
        dasName = domainAadminServer.getServerName();
    }

    protected String initPermissionName() {
        return PERMISSION_NAME;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Each getter guarded by getserversPermission checks it before reading anything, so callers
     * without the getservers action on the domain resource are refused.
     */
    public String getserverVersion() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        return JeusVersion.getVersion();
    }

    public String getserverVendor() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        return "SAMPLE VENDOR";
    }

    public String[] getservers() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        try {
            // Matches every name in the JEUS domain whose j2eeType is J2EEServer, whatever its
            // other keys; any failure is rethrown as JeusRuntimeException with JMX_37.
            Set names = getMBeanServerConnection().queryNames(new ObjectName("JEUS:j2eeType=J2EEServer,*"), null);
            return JMXUtility.getAsStringArray(names);
        } catch (Exception e) {
            throw new JeusRuntimeException(JeusMessage_JMX.JMX_37, e);
        }
    }

    public List<String> getAliveServerNames() {
    	// Wraps the array from getservers, so the permission check applies and the list is
    	// fixed-size: add or remove throws UnsupportedOperationException.
    	return Arrays.asList(this.getservers());
    }
    
    public List<String> getServerListFromDescriptor() throws IOException, JAXBException {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
        // The unmodifiable wrapper is a read-only view over the descriptor's list, not a copy.
        return Collections.unmodifiableList(domainDesc.getAllServerNames());
    }
    
    @Override
    public List<String> getAllServers() throws IOException, JAXBException {
    	return this.getServerListFromDescriptor();
    }
    
    @Override
    public Set<String> getAllClusterNames() {
        // a copy: the descriptor's key set cannot be sent to a remote client
        return Collections.unmodifiableSet(new HashSet<String>(JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAllClusterNames()));
    }

    public String[] getjavaVMs() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        return JMXUtility.getAsStringArray(mJVMs);
    }

    public String[] getj2eeServers() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        return JMXUtility.getAsStringArray(servers);
    }

    public ObjectName[] getj2eeServerNames() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        // Returns a snapshot array; later addChild or removeChild calls do not change it.
        return servers.toArray(new ObjectName[servers.size()]);
    }

    public boolean isWorking() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);

        return ManagedServerManager.isRunning(dasName);
    }

    public String[] getjeusServices() {
        SecurityCommonService.checkPermissionWithRuntimeException(getserversPermission);
        return JMXUtility.getAsStringArray(services);
    }

    public String getDasName() {
        // Falls back to the current server context only when the constructor got a null server
        // name; the result is cached in the shared static field.
        if (dasName == null) {
            dasName = JeusEnvironment.currentServerContext().getServerName();
        }

        return dasName;
    }

    public String getServerState(String serverName) {
        return ManagedServerManager.getServerState(serverName).toString();
    }

    public void addChild(ObjectName childObjectName) {
        // Children whose j2eeType is not JVM, J2EEServer or JeusService are neither recorded nor
        // passed to the superclass.
        String j2eeTypeOfChild = JMXUtility.getJ2eeType(childObjectName);

        if ("JVM".equals(j2eeTypeOfChild)) {
            this.mJVMs.add(childObjectName);
            super.addChild(childObjectName);
        } else if ("J2EEServer".equals(j2eeTypeOfChild)) {
            if (!servers.contains(childObjectName)) {
                servers.add(childObjectName);
            }
            super.addChild(childObjectName);
        } else if ("JeusService".equals(j2eeTypeOfChild)) {
            this.services.add(childObjectName);
            super.addChild(childObjectName);
        }
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJ2eeType(pChild);

        if ("JVM".equals(lType)) {
            // Vector.remove drops only the first equal entry, so a name added twice stays listed
            // once after one removal.
            this.mJVMs.remove(pChild);
            super.removeChild(pChild);
        } else if ("J2EEServer".equals(lType)) {
            this.servers.remove(pChild);
            super.removeChild(pChild);
        } else if ("JeusService".equals(lType)) {
            this.services.remove(pChild);
            super.removeChild(pChild);
        }
    }

    public void setServerNeedToRestart(String serverName, boolean serverNeedToRestart) {
        // ConcurrentHashMap rejects null keys and values, so a null server name throws
        // NullPointerException.
        serverNeedToRestartMap.put(serverName, serverNeedToRestart);
    }

    public boolean isServerNeedToRestart(String serverName) {
        // A server with no recorded flag counts as not needing a restart; before any
        // setServerNeedToRestart call every name yields false.
        return serverNeedToRestartMap.get(serverName) == null ? false : serverNeedToRestartMap.get(serverName);
    }

    public void setServerInfo(String serverName, Object[] serverInfo) {
        ManagedServerManager.setServerInfo(serverName, serverInfo);
    }

    @Override
    public boolean backupDomain(String targetNode, String backupDir) {
        // The node and directory are set on the backup service before backupDomain runs, and its
        // result is returned unchanged.
        DomainBackupService.getInstance().setBackupNode(targetNode);
        DomainBackupService.getInstance().setBackupDir(backupDir);

        return DomainBackupService.getInstance().backupDomain();
    }
}
