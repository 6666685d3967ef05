/*
 * Coordinates locked, staged editing and activation of domain configuration across the servers of
 * one domain. A caller takes the shared configuration lock, reads a root type, saves edited copies
 * into an editing map, then calls activate. Activate drops unchanged types, writes pending XML,
 * promotes it to runtime XML, and pushes the edits and change queries to every alive server's
 * agent MBean. It then merges the per-server results into one change tree, built on the result of
 * the server running this code. Reads and saves of editing state check the lock, and both activate
 * and cancel release it together with the editing map and change lists.
 */
package jeus.server.service.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.internal.message.MessageBundlesFactory;
import jeus.management.AdminMBeanUtility;
import jeus.management.JMXManagerException;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerPermissions;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.config.ConfigurationLock;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.admin.config.LockAlreadyHeldException;
import jeus.server.admin.config.LockRequiredException;
import jeus.server.config.ClusterDsTypeModifyHandler;
import jeus.server.config.ClusterTypeObserver;
import jeus.server.config.ConfigurationChangeDetector;
import jeus.server.config.DatabaseConnectionPoolTypeModifyHandler;
import jeus.server.config.DatabaseTypeModifyHandler;
import jeus.server.config.Diff;
import jeus.server.config.JdbcConnectionTraceTypeModifyHander;
import jeus.server.config.JdbcConnectionValidationTypeModifyHandler;
import jeus.server.config.ObserverList;
import jeus.server.config.OldPoolingTypeModifyHandler;
import jeus.server.config.Utils;
import jeus.server.config.WaitFreeConnectionTypeModifyHandler;
import jeus.server.config.util.EmptyElementCleaner;
import jeus.server.config.util.LoggingUtil;
import jeus.server.config.util.QueryFactory;
import jeus.server.config.util.Transformer;
import jeus.server.service.JEUSService;
import jeus.service.descriptor.DynamicServerUtil;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.JeusProperties;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusConfigProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Singleton held in the static instance field. The private constructor seeds xmlRootTypes with
 * every configuration type's root from the cache. That map stays the baseline that edits start
 * from and are compared against, until notifyServers refreshes it after a successful promotion.
 */
public class ConfigurationManager extends JEUSService implements ConfigurationManagerMBean {
    /**
     * Three loggers split admin events, the timing messages of the activation phases (the 7xx
     * codes) and debug output; activate writes its size figures through the admin logger, but only
     * when the perf logger allows FINE.
     */
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.config.admin");
    protected static final JeusLogger perfLogger = JeusLogger.getLogger("jeus.config.perf");
    protected static final JeusLogger debugLogger = JeusLogger.getLogger("jeus.config.debug");

    /**
     * Together with CONFIGURATION_CHANGE_DETACH this brackets a cluster name in a change query:
     * clusters.cluster.{? name == 'c1' } is this prefix, then the name c1, then the closing quote
     * and brace. The name parsers below rely on exactly this shape.
     */
    public static final String CLUSTER_QUERY_PREFIX = "clusters.cluster.{? name == '";
    public static final String CONFIGURATION_CHANGE_DETACH = "' }";

    /**
     * Wait limit in milliseconds for an exclusive lock, taken from the jeus.config.lock.timeout
     * system property and 60000, one minute, when unset; only the one-argument tryLockExclusive
     * uses it.
     */
    private static final long TRY_LOCK_EXCLUSIVE_TIMEOUT = JeusProperties.getLongSystemProperty("jeus.config.lock.timeout", 60000);

    /**
     * Static, so one lock serves every caller in this JVM; it knows its holder, and
     * currentUserHasLock decides whether the calling user may read or save edits.
     */
    private static final ConfigurationLock configurationLock = new ConfigurationLock();
    /**
     * Edited root types saved by the lock holder, keyed by type. Each value is the cloneJaxbType
     * result taken at save time. checkChanges and validateConfig remove entries during activate,
     * and releaseLock clears the whole map.
     */
    private final Map<ConfigurationType, JeusBindingInterface> editingRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();
    /**
     * Baseline root types as loaded or last activated. They serve as the starting point for a new
     * edit when nothing has been saved for a type, and as the before side when checkChanges drops
     * types whose edit equals the baseline.
     */
    private final Map<ConfigurationType, JeusBindingInterface> xmlRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();

    /**
     * Change queries per configuration type. Activate fills only the domain entry, from the diff
     * keys, and the merge helpers read that entry through getDomainChangeList; releaseLock clears
     * the map.
     */
    private Map<ConfigurationType, List<String>> changeLists = new HashMap<ConfigurationType, List<String>>();

    /**
     * Name of the server that built this singleton; notifyServers activates this server in the
     * calling thread, and gatherConfigurationChanges builds the merged domain result on this
     * server's entry.
     */
    private final String domainAdminServerName;

    /**
     * Resource permission named dynamicConfiguration under the domain permission name.
     * makePermissions sets it, and every lock attempt checks it first, so it is null until
     * makePermissions has run.
     */
    private static Permission dynamicConfigurationPermission;

    /**
     * Eager singleton: construction runs when the class is loaded, so ConfigurationUtility and the
     * current server context are touched at that moment.
     */
    private static final ConfigurationManager instance = new ConfigurationManager();

    /**
     * Epoch milliseconds of the last activation that got past validation, 0 before the first;
     * activate compares the clock to it to space activations at least one second apart.
     */
    private long lastCalledTime;

    /**
     * Listeners that each get a merge pass over the domain change in gatherConfigurationChanges,
     * in registration order; registration locks on the list itself.
     */
    private final List<ConfigurationChangeListener> configurationChangeListeners = new LinkedList<ConfigurationChangeListener>();

    public static ConfigurationManager getInstance() {
        return instance;
    }

    /**
     * The type list and the cache that seed xmlRootTypes below both come from
     * ConfigurationUtility, which is initialised before either is read.
     */
    private ConfigurationManager() {
        ConfigurationUtility.init();
        // Fixed at construction; every later activation treats this name as the server to run in
        // the calling thread.
        domainAdminServerName = JeusEnvironment.currentServerContext().getServerName();

        setParentType(DOMAIN);
        for (ConfigurationType type : ConfigurationUtility.getConfigurationTypeList()) {
            xmlRootTypes.put(type, ConfigurationUtility.getRootTypeFromCache(type));
        }
        // Zero means no activation yet, so the first activate does not sleep unless the clock
        // reads within one second of the epoch.
        lastCalledTime = 0;
    }

    @Override
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        // Registers the singleton, whatever the receiver, under type JeusService with name
        // ConfigurationManager below the given parent and parentKeyMap.
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, "ConfigurationManager");
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        // Permissions of this service are scoped to the domain, so the dynamicConfiguration
        // permission built in makePermissions hangs under this name.
        return JeusServerPermissions.getDomainPermissionName();
    }

    @Override
    protected void makePermissions() {
        // Base permissions are made first; the dynamicConfiguration permission is then derived
        // from permissionName.
        super.makePermissions();
        dynamicConfigurationPermission
                = PermissionMaker.makeResourcePermission(permissionName, "dynamicConfiguration");
    }

    /**
     * Static accessor for the permission that every lock attempt checks; returns null before
     * makePermissions has run.
     */
    public static Permission getDynamicConfigPermission() {
        return dynamicConfigurationPermission;
    }

    /**
     * Non-exclusive attempt; -1 is handed to the lock as the timeout, and a failure surfaces from
     * the private tryLock as LockAlreadyHeldException naming the holder.
     */
    public synchronized void tryLock() throws LockAlreadyHeldException {
        // 만약 이미 다른 사람이 lock을 잡고 있으면 LockAlreadyHeldException 던짐.
        tryLock(-1, false);
    }

    /**
     * Forced variant: releaseLock first drops pending edits and change lists and unlocks, then the
     * lock is taken exclusively with timeout -1.
     */
    public synchronized void tryLockForcibly() throws LockAlreadyHeldException {
        tryLockExclusive(true, -1);
    }

    /**
     * Exclusive attempt bounded by TRY_LOCK_EXCLUSIVE_TIMEOUT, 60000 ms unless the system property
     * overrides it.
     */
    public synchronized void tryLockExclusive(boolean forceLock) {
        tryLockExclusive(forceLock, TRY_LOCK_EXCLUSIVE_TIMEOUT);
    }

    /**
     * Checks the permission before anything else, so a caller without it cannot release the lock
     * through forceLock. The forceLock flag is logged at message _242's level.
     */
    public synchronized void tryLockExclusive(boolean forceLock, long timeout) throws LockAlreadyHeldException {
        SecurityCommonService.checkPermissionWithRuntimeException(dynamicConfigurationPermission);

        if (logger.isLoggable(JeusMessage_Configuration._242_LEVEL))
            logger.log(JeusMessage_Configuration._242_LEVEL, JeusMessage_Configuration._242, forceLock);

        // Both branches end in the same exclusive attempt; forcing only adds releaseLock in front,
        // which empties editingRootTypes and changeLists before unlocking.
        if (forceLock) {
            // drop the current lock and pending edits before locking again
            releaseLock();

            tryLock(timeout, true);
        } else {
            tryLock(timeout, true);
        }
    }

    /**
     * Shared core of all lock methods. It checks dynamicConfigurationPermission, then asks
     * ConfigurationLock for the lock with the given timeout and mode. A refused lock becomes
     * LockAlreadyHeldException carrying the current holder, and an interrupt while waiting becomes
     * a LockAlreadyHeldException with the InterruptedException as its cause. Callers never see a
     * false return.
     */
    private void tryLock(long timeout, boolean exclusive) throws LockAlreadyHeldException {
        SecurityCommonService.checkPermissionWithRuntimeException(dynamicConfigurationPermission);

        try {
            if (!configurationLock.tryLock(timeout, exclusive)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Failed to acquire the lock.");
                }

                // Separates two refusals: message _240 when the caller already holds the lock and
                // asked again, _200 when another user holds it.
                if (configurationLock.currentUserHasLock()) {
                    throw new LockAlreadyHeldException(JeusMessage_Configuration._240, configurationLock.getLockHolder());
                } else {
                    throw new LockAlreadyHeldException(JeusMessage_Configuration._200, configurationLock.getLockHolder());
                }
            }
        } catch (InterruptedException e) {
            throw new LockAlreadyHeldException("Failed to acquire a configuration lock.", e);
        }
    }

    /**
     * Non-exclusive attempt with the caller's timeout.
     */
    public synchronized void tryLock(long timeout) throws LockAlreadyHeldException {
        tryLock(timeout, false);
    }

    /**
     * InterruptedException is declared, but the private tryLock already turns an interrupt into
     * LockAlreadyHeldException.
     */
    public synchronized void tryLockForcibly(long timeout) throws LockAlreadyHeldException, InterruptedException {
        tryLockExclusive(true, timeout);
    }

    /**
     * Shortcut for the domain root; it has the same lock requirement as getEditingRootType.
     */
    public synchronized JeusBindingInterface getEditingDomainType() throws ConfigurationException {
        return getEditingRootType(ConfigurationType.DOMAIN_TYPE);
    }

    /**
     * Requires the lock. Returns the saved edit for the type when one exists, else the baseline,
     * each passed through cloneJaxbType. Repeated calls before a save therefore start from the
     * same baseline, and changes reach this manager only through a save method.
     */
    public synchronized JeusBindingInterface getEditingRootType(ConfigurationType type) throws ConfigurationException {
        checkLock();

        JeusBindingInterface savedRootType = editingRootTypes.get(type);
        if (savedRootType != null) {
            return ConfigurationUtility.cloneJaxbType(type, savedRootType);
        } else {
            JeusBindingInterface cloneBeforeEdit = xmlRootTypes.get(type);
            return ConfigurationUtility.cloneJaxbType(type, cloneBeforeEdit);
        }
    }

    /**
     * Needs no lock: reads the baseline, not pending edits; synchronization comes from
     * getXmlRootType.
     */
    public JeusBindingInterface getXmlDomainType() {
        return getXmlRootType(ConfigurationType.DOMAIN_TYPE);
    }

    /**
     * Baseline for the type, passed through cloneJaxbType; a type with no baseline entry hands
     * null to it.
     */
    public synchronized JeusBindingInterface getXmlRootType(ConfigurationType type) {
        return ConfigurationUtility.cloneJaxbType(type, xmlRootTypes.get(type));
    }

    /**
     * Lock holder only; the domain root goes through the generated-server and cluster handling in
     * saveRootType.
     */
    public void saveDomainType(JeusBindingInterface domainType) throws ConfigurationException {
        checkLock();
        saveRootType(ConfigurationType.DOMAIN_TYPE, domainType);
    }

    /**
     * Lock holder only. An empty map is rejected with ConfigurationException. Entries are saved
     * one at a time, so a null root for a later type stops the loop after earlier types are
     * already stored in editingRootTypes.
     */
    public void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes) throws ConfigurationException {
        checkLock();

        if (rootTypes.isEmpty()) {
            throw new ConfigurationException("The given map param of root type is null. There is nothing to save.");
        }

        for (ConfigurationType type : rootTypes.keySet()) {
            saveRootType(type, rootTypes.get(type));
        }
    }

    public synchronized void saveDomainType(JeusBindingInterface domainType, List<String> changeList) throws ConfigurationException {
        saveDomainType(domainType);
    }

    public synchronized void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes,
                                           Map<ConfigurationType, List<String>> changeLists) throws ConfigurationException {
        saveRootTypes(rootTypes);
    }

    private void saveRootType(ConfigurationType type, JeusBindingInterface rootType) {
        if(rootType == null) {
            throw new ConfigurationException(JeusMessage_Configuration._208, new Object[] {type});
        }

        if (type.isDomainType()) {
            boolean needToReset = false;
            try {
                DomainType dt = (DomainType)rootType;
                CHECKSERVERS: {
                    if (dt.isSetServers() && dt.getServers().isSetServer()) {
                        for (Iterator serverIterator = dt.getServers().getServer().iterator(); serverIterator.hasNext();) {
                            ServerType serverType = (ServerType)serverIterator.next();
                            if (serverType.isSetAutoGenerated() && serverType.getAutoGenerated()) {
                                needToReset = true;
                                break CHECKSERVERS;
                            }
                        }
                    }
                }

                if (!needToReset && dt.isSetClusters() && dt.getClusters().isSetCluster()) {
                    for (ClusterType ct : dt.getClusters().getCluster()) {
                        if (ct.isSetDynamicServers()) {
                            needToReset = true;
                        } else if (ct.isSetServers()) {
                            // A cluster with neither dynamic servers nor a servers element is
                            // left as it is. This assumes that the domain has servers when
                            // clusters exist.
                            ct.getServers().setServerName(rearrangeServerNameList(ct.getServers().getServerName(),dt.getServers()));
                        }
                    }
                }

                // resetJAXB rewrites the generated servers of the caller's DomainType in place;
                // its DomainDescriptorException is wrapped in ConfigurationException below.
                if (needToReset) {
                    resetJAXB((DomainType)rootType);
                }
            } catch (DomainDescriptorException e) {
                throw new ConfigurationException(e);
            }
        }
        // Replaces any earlier save for this type, so the last save before activate wins.
        editingRootTypes.put(type, ConfigurationUtility.cloneJaxbType(type, rootType));
    }

    /**
     * Discards all edits and unlocks without writing anything. The unlock happens inside
     * releaseLock before returnDynamic runs, so a failure in returnDynamic leaves the lock already
     * released.
     */
    public synchronized void cancel() throws ConfigurationException {
        releaseLock();
        JEUSDomainDescriptorFile.returnDynamic();
    }

    /**
     * Clears editing state before unlocking, so the next holder never starts with the previous
     * holder's edits or change lists.
     */
    private synchronized void releaseLock() throws ConfigurationException {
        editingRootTypes.clear();
        changeLists.clear();
        configurationLock.unlock();
    }

    /**
     * Performs all atomic tasks for activating configuration change and returns results of differences between previous configuration and dynamic
     * configuration.
     */
    public synchronized Map<ConfigurationType, ConfigurationChange> activate() {
        // Start of the whole activation, used by the timing logs _700 and _701.
        long startTime = System.currentTimeMillis();
        // Collects per-type outcomes decided here: empty changes for unedited or unchanged types,
        // and failed changes for types whose pending XML could not be written. This map is
        // returned only on the two early exits; once servers are notified, the map from
        // notifyServers is returned instead.
        Map<ConfigurationType, ConfigurationChange> results = new HashMap<ConfigurationType, ConfigurationChange>();

        try {
            // 1. check lock existence
            checkLock();

            if (this.editingRootTypes.containsKey(ConfigurationType.DOMAIN_TYPE)) {
                // Building the descriptor checks the edited domain before anything else. If it
                // throws, the catch below logs the failure and hands it to the caller, and the lock
                // is still released. It is built on a copy, as the descriptor fills its servers'
                // logging handlers in place.
                new JEUSDomainDescriptor(JeusEnvironment.currentDomain().getName(), (DomainType) ((DomainType) editingRootTypes.get(ConfigurationType.DOMAIN_TYPE)).clone());
                // Defaults are filled into the stored edit itself after the descriptor check, so
                // checkChanges compares, and validateConfig writes, the edit with defaults filled
                // in.
                XmlUtils.fillDefault(editingRootTypes.get(ConfigurationType.DOMAIN_TYPE));
            }

            // 2. remove all root types that are not changed
            checkChanges(results);

            // 3. merge diff map to domain change list
            if (editingRootTypes.isEmpty()) {
                // Every edited type matched its baseline, so nothing is sent; finally still
                // releases the lock.
                if (logger.isLoggable(JeusMessage_Configuration._210_LEVEL)) {
                    logger.log(JeusMessage_Configuration._210_LEVEL, JeusMessage_Configuration._210);
                }

                return results;
            }

            // Stays empty when only non-domain types changed; the extracted changes sent to
            // servers are then empty as well.
            Map<String, Diff> diffs = new HashMap<String, Diff>();
            if (editingRootTypes.containsKey(ConfigurationType.DOMAIN_TYPE)) {
                // compute differences between the current and the edited domain type
                DomainType beforeDomainType = (DomainType) JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType().clone();
                DomainType afterDomainType = (DomainType) ((DomainType) editingRootTypes.get(ConfigurationType.DOMAIN_TYPE)).clone();

                // The current domain is cleaned as checkChanges cleaned the edited one, and both
                // are given defaults, so the diff shows only real changes.
                new EmptyElementCleaner().clean(beforeDomainType, "");
                XmlUtils.fillDefault(beforeDomainType);
                XmlUtils.fillDefault(afterDomainType);

                // Diff keys are change queries relative to the domain root, such as
                // servers.server.{? name == 'ms1' }. They become the domain change list that the
                // merge helpers parse after the servers answer.
                diffs = ConfigurationChangeDetector.process(beforeDomainType, afterDomainType, "", ObserverList.getObserverQueries());

                // An empty diff stores no domain entry in changeLists.
                if (!diffs.isEmpty()) {
                    changeLists.put(ConfigurationType.DOMAIN_TYPE, new ArrayList<String>(diffs.keySet()));
                }
            }
            if (logger.isLoggable(Level.FINE)) {
                // Logs only the Diff values, each rendered by toString, under the label diff.
                logger.log(Level.FINE, LoggingUtil.toString("diff", diffs, new Transformer<Entry<?, ?>, String>() {
                    public String transform(Entry<?, ?> source) {
                        return source.getValue().toString();
                    }
                }));
            }

            // Merged form of the diffs; the same map is passed to every server's agent.
            Map<String, Object> changes = Utils.extractChanges(diffs);
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LoggingUtil.toString("merged", changes));
            }
            // Size figures are computed only when there are diffs and the perf logger allows FINE.
            if (!diffs.isEmpty() && perfLogger.isLoggable(Level.FINE)) {
                logger.log("Size of differences: " + Utils.sizeof(diffs));
                logger.log("Size of merged differences: " + Utils.sizeof(changes));
                logger.log("Size of editing root type: " + Utils.sizeof(editingRootTypes.get(ConfigurationType.DOMAIN_TYPE)));
            }

            // 4. delete duplicated queries
            removeDuplicatedQueries();

            // make sure at least 1 second from last activation call.
            long currentTime = System.currentTimeMillis();
            // Activations less than one second apart are delayed by a flat second, not by the
            // remainder: calls 300 ms apart make the second one sleep 1000 ms. The sleep happens
            // while this object's monitor is held, so other synchronized calls wait as well.
            if (currentTime - lastCalledTime < 1000) {
                if (logger.isLoggable(JeusMessage_Configuration._239_LEVEL)) {
                    logger.log(JeusMessage_Configuration._239_LEVEL, JeusMessage_Configuration._239);
                }

                Thread.sleep(1000);
            }

            // 5. validate configuration
            validateConfig(results);

            // Taken after validation and any sleep, so it marks the moment the pending XML was
            // written.
            lastCalledTime = System.currentTimeMillis();

            // 6. If all feature pass, activate configuration.
            //   - overwrite runtime xml that runs on running servers

            if (editingRootTypes.isEmpty()) {
                // Every edited type failed to be written as pending XML, so nothing is promoted or
                // sent and the failed results are returned.
                if (logger.isLoggable(JeusMessage_Configuration._212_LEVEL)) {
                    logger.log(JeusMessage_Configuration._212_LEVEL, JeusMessage_Configuration._212);
                }

                return results;
            }

            // Time spent before servers are contacted.
            if (perfLogger.isLoggable(JeusMessage_Configuration._700_LEVEL)) {
                perfLogger.log(JeusMessage_Configuration._700_LEVEL, JeusMessage_Configuration._700, System.currentTimeMillis() - startTime);
            }

            // 7. notify servers about change
            return notifyServers(changes);
        } catch (Exception e) {
            // Any failure lands here, including the descriptor check, an interrupt during the
            // sleep and errors from notifying servers. It is logged with _214 and rethrown as
            // ConfigurationException.
            if (logger.isLoggable(JeusMessage_Configuration._214_LEVEL)) {
                logger.log(JeusMessage_Configuration._214_LEVEL, JeusMessage_Configuration._214, e);
            }

            throw new ConfigurationException(e);
        } finally {
            // Runs on every exit. Edits and change lists are dropped even after a failure, so
            // retrying means taking the lock and saving again.
            releaseLock();
            if (perfLogger.isLoggable(JeusMessage_Configuration._701_LEVEL)) {
                perfLogger.log(JeusMessage_Configuration._701_LEVEL, JeusMessage_Configuration._701, System.currentTimeMillis() - startTime);
            }
        }
    }

    private void removeDuplicatedQueries() {
        if (!this.changeLists.containsKey(ConfigurationType.DOMAIN_TYPE)) {
            return;
        }

        List<String> domainChanges = getDomainChangeList();
        List<String> filteredDomainChanges = getDomainChangeList();
        for (String aChange : domainChanges) {
            if (!filteredDomainChanges.contains(aChange)) {
                filteredDomainChanges.add(aChange);
            }
        }
        if (domainChanges.size() != filteredDomainChanges.size()) {
            changeLists.put(ConfigurationType.DOMAIN_TYPE, filteredDomainChanges);
        }
    }

    /**
     * Returns true at the first alive server whose running configuration differs from the domain
     * XML; each check is a remote call, and a ConfigurationException from any server ends the
     * loop.
     */
    public boolean hasPendingConfig() {
        for (String serverName : ManagedServerManager.aliveServerNamesInDomain()) {
            if (hasPendingConfig(serverName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails with _216 for a name outside the domain and with _218 when the server's agent MBean
     * cannot be reached. Otherwise it compares that server's running domain with the descriptor's
     * domain through sameConfigWithXml, which changes both trees in place.
     */
    public boolean hasPendingConfig(String serverName) {
        List<String> serverNamesInRunningDomain = ManagedServerManager.allServerNamesInDomain();
        if (!serverNamesInRunningDomain.contains(serverName)) {
            throw new ConfigurationException(JeusMessage_Configuration._216, new Object[] {serverName} );
        }

        DomainType domainTypeInMS;
        try {
            ConfigurationManagerAgentServiceMBean mbean = AdminMBeanUtility.getConfigurationManagerAgentService(serverName);
            domainTypeInMS = (DomainType) mbean.getServerRunningConfig();
        } catch (JeusManagementException e) {
            throw new ConfigurationException(e, JeusMessage_Configuration._218, new Object[] {serverName} );
        }

        DomainType domainTypeInXml =
                JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();

        return (!sameConfigWithXml(domainTypeInXml, domainTypeInMS, serverName));
    }

    /**
     * Compares for the server this code runs in.
     */
    public static boolean sameConfigWithXml(DomainType domainTypeInXml, DomainType domainTypeInMS) {
        return sameConfigWithXml(domainTypeInXml, domainTypeInMS, Server.getInstance().getServerName());
    }

    /**
     * Reduces both domains to what concerns one server and compares them with equals. The runtime
     * side must list the server, else _220 is thrown; if the XML side lacks it, the result is
     * false. Both server lists are cut to that one server, clusters not listing it are dropped,
     * and fields allowed to differ are blanked on both sides. Both arguments are changed in place.
     */
    public static boolean sameConfigWithXml(DomainType domainTypeInXml, DomainType domainTypeInMS, String serverName) {
        List<ServerType> serversInMSRuntime = domainTypeInMS.getServers().getServer();
        ServerType myServer = null;
        for (ServerType serverType : serversInMSRuntime) {
            if (serverType.getName().equals(serverName)) {
                myServer = serverType;
                break;
            }
        }
        if (myServer == null) {
            throw new ConfigurationException(JeusMessage_Configuration._220, new Object[] { serverName });
        }
        // With the runtime list cut to this server, other servers' entries no longer affect
        // equals.
        serversInMSRuntime.clear();

        serversInMSRuntime.add(myServer);

        List<ServerType> serversInXml = domainTypeInXml.getServers().getServer();
        ServerType targetServer = null;
        for (ServerType serverType : serversInXml) {
            if (serverType.getName().equals(serverName)) {
                targetServer = serverType;
                break;
            }
        }
        if (targetServer == null) {
            return false;
        }

        serversInXml.clear();
        serversInXml.add(targetServer);

        /* Remove all clusters that does not have serverName in cluster.servers.serverName */
        List<ClusterType> clustersInXml = new ArrayList<ClusterType>();
        if (domainTypeInXml.isSetClusters()) {
            clustersInXml = domainTypeInXml.getClusters().getCluster();
        }
        List<ClusterType> clustersInMS = new ArrayList<ClusterType>();
        if (domainTypeInMS.isSetClusters()) {
            clustersInMS = domainTypeInMS.getClusters().getCluster();
        }
        // A cluster present on both sides and equal is held once, so it is checked once.
        Set<ClusterType> allClusters = new HashSet<ClusterType>();
        Set<ClusterType> notMyClusters = new HashSet<ClusterType>();
        for (ClusterType cluster : clustersInXml) {
            allClusters.add(cluster);
        }
        for (ClusterType cluster : clustersInMS) {
            allClusters.add(cluster);
        }
        for (ClusterType cluster : allClusters) {
            // A cluster from either side that does not list this server (or lists no server) is
            // removed from both sides. Equality is matched by object equality, so an identical
            // cluster on the other side is removed too.
            if (!cluster.isSetServers() || !cluster.getServers().getServerName().contains(serverName)) {
                notMyClusters.add(cluster);
            }
        }
        clustersInXml.removeAll(notMyClusters);
        clustersInMS.removeAll(notMyClusters);

        /* configurations below need not to be the same */
        domainTypeInMS.setDescription(null);
        domainTypeInXml.setDescription(null);
        domainTypeInMS.setEnableJsonCommand(false);
        domainTypeInXml.setEnableJsonCommand(false);
        /* Enabling webadmin is only for DomainAdminServer */
        if (!JeusEnvironment.currentServerContext().isAdminServer()) {
            // Decided by the server this code runs in, not by serverName: off the admin server the
            // webadmin flag is ignored, while on the admin server a difference in it still counts.
            domainTypeInMS.setEnableWebadmin(false);
            domainTypeInXml.setEnableWebadmin(false);
        }
        // Application repositories, deployed applications and libraries, backup settings and the
        // resynchronisation flag are excluded from the comparison.
        domainTypeInMS.setApplicationRepositories(null);
        domainTypeInXml.setApplicationRepositories(null);
        domainTypeInMS.setDeployedApplications(null);
        domainTypeInXml.setDeployedApplications(null);
        domainTypeInMS.setDeployedLibraries(null);
        domainTypeInXml.setDeployedLibraries(null);
        domainTypeInMS.setDomainBackup(null);
        domainTypeInXml.setDomainBackup(null);
        domainTypeInMS.setEnableToResynchronizeApplications(null);
        domainTypeInXml.setEnableToResynchronizeApplications(null);

        // Deep equality of the trimmed trees; true means the server runs what the XML says.
        final boolean isActivated = domainTypeInMS.equals(domainTypeInXml);

        // The detailed diff is built only when level _713 is enabled, so a mismatch costs a second
        // comparison only under that logging.
        if (!isActivated && logger.isLoggable(JeusMessage_Configuration._713_LEVEL)) {
            StringBuilder sb = new StringBuilder();
            Map<String, Diff> diffs = ConfigurationChangeDetector.process(domainTypeInXml, domainTypeInMS, "", ObserverList.getObserverQueries());
            // Numbers each top-level difference from 1 in the logged text.
            int count = 1;
            for (Entry<String, Diff> diff : diffs.entrySet()) {
                // The empty key means the root itself differs; it is diffed again over
                // DomainType's own properties, so each root field is listed on its own.
                if (diff.getKey().equals("")) {
                    List<String> props = Utils.getProps(DomainType.class);
                    Map<String, Diff> domainDiffs =
                            ConfigurationChangeDetector.process(diff.getValue().getBefore(), diff.getValue().getAfter(), "", props);
                    sb.append('[').append(count++).append("] ROOT\n");
                    for (Entry<String, Diff> domainDiff : domainDiffs.entrySet()) {
                        sb.append(domainDiff.getKey()).append('\n');
                        sb.append("before:\n");
                        sb.append(LoggingUtil.toXmlString(domainDiff.getValue().getBefore()));
                        sb.append("after:\n");
                        sb.append(LoggingUtil.toXmlString(domainDiff.getValue().getAfter()));
                    }
                } else {
                    sb.append('[').append(count++).append("] ").append(diff.getKey()).append('\n');
                    sb.append("before:\n");
                    sb.append(LoggingUtil.toXmlString(diff.getValue().getBefore()));
                    sb.append("after:\n");
                    sb.append(LoggingUtil.toXmlString(diff.getValue().getAfter()));
                }
            }
            logger.log(JeusMessage_Configuration._713_LEVEL, JeusMessage_Configuration._713, sb.toString());
        }
        return isActivated;
    }

    /**
     * Same membership check and agent lookup as hasPendingConfig, but returns the server's running
     * configuration without comparing it.
     */
    public JeusBindingInterface getServerRunningDomainType(String serverName) throws ConfigurationException {
        List<String> serverNamesInRunningDomain = ManagedServerManager.allServerNamesInDomain();
        if (!serverNamesInRunningDomain.contains(serverName)) {
            throw new ConfigurationException(JeusMessage_Configuration._216, new Object[] {serverName} );
        }

        try {
            ConfigurationManagerAgentServiceMBean mbean = AdminMBeanUtility.getConfigurationManagerAgentService(serverName);
            return mbean.getServerRunningConfig();
        } catch (JeusManagementException e) {
            throw new ConfigurationException(e, JeusMessage_Configuration._218, new Object[] {serverName} );
        }
    }

    /**
     * Returns true if current user has this configuration lock.
     *
     * @return true iff current user has this configuration lock
     */
    public boolean currentUserHasLock() {
        return configurationLock.currentUserHasLock();
    }


    /**
     * Reads the holder straight from the lock, without this object's monitor and without holding
     * the lock.
     */
    public String currentLockHoder() {
        return configurationLock.getLockHolder();
    }

    /**
     * Empty elements are first removed from the edited domain so they do not count as differences.
     * Then every known type is walked. An edited type equal to its baseline is dropped and
     * reported as an empty change. An unedited type is reported as empty only when changeLists has
     * an entry for it.
     */
    private synchronized void checkChanges(Map<ConfigurationType, ConfigurationChange> results) {
        if (editingRootTypes.get(ConfigurationType.DOMAIN_TYPE) != null) {
            new EmptyElementCleaner().clean(editingRootTypes.get(ConfigurationType.DOMAIN_TYPE), "");
        }

        for (ConfigurationType type : ConfigurationUtility.getConfigurationTypeList()) {
            if (editingRootTypes.get(type) != null) {
                JeusBindingInterface after = editingRootTypes.get(type);
                JeusBindingInterface before = xmlRootTypes.get(type);

                // equals on the JAXB trees; the edited side already has defaults filled by
                // activate, while the baseline is compared as cached.
                if (after.equals(before)) {
                    if (logger.isLoggable(JeusMessage_Configuration._222_LEVEL)) {
                        logger.log(JeusMessage_Configuration._222_LEVEL, JeusMessage_Configuration._222, type);
                    }

                    editingRootTypes.remove(type);
                    results.put(type, ConfigurationChange.getEmptyRootConfigurationChange(type.toString()));
                }
            } else {
                editingRootTypes.remove(type);
                // changeLists is filled only for the domain, during activate after this step, so
                // this branch depends on what the map held beforehand.
                if (this.changeLists.containsKey(type)) {
                    results.put(type, ConfigurationChange.getEmptyRootConfigurationChange(type.toString()));
                }
            }
        }
    }

    /**
     * Writes each remaining edit as pending XML. A write failure removes only that type from the
     * edits and records a failed change for it, so other types still go on to be promoted and
     * sent.
     */
    private synchronized void validateConfig(Map<ConfigurationType, ConfigurationChange> results) {
        for (ConfigurationType type : ConfigurationUtility.getConfigurationTypeList()) {
            JeusBindingInterface changedOriginalRootType = editingRootTypes.get(type);

            if (changedOriginalRootType != null) {
                try {
                    ConfigurationUtility.writePendingXml(type, changedOriginalRootType);

                    if (logger.isLoggable(JeusMessage_Configuration._224_LEVEL)) {
                        logger.log(JeusMessage_Configuration._224_LEVEL, JeusMessage_Configuration._224, type);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_Configuration._226_LEVEL)) {
                        logger.log(JeusMessage_Configuration._226_LEVEL, JeusMessage_Configuration._226, type, e);
                    }

                    editingRootTypes.remove(type);
                    results.put(type, ConfigurationChange.getFailedRootConfigurationChange(type.toString(), e));
                }
            }
        }
    }

    /**
     * Promotes pending XML to runtime XML, records the new files' modification times, then sends
     * the edits to every alive server's agent. Managed servers run in parallel on a SendConfig
     * pool of ACTIVATION_THREAD_POOL_MAX threads, while this server runs in the calling thread.
     * After all results are in, the baseline is refreshed from the cache and the per-server domain
     * results are merged.
     */
    private synchronized Map<ConfigurationType, ConfigurationChange> notifyServers(Map<String, Object> changes) {
        long startTime = System.currentTimeMillis(), currentTime = startTime;
        Map<ConfigurationType, ConfigurationChange> results
                = new HashMap<ConfigurationType, ConfigurationChange>();
        Map<String, ConfigurationChange> domainChangePerServerMap = new HashMap<String, ConfigurationChange>();
        // Read before promotion, while editingRootTypes holds only the types that passed
        // validation.
        boolean changedDomainType = false;
        if (editingRootTypes.get(ConfigurationType.DOMAIN_TYPE) != null) {
            changedDomainType = true;
        }

        // moves pending xmls of changed types to runtime xmls
        List<ConfigurationType> changedTypeList = updateXml(null);

        // gets last modified times of configuration xmls
        Map<ConfigurationType, Long> xmlFileLMTs = new HashMap<ConfigurationType, Long>();
        // Only types whose runtime file exists get a time; each server task receives this same
        // map.
        for (ConfigurationType configurationType : changedTypeList) {
            // Path is the domain config directory joined with the type's relative XML path.
            String xmlPath = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator + configurationType.getXMLPath();
            File xmlFile = new File(xmlPath);
            if (xmlFile.exists()) {
                xmlFileLMTs.put(configurationType, xmlFile.lastModified());
            }
        }

        if (perfLogger.isLoggable(JeusMessage_Configuration._702_LEVEL)) {
            currentTime = System.currentTimeMillis();
            perfLogger.log(JeusMessage_Configuration._702_LEVEL, JeusMessage_Configuration._702, currentTime - startTime);
            startTime = currentTime;
        }

        // gets the configuration manager agent service MBeans of alive servers
        Map<String, ConfigurationManagerAgentServiceMBean> configurationManagerAgents =
                AdminMBeanUtility.getAliveConfigurationManagerAgentServiceMBeans();

        if (perfLogger.isLoggable(JeusMessage_Configuration._703_LEVEL)) {
            currentTime = System.currentTimeMillis();
            perfLogger.log(JeusMessage_Configuration._703_LEVEL, JeusMessage_Configuration._703, currentTime - startTime);
            startTime = currentTime;
        }

        // gets a managed thread pool to use concurrency for sending configuration changes to MS
        int maxPoolSize = JeusConfigProperties.ACTIVATION_THREAD_POOL_MAX;

        // The pool is sized by a configuration property, so at most that many managed servers are
        // contacted at once.
        ManagedThreadPool managedThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("SendConfig", maxPoolSize);

        // submit configuration activation task for each MS
        Map<String, Future<Map<ConfigurationType, ConfigurationChange>>> futures = new HashMap<String, Future<Map<ConfigurationType, ConfigurationChange>>>();
        // Stays null when the agent map has no entry for this server; then only managed servers
        // are activated.
        ConfigurationManagerAgentServiceMBean configurationManagerAgentServiceMBeanForDAS = null;
        for (Entry<String, ConfigurationManagerAgentServiceMBean> configurationManagerAgentServiceMBean : configurationManagerAgents.entrySet()) {
            final String serverName = configurationManagerAgentServiceMBean.getKey();
            // This server is kept out of the pool and activated in the calling thread, after every
            // managed server task has been submitted.
            if (serverName.equals(domainAdminServerName)) { // handle DAS later
                configurationManagerAgentServiceMBeanForDAS = configurationManagerAgentServiceMBean.getValue();
                continue;
            }

            futures.put(serverName, managedThreadPool.submit(
                    new ActivateToServerTask(configurationManagerAgentServiceMBean.getValue(), xmlFileLMTs, serverName, changes)));
        }

        // activate DAS in the current thread
        Map<ConfigurationType, ConfigurationChange> activateResultOfDAS = null;
        // An exception from this server's task is logged with _228 and otherwise swallowed,
        // leaving activateResultOfDAS null.
        try {
            if (configurationManagerAgentServiceMBeanForDAS != null) {
                activateResultOfDAS = new ActivateToServerTask(configurationManagerAgentServiceMBeanForDAS, xmlFileLMTs, domainAdminServerName, changes).call();
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Configuration._228_LEVEL)) {
                logger.log(JeusMessage_Configuration._228_LEVEL, JeusMessage_Configuration._228, domainAdminServerName);
            }
        }
        // With a domain change, this server's domain result is kept for merging, and its pending
        // flag and listener info are passed to ManagedServerManager.
        if (activateResultOfDAS != null) {
            results = activateResultOfDAS;
            if (changedDomainType) {
                domainChangePerServerMap.put(domainAdminServerName, activateResultOfDAS.get(ConfigurationType.DOMAIN_TYPE));
                ManagedServerManager.setHasPending(domainAdminServerName,
                        activateResultOfDAS.get(ConfigurationType.DOMAIN_TYPE).getHasPending());
                String listenerInfos = activateResultOfDAS.get(ConfigurationType.DOMAIN_TYPE).getListenerInfos();
                if (listenerInfos != null) {
                    ManagedServerManager.setListeners(domainAdminServerName, listenerInfos);
                }
            }
        }

        // wait activation result of all Managed Servers
        for (Entry<String, Future<Map<ConfigurationType, ConfigurationChange>>> entry : futures.entrySet()) {
            String serverName = null;
            try {
                serverName = entry.getKey();
                // get blocks until that server's task ends. An interrupted wait skips the server
                // silently, and an execution failure is only logged with _228; each server's map
                // replaces results.
                results = entry.getValue().get();
                if (changedDomainType) {
                    domainChangePerServerMap.put(serverName, results.get(ConfigurationType.DOMAIN_TYPE));
                    ManagedServerManager.setHasPending(serverName, results.get(ConfigurationType.DOMAIN_TYPE).getHasPending());
                    String listenerInfos = results.get(ConfigurationType.DOMAIN_TYPE).getListenerInfos();
                    if (listenerInfos != null) {
                        ManagedServerManager.setListeners(serverName, listenerInfos);
                    }
                }
            } catch (InterruptedException ignore) {
            } catch (ExecutionException e) {
                if (logger.isLoggable(JeusMessage_Configuration._228_LEVEL)) {
                    logger.log(JeusMessage_Configuration._228_LEVEL, JeusMessage_Configuration._228, serverName);
                }
            }
        }

        if (perfLogger.isLoggable(JeusMessage_Configuration._705_LEVEL)) {
            currentTime = System.currentTimeMillis();
            perfLogger.log(JeusMessage_Configuration._705_LEVEL, JeusMessage_Configuration._705, currentTime - startTime);
            startTime = currentTime;
        }

        // refreshes the cached root types of the changed configuration types
        for (ConfigurationType type : changedTypeList) {
            // The baseline now follows the promoted runtime XML, so the next edit starts from the
            // activated state.
            xmlRootTypes.put(type, ConfigurationUtility.getRootTypeFromCache(type));
        }

        if (changedDomainType) {
            // Merging needs at least one server's domain result.
            if (!domainChangePerServerMap.isEmpty()) {
                makeDomainConfigurationChanges(results, domainChangePerServerMap);
                if (logger.isLoggable(JeusMessage_Configuration._712_LEVEL)) {
                    logger.log(JeusMessage_Configuration._712_LEVEL, JeusMessage_Configuration._712,
                            LoggingUtil.toString(results.get(ConfigurationType.DOMAIN_TYPE)));
                }
            }
        }

        if (perfLogger.isLoggable(JeusMessage_Configuration._706_LEVEL)) {
            currentTime = System.currentTimeMillis();
            perfLogger.log(JeusMessage_Configuration._706_LEVEL, JeusMessage_Configuration._706, currentTime - startTime);
            startTime = currentTime;
        }

        if (changedDomainType) {
            // The domain change in the returned map is marked done before it goes back to
            // activate.
            results.get(ConfigurationType.DOMAIN_TYPE).markAsDone();
        }
        return results;
    }

    /**
     * Listeners equal to one already registered are ignored; order of registration is the order of
     * their merge passes.
     */
    public void registerConfigurationChangeListener(ConfigurationChangeListener configurationChangeListener) {
        synchronized (configurationChangeListeners) {
            if (!configurationChangeListeners.contains(configurationChangeListener)) {
                configurationChangeListeners.add(configurationChangeListener);
            }
        }
    }

    /**
     * A class to provide configuration activation to a specified server
     */
    private class ActivateToServerTask implements Callable<Map<ConfigurationType, ConfigurationChange>> {
        /**
         * Proxy for one server's agent, through which the edits are sent.
         */
        private final ConfigurationManagerAgentServiceMBean configurationManagerAgentServiceMBean;
        /**
         * Modification times of the promoted XML files, shared by all tasks of one activation.
         */
        private final Map<ConfigurationType, Long> xmlFileLMTs;
        private String serverName;
        private Map<String, Object> changes;

        private ActivateToServerTask(ConfigurationManagerAgentServiceMBean configurationManagerAgentServiceMBean,
                                     Map<ConfigurationType, Long> xmlFileLMTs, String serverName, Map<String, Object> changes) {
            this.configurationManagerAgentServiceMBean = configurationManagerAgentServiceMBean;
            this.xmlFileLMTs = xmlFileLMTs;
            this.serverName = serverName;
            this.changes = changes;
        }

        @Override
        public Map<ConfigurationType, ConfigurationChange> call() throws Exception {
            long startTime = System.currentTimeMillis();

            // The map is copied when the task runs on its thread; the root objects inside are
            // shared, and changeLists is passed as the live map.
            final Map<ConfigurationType, JeusBindingInterface> rootTypes = new HashMap<ConfigurationType, JeusBindingInterface>(editingRootTypes);
            try {
                return this.configurationManagerAgentServiceMBean.activate(null, rootTypes, changeLists, xmlFileLMTs, null);
            } catch (Throwable e) {
                if (e instanceof UndeclaredThrowableException) {
                    e = e.getCause();
                }
                if (logger.isLoggable(JeusMessage_Configuration._709_LEVEL)) {
                    logger.log(JeusMessage_Configuration._709_LEVEL, JeusMessage_Configuration._709, serverName, e);
                }
                final Map<ConfigurationType, ConfigurationChange> result
                        = new HashMap<ConfigurationType, ConfigurationChange>();
                for (ConfigurationType type : rootTypes.keySet()) {
                    final ConfigurationChange change = ConfigurationChange.getFailedRootConfigurationChange(type.toString(),
                            new ConfigurationException(e, JeusMessage_Configuration._709, new Object[] {serverName}));
                    // A failed send leaves the server marked as having pending configuration.
                    change.setHasPending(true);
                    result.put(type, change);
                }

                return result;
            } finally {
                if (logger.isLoggable(JeusMessage_Configuration._704_LEVEL)) {
                    logger.log(JeusMessage_Configuration._704_LEVEL, JeusMessage_Configuration._704, serverName,
                            System.currentTimeMillis() - startTime);
                }
            }
        }
    }

    /**
     * Puts the gathered domain change into results, then fills gaps: each domain change query with
     * no child in the gathered result is added as activated when it names a single server that is
     * shut down, otherwise as pending. Each server whose own domain result failed is recorded in
     * failedServers with the cause of its failure exception, and the _710 message is set.
     */
    private void makeDomainConfigurationChanges(Map<ConfigurationType, ConfigurationChange> results,
                                                Map<String, ConfigurationChange> domainChangePerServerMap) {
        // gathering domain change results from each managed server result
        ConfigurationChange domainChangeResult = gatherConfigurationChanges(domainChangePerServerMap);
        results.put(ConfigurationType.DOMAIN_TYPE, domainChangeResult);

        // Queries missing from the gathered result are added as ACTIVATED
        // when they target a shut-down server, otherwise as PENDING.

        List<String> domainChangeList = getDomainChangeList();
        for (String query : domainChangeList) {
            if (domainChangeResult.getChildChange(query) == null) {
                // Only a query that is exactly one server element, like servers.server.{? name ==
                // 'ms1' }, yields a name; deeper queries fall through to pending.
                String serverName = getServerNameFromChange(query);
                if (serverName != null && ManagedServerManager.getServerState(serverName).isShutdown()) {
                    domainChangeResult.addChildChange(ConfigurationChange.getActivatedConfigurationChange(query));
                } else {
                    domainChangeResult.addChildChange(ConfigurationChange.getPendingConfigurationChange(query));
                }
            }
        }

        for (Entry<String, ConfigurationChange> entry : domainChangePerServerMap.entrySet()) {
            ConfigurationChange change = entry.getValue();

            if (change.getResult() == ConfigurationChange.RESULT.FAILED) {
                domainChangeResult.getFailedServers().put(entry.getKey(), change.getFailedException().getCause());
                domainChangeResult.setFailedMessage(MessageBundlesFactory.getInstance()
                        .getMessageString(JeusMessage_Configuration._710));
            }
        }

    }

    /**
     * Builds the merged domain change on this server's own result, changing it in place. It copies
     * in server-scoped children from each managed server and gives each changed cluster one
     * combined node. Data source, database and cluster data source nodes are rebuilt from every
     * server's copy, tagged with its name, before each listener merges its own part. Returns null
     * for an empty map.
     */
    private ConfigurationChange gatherConfigurationChanges(Map<String, ConfigurationChange> domainChangePerServerMap) {
        if (domainChangePerServerMap.isEmpty()) {
            return null;
        }

        /*
         * The idea of gathering cluster configuration change results per series of managed servers is to merge each result.
         */

        ConfigurationChange domainChangeofDas = domainChangePerServerMap.get(domainAdminServerName);

        // copy server configuration changes to domain change of DAS
        for (String serverName : domainChangePerServerMap.keySet()) {
            if (!serverName.equals(domainAdminServerName)) {
                ConfigurationChange domainChangeofMs = domainChangePerServerMap.get(serverName);
                for (ConfigurationChange childChange : domainChangeofMs.getChildChanges()) {
                    // Only children under that server's own servers.server query are taken, so one
                    // managed server cannot overwrite another's server entries.
                    if (childChange.getQuery().startsWith(QueryFactory.getServer(serverName))) {
                        domainChangeofDas.addChildChange(childChange);
                    }
                }
            }
        }

        ConfigurationChange dasClusterChange = null;
        List<ConfigurationChange> clusterChangePerServerList = new ArrayList<ConfigurationChange>();

        // Clusters are those whose change query is exactly one cluster element, as parsed by
        // getClusterNamesFromChangeList.
        for (String clusterName : getClusterNamesFromChangeList()) {
            ConfigurationChange newClusterChange = new ConfigurationChange(QueryFactory.getCluster(clusterName));
            // create new cluster change to add to domain change of DAS

            // merge each cluster change per server
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainChangePerServer = domainChangePerServerMap.get(serverName);
                // The break keeps at most the first child per server whose query starts with the
                // cluster query.
                for (ConfigurationChange childChangePerServer : domainChangePerServer.getChildChanges()) {
                    if (childChangePerServer.getQuery().startsWith(QueryFactory.getCluster(clusterName))) {
                        // get DAS cluster change result.
                        if (serverName.equals(domainAdminServerName)) {
                            // Remembered so this server's own cluster child can be replaced by the
                            // merged node below.
                            dasClusterChange = childChangePerServer;
                        }
                        newClusterChange.addChildChange(childChangePerServer);
                        clusterChangePerServerList.add(childChangePerServer);
                        break;
                    }
                }
            }

            // result value of ConfigurationChange is set given childChanges.
            // if sub results of the cluster change is empty, result value is null.
            ConfigurationChange.RESULT aClusterResult = newClusterChange.getResult();

            if (aClusterResult == null) { // meaning that every server has pending cluster change
                newClusterChange.setPending();
            } else { // there is something activated cluster change in this cluster
                // make more detail ConfigurationChange

                // get new values for all sub level change of cluster change set from MS's
                for (String clusterSubQuery : new ClusterTypeObserver(clusterName).getQueries()) {
                    makeSubQueryChangeFromServerChange(newClusterChange, clusterSubQuery);
                }
            }

            // The per-server children were only needed to compute the summary and are detached
            // again, leaving the merged node with its summary children or just its pending state.
            for (ConfigurationChange clusterChangerPerServer : clusterChangePerServerList) {
                newClusterChange.removeChildChange(clusterChangerPerServer);
            }
            domainChangeofDas.removeChildChange(dasClusterChange);
            domainChangeofDas.addChildChange(newClusterChange);

            // The domain change's children were just replaced, so its result is reset.
            domainChangeofDas.resetResult();
        }

        // Lifecycle invocation changes of clusters are taken once each, from the first server that
        // reports them.
        mergeClusterLifecycleInvocationChanges(domainChangePerServerMap, domainChangeofDas);

        // merges the dataSources changes of each cluster
        for (String clusterName : getClusterNameLisDataSourcesChanged(getDomainChangeList())) {
            ConfigurationChange dataSourcesTypeConfigurationChangeMerged = new ConfigurationChange(
                    QueryFactory.getDataSourcesInCluster(clusterName));
            List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainTypeConfigurationChangeOfMS = domainChangePerServerMap.get(serverName);
                ConfigurationChange dataSourcesTypeConfigurationChangeOfMS = domainTypeConfigurationChangeOfMS
                        .getChildChange(QueryFactory.getDataSourcesInCluster(clusterName));
                if (dataSourcesTypeConfigurationChangeOfMS != null) {
                    dataSourcesTypeConfigurationChangeOfMS.setServerTag(serverName);
                    dataSourcesTypeConfigurationChangeMerged.addChildChange(dataSourcesTypeConfigurationChangeOfMS);
                    toBeDeleted.add(dataSourcesTypeConfigurationChangeOfMS);
                }
            }
            // The merge reads the first collected node, so at least one server must have reported
            // this cluster's data sources.
            mergeDataSourcesTypeConfigurationChange(dataSourcesTypeConfigurationChangeMerged);
            for (ConfigurationChange configurationChange : toBeDeleted) {
                dataSourcesTypeConfigurationChangeMerged.removeChildChange(configurationChange);
            }
            ConfigurationChange databaseTypeConfigurationChangeOfDAS = domainChangeofDas.getChildChange(QueryFactory
                    .getDataSourcesInCluster(clusterName));
            if (databaseTypeConfigurationChangeOfDAS != null) {
                domainChangeofDas.removeChildChange(databaseTypeConfigurationChangeOfDAS);
            }
            domainChangeofDas.addChildChange(dataSourcesTypeConfigurationChangeMerged);
        }

        // Runs only when the database list itself is among the domain changes.
        if (databaseTypeCreatedOrDeleted(getDomainChangeList())) {
            ConfigurationChange databaseTypeListConfigurationChangeMerged = new ConfigurationChange(
                    QueryFactory.getDatabaseList());
            List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainTypeConfigurationChangeOfMS = domainChangePerServerMap.get(serverName);
                ConfigurationChange databaseTypeListConfigurationChangeOfMS = domainTypeConfigurationChangeOfMS
                        .getChildChange(QueryFactory.getDatabaseList());
                if (databaseTypeListConfigurationChangeOfMS != null) {
                    databaseTypeListConfigurationChangeOfMS.setServerTag(serverName);
                    databaseTypeListConfigurationChangeMerged.addChildChange(databaseTypeListConfigurationChangeOfMS);
                    toBeDeleted.add(databaseTypeListConfigurationChangeOfMS);
                }
            }
            mergeDatabaseTypeListConfigurationChange(databaseTypeListConfigurationChangeMerged);
            for (ConfigurationChange configurationChange : toBeDeleted) {
                databaseTypeListConfigurationChangeMerged.removeChildChange(configurationChange);
            }
            ConfigurationChange databaseTypeListConfigurationChangeOfDAS = domainChangeofDas
                    .getChildChange(QueryFactory.getDatabaseList());
            if (databaseTypeListConfigurationChangeOfDAS != null) {
                domainChangeofDas.removeChildChange(databaseTypeListConfigurationChangeOfDAS);
            }
            domainChangeofDas.addChildChange(databaseTypeListConfigurationChangeMerged);
        }

        if (clusterDsTypeCreatedOrDeleted(getDomainChangeList())) {
            ConfigurationChange clusterDsTypeListConfigurationChangeMerged = new ConfigurationChange(
                    QueryFactory.getClusterDsList());
            List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainTypeConfigurationChangeOfMS = domainChangePerServerMap.get(serverName);
                ConfigurationChange clusterDsTypeListConfigurationChangeOfMS = domainTypeConfigurationChangeOfMS
                        .getChildChange(QueryFactory.getClusterDsList());
                if (clusterDsTypeListConfigurationChangeOfMS != null) {
                    clusterDsTypeListConfigurationChangeOfMS.setServerTag(serverName);
                    clusterDsTypeListConfigurationChangeMerged.addChildChange(clusterDsTypeListConfigurationChangeOfMS);
                    toBeDeleted.add(clusterDsTypeListConfigurationChangeOfMS);
                }
            }
            mergeClusterDsTypeListConfigurationChange(clusterDsTypeListConfigurationChangeMerged);
            for (ConfigurationChange configurationChange : toBeDeleted) {
                clusterDsTypeListConfigurationChangeMerged.removeChildChange(configurationChange);
            }
            ConfigurationChange clusterDsTypeListConfigurationChangeOfDAS = domainChangeofDas
                    .getChildChange(QueryFactory.getClusterDsList());
            if (clusterDsTypeListConfigurationChangeOfDAS != null) {
                domainChangeofDas.removeChildChange(clusterDsTypeListConfigurationChangeOfDAS);
            }
            domainChangeofDas.addChildChange(clusterDsTypeListConfigurationChangeMerged);
        }

        // IDs come from queries that are exactly one database element, such as
        // resources.dataSource.database.{? dataSourceId == 'ds1' }.
        for (String dataSourceID : getDataSourceIDListChanged(getDomainChangeList())) {
            ConfigurationChange databaseTypeConfigurationChangeMerged = new ConfigurationChange(
                    QueryFactory.getDatabase(dataSourceID));
            List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainTypeConfigurationChangeOfMS = domainChangePerServerMap.get(serverName);
                ConfigurationChange databaseTypeConfigurationChangeOfMS = domainTypeConfigurationChangeOfMS
                        .getChildChange(QueryFactory.getDatabase(dataSourceID));
                if (databaseTypeConfigurationChangeOfMS != null) {
                    databaseTypeConfigurationChangeOfMS.setServerTag(serverName);

                    databaseTypeConfigurationChangeMerged.addChildChange(databaseTypeConfigurationChangeOfMS);
                    toBeDeleted.add(databaseTypeConfigurationChangeOfMS);
                }
            }
            mergeDatabaseTypeConfigurationChange(databaseTypeConfigurationChangeMerged);
            for (ConfigurationChange configurationChange : toBeDeleted) {
                databaseTypeConfigurationChangeMerged.removeChildChange(configurationChange);
            }
            ConfigurationChange databaseTypeConfigurationChangeOfDAS = domainChangeofDas.getChildChange(QueryFactory
                    .getDatabase(dataSourceID));
            if (databaseTypeConfigurationChangeOfDAS != null) {
                domainChangeofDas.removeChildChange(databaseTypeConfigurationChangeOfDAS);
            }
            domainChangeofDas.addChildChange(databaseTypeConfigurationChangeMerged);
        }

        for (String dataSourceID : getClusterDataSourceIDListChanged(getDomainChangeList())) {
            ConfigurationChange clusterDsTypeConfigurationChangeMerged = new ConfigurationChange(
                    QueryFactory.getClusterDs(dataSourceID));
            List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
            for (String serverName : domainChangePerServerMap.keySet()) {
                ConfigurationChange domainTypeConfigurationChangeOfMS = domainChangePerServerMap.get(serverName);
                ConfigurationChange clusterDsTypeConfigurationChangeOfMS = domainTypeConfigurationChangeOfMS
                        .getChildChange(QueryFactory.getClusterDs(dataSourceID));
                if (clusterDsTypeConfigurationChangeOfMS != null) {
                    clusterDsTypeConfigurationChangeOfMS.setServerTag(serverName);

                    clusterDsTypeConfigurationChangeMerged.addChildChange(clusterDsTypeConfigurationChangeOfMS);
                    toBeDeleted.add(clusterDsTypeConfigurationChangeOfMS);
                }
            }
            mergeClusterDsTypeConfigurationChange(clusterDsTypeConfigurationChangeMerged);
            for (ConfigurationChange configurationChange : toBeDeleted) {
                clusterDsTypeConfigurationChangeMerged.removeChildChange(configurationChange);
            }
            ConfigurationChange clusterDsTypeConfigurationChangeOfDAS = domainChangeofDas.getChildChange(QueryFactory
                    .getClusterDs(dataSourceID));
            if (clusterDsTypeConfigurationChangeOfDAS != null) {
                domainChangeofDas.removeChildChange(clusterDsTypeConfigurationChangeOfDAS);
            }
            domainChangeofDas.addChildChange(clusterDsTypeConfigurationChangeMerged);
        }

        // Listeners run after the built-in merges, in registration order.
        for (ConfigurationChangeListener listener : this.configurationChangeListeners) {
            mergeConfigurationChange(domainChangePerServerMap, domainChangeofDas, listener);
        }

        return domainChangeofDas;
    }

    /**
     * For each name whose query matches the listener's prefix and suffix, it hands the listener
     * this server's node and each server's node for that query. The listener then merges into the
     * domain change, and the domain result is reset. This server's node may be null, and servers
     * without a node are skipped.
     */
    private void mergeConfigurationChange(Map<String, ConfigurationChange> domainChangePerServerMap, ConfigurationChange domainChangeofDas,
                                          ConfigurationChangeListener listener) {
        for (String changedName : getConfigurationChangedList(listener.getPrefix(), listener.getSuffix())) {
            ConfigurationChange changedConfiguration = domainChangeofDas.getChildChange(listener.getQuery(changedName));
            for (Map.Entry<String, ConfigurationChange> entry : domainChangePerServerMap.entrySet()) {
                String serverName = entry.getKey();
                ConfigurationChange change = entry.getValue();

                ConfigurationChange configurationChangeOfMS = change.getChildChange(listener.getQuery(changedName));
                if (configurationChangeOfMS != null) {
                    listener.handleConfigurationChange(changedName, changedConfiguration, serverName, configurationChangeOfMS);
                }
            }
            listener.mergeConfigurationChange(domainChangeofDas);
            domainChangeofDas.resetResult();
        }
    }

    /**
     * Collects distinct lifecycleInvocation queries under any cluster across all servers. For
     * each, it adds to the root the first server's change found, after clearing its values with
     * setValues(null, null, null).
     */
    private void mergeClusterLifecycleInvocationChanges(Map<String, ConfigurationChange> changesPerServer, ConfigurationChange rootChange) {
        Set<String> queries = new HashSet<String>();
        for (ConfigurationChange rootChangeOfServer : changesPerServer.values()) {
            for (ConfigurationChange child : rootChangeOfServer.getChildChanges()) {
                // Matched on the query's patterned form, which holds %s where the cluster name
                // stands, so a change under any cluster matches.
                if (Utils.getPatternedQuery(child.getQuery()).startsWith("clusters.cluster.{? name == '%s' }.lifecycleInvocation")) {
                    queries.add(child.getQuery());
                }
            }
        }

        for (String query : queries) {
            for (ConfigurationChange rootChangeOfServer : changesPerServer.values()) {
                ConfigurationChange targetChange = rootChangeOfServer.getChildChange(query);
                if (targetChange != null) {
                    targetChange.setValues(null, null, null);
                    rootChange.addChildChange(targetChange);
                    break;
                }
            }
        }
    }

    /**
     * The first server's node supplies the list of child queries. For each one, the matching child
     * from every server, tagged with that server, is gathered under a new merged child. Throws
     * IndexOutOfBoundsException when no server node was collected.
     */
    private void mergeDataSourcesTypeConfigurationChange(ConfigurationChange dataSourcesTypeConfigurationChangeMerged) {
        ConfigurationChange representative = dataSourcesTypeConfigurationChangeMerged.getChildChanges().get(0);
        for (ConfigurationChange dataSourceConfigurationChange : representative.getChildChanges()) {
            ConfigurationChange dataSourceConfigurationChangeMerged = new ConfigurationChange(dataSourceConfigurationChange.getQuery());
            for (ConfigurationChange dataSourcesTypeConfigurationChangeOfMS : dataSourcesTypeConfigurationChangeMerged.getChildChanges()) {
                for (ConfigurationChange dataSourceConfigurationChangeOfMS : dataSourcesTypeConfigurationChangeOfMS.getChildChanges()) {
                    if (dataSourceConfigurationChangeOfMS.getQuery().equals(dataSourceConfigurationChangeMerged.getQuery())) {
                        // The tag comes from the per-server parent node tagged in
                        // gatherConfigurationChanges.
                        dataSourceConfigurationChangeOfMS.setServerTag(dataSourcesTypeConfigurationChangeOfMS.getServerTag());
                        dataSourceConfigurationChangeMerged.addChildChange(dataSourceConfigurationChangeOfMS);
                        break;
                    }
                }
            }
            dataSourcesTypeConfigurationChangeMerged.addChildChange(dataSourceConfigurationChangeMerged);
        }
    }

    /**
     * Same shape as the data sources merge, applied to the database list.
     */
    private void mergeDatabaseTypeListConfigurationChange(ConfigurationChange databaseTypeListConfigurationChangeMerged) {
        ConfigurationChange representative = databaseTypeListConfigurationChangeMerged.getChildChanges().get(0);
        for (ConfigurationChange databaseTypeConfigurationChange : representative.getChildChanges()) {
            ConfigurationChange databaseTypeConfigurationChangeMerged = new ConfigurationChange(
                    databaseTypeConfigurationChange.getQuery());
            for (ConfigurationChange databaseTypeListConfigurationChangeOfMS : databaseTypeListConfigurationChangeMerged.getChildChanges()) {
                for (ConfigurationChange databaseTypeConfigurationChangeOfMS : databaseTypeListConfigurationChangeOfMS.getChildChanges()) {
                    if (databaseTypeConfigurationChangeOfMS.getQuery().equals(databaseTypeConfigurationChangeMerged.getQuery())) {
                        databaseTypeConfigurationChangeOfMS
                                .setServerTag(databaseTypeListConfigurationChangeOfMS.getServerTag());
                        databaseTypeConfigurationChangeMerged.addChildChange(databaseTypeConfigurationChangeOfMS);
                        break;
                    }
                }
            }
            databaseTypeListConfigurationChangeMerged.addChildChange(databaseTypeConfigurationChangeMerged);
        }
    }

    /**
     * Same shape as the data sources merge, applied to the cluster data source list.
     */
    private void mergeClusterDsTypeListConfigurationChange(ConfigurationChange clusterDsTypeListConfigurationChangeMerged) {
        ConfigurationChange representative = clusterDsTypeListConfigurationChangeMerged.getChildChanges().get(0);
        for (ConfigurationChange clusterDsTypeConfigurationChange : representative.getChildChanges()) {
            ConfigurationChange clusterDsTypeConfigurationChangeMerged = new ConfigurationChange(
                    clusterDsTypeConfigurationChange.getQuery());
            for (ConfigurationChange clusterDsTypeListConfigurationChangeOfMS : clusterDsTypeListConfigurationChangeMerged.getChildChanges()) {
                for (ConfigurationChange clusterDsTypeConfigurationChangeOfMS : clusterDsTypeListConfigurationChangeOfMS.getChildChanges()) {
                    if (clusterDsTypeConfigurationChangeOfMS.getQuery().equals(clusterDsTypeConfigurationChangeMerged.getQuery())) {
                        clusterDsTypeConfigurationChangeOfMS
                                .setServerTag(clusterDsTypeListConfigurationChangeOfMS.getServerTag());
                        clusterDsTypeConfigurationChangeMerged.addChildChange(clusterDsTypeConfigurationChangeOfMS);
                        break;
                    }
                }
            }
            clusterDsTypeListConfigurationChangeMerged.addChildChange(clusterDsTypeConfigurationChangeMerged);
        }
    }

    /**
     * For each sub query known to the database handler, builds a merged child from every server's
     * matching child. connectionPool gets a deeper merge, and its per-server children are detached
     * afterwards. Other sub queries keep the tagged per-server children, and a sub query that no
     * server reported is left out.
     */
    private void mergeDatabaseTypeConfigurationChange(ConfigurationChange databaseTypeConfigurationChangeMerged) {
        for (String subQuery : new DatabaseTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    databaseTypeConfigurationChangeMerged.getQuery(), subQuery);
            if ("connectionPool".equals(subQuery)) {
                List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
                for (ConfigurationChange databaseTypeConfigurationChangedOfMS : databaseTypeConfigurationChangeMerged.getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseTypeConfigurationChangedOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseTypeConfigurationChangedOfMS.getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                        toBeDeleted.add(childConfigurationChangeOfMS);
                    }
                }
                mergeDatabaseConnectionPoolTypeConfigurationChange(childConfigurationChangeMerged);
                for (ConfigurationChange configurationChange : toBeDeleted) {
                    childConfigurationChangeMerged.removeChildChange(configurationChange);
                }
            } else {
                for (ConfigurationChange databaseTypeConfigurationChangeOfMS : databaseTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseTypeConfigurationChangeOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseTypeConfigurationChangeOfMS.getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                    }
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                databaseTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    private void mergeDatabaseConnectionPoolTypeConfigurationChange(
            ConfigurationChange databaseConnectionPoolTypeConfigurationChangeMerged) {
        // Same approach one level down: pooling, waitFreeConnection, connectionValidation and
        // connectionTrace each get their own handler-driven merge, with per-server children
        // removed afterwards; other pool settings keep the tagged per-server children.
        for (String subQuery : new DatabaseConnectionPoolTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    databaseConnectionPoolTypeConfigurationChangeMerged.getQuery(), subQuery);
            if ("pooling".equals(subQuery)) {
                List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
                for (ConfigurationChange databaseConnectionPoolTypeConfigurationChangedOfMS : databaseConnectionPoolTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseConnectionPoolTypeConfigurationChangedOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseConnectionPoolTypeConfigurationChangedOfMS
                                .getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                        toBeDeleted.add(childConfigurationChangeOfMS);
                    }
                }
                mergeOldPoolingTypeConfigurationChange(childConfigurationChangeMerged);
                for (ConfigurationChange configurationChange : toBeDeleted) {
                    childConfigurationChangeMerged.removeChildChange(configurationChange);
                }
            } else if ("waitFreeConnection".equals(subQuery)) {
                List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
                for (ConfigurationChange databaseConnectionPoolTypeConfigurationChangedOfMS : databaseConnectionPoolTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseConnectionPoolTypeConfigurationChangedOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseConnectionPoolTypeConfigurationChangedOfMS
                                .getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                        toBeDeleted.add(childConfigurationChangeOfMS);
                    }
                }
                mergeWaitFreeConnectionTypeConfigurationChange(childConfigurationChangeMerged);
                for (ConfigurationChange configurationChange : toBeDeleted) {
                    childConfigurationChangeMerged.removeChildChange(configurationChange);
                }
            } else if ("connectionValidation".equals(subQuery)) {
                List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
                for (ConfigurationChange databaseConnectionPoolTypeConfigurationChangedOfMS : databaseConnectionPoolTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseConnectionPoolTypeConfigurationChangedOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseConnectionPoolTypeConfigurationChangedOfMS
                                .getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                        toBeDeleted.add(childConfigurationChangeOfMS);
                    }
                }
                mergeJdbcConnectionValidatationTypeConfigurationChange(childConfigurationChangeMerged);
                for (ConfigurationChange configurationChange : toBeDeleted) {
                    childConfigurationChangeMerged.removeChildChange(configurationChange);
                }
            } else if ("connectionTrace".equals(subQuery)) {
                List<ConfigurationChange> toBeDeleted = new ArrayList<ConfigurationChange>();
                for (ConfigurationChange databaseConnectionPoolTypeConfigurationChangedOfMS : databaseConnectionPoolTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseConnectionPoolTypeConfigurationChangedOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseConnectionPoolTypeConfigurationChangedOfMS
                                .getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                        toBeDeleted.add(childConfigurationChangeOfMS);
                    }
                }
                mergeJdbcConnectionTraceTypeConfigurationChange(childConfigurationChangeMerged);
                for (ConfigurationChange configurationChange : toBeDeleted) {
                    childConfigurationChangeMerged.removeChildChange(configurationChange);
                }
            } else {
                for (ConfigurationChange databaseConnectionPoolTypeConfigurationChangeOfMS : databaseConnectionPoolTypeConfigurationChangeMerged
                        .getChildChanges()) {
                    ConfigurationChange childConfigurationChangeOfMS = databaseConnectionPoolTypeConfigurationChangeOfMS
                            .getChildChange(childConfigurationChangeMerged.getQuery());
                    if (childConfigurationChangeOfMS != null) {
                        childConfigurationChangeOfMS.setServerTag(databaseConnectionPoolTypeConfigurationChangeOfMS.getServerTag());

                        childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                    }
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                databaseConnectionPoolTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Leaf merge: for each sub query of the handler, gathers every server's child tagged with its
     * server; nothing deeper is merged and unreported sub queries are left out.
     */
    private void mergeOldPoolingTypeConfigurationChange(ConfigurationChange oldPoolingTypeConfigurationChangeMerged) {
        for (String subQuery : new OldPoolingTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    oldPoolingTypeConfigurationChangeMerged.getQuery(), subQuery);
            for (ConfigurationChange oldPoolingTypeConfigurationChangeOfMS : oldPoolingTypeConfigurationChangeMerged
                    .getChildChanges()) {
                ConfigurationChange childConfigurationChangeOfMS = oldPoolingTypeConfigurationChangeOfMS
                        .getChildChange(childConfigurationChangeMerged.getQuery());
                if (childConfigurationChangeOfMS != null) {
                    childConfigurationChangeOfMS.setServerTag(oldPoolingTypeConfigurationChangeOfMS.getServerTag());

                    childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                oldPoolingTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Leaf merge for wait-free connection settings, same shape as the old pooling merge.
     */
    private void mergeWaitFreeConnectionTypeConfigurationChange(
            ConfigurationChange waitFreeConnectionTypeConfigurationChangeMerged) {
        for (String subQuery : new WaitFreeConnectionTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    waitFreeConnectionTypeConfigurationChangeMerged.getQuery(), subQuery);
            for (ConfigurationChange waitFreeConnectionTypeConfigurationChangeOfMS : waitFreeConnectionTypeConfigurationChangeMerged
                    .getChildChanges()) {
                ConfigurationChange childConfigurationChangeOfMS = waitFreeConnectionTypeConfigurationChangeOfMS
                        .getChildChange(childConfigurationChangeMerged.getQuery());
                if (childConfigurationChangeOfMS != null) {
                    childConfigurationChangeOfMS.setServerTag(waitFreeConnectionTypeConfigurationChangeOfMS.getServerTag());

                    childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                waitFreeConnectionTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Leaf merge for connection validation settings, same shape as the old pooling merge.
     */
    private void mergeJdbcConnectionValidatationTypeConfigurationChange(
            ConfigurationChange jdbcConnectionValidationTypeConfigurationChangeMerged) {
        for (String subQuery : new JdbcConnectionValidationTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    jdbcConnectionValidationTypeConfigurationChangeMerged.getQuery(), subQuery);
            for (ConfigurationChange jdbcConnectionValidationTypeConfigurationChangeOfMS : jdbcConnectionValidationTypeConfigurationChangeMerged
                    .getChildChanges()) {
                ConfigurationChange childConfigurationChangeOfMS = jdbcConnectionValidationTypeConfigurationChangeOfMS
                        .getChildChange(childConfigurationChangeMerged.getQuery());
                if (childConfigurationChangeOfMS != null) {
                    childConfigurationChangeOfMS.setServerTag(jdbcConnectionValidationTypeConfigurationChangeOfMS.getServerTag());

                    childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                }

            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                jdbcConnectionValidationTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Leaf merge for connection trace settings, same shape as the old pooling merge.
     */
    private void mergeJdbcConnectionTraceTypeConfigurationChange(
            ConfigurationChange jdbcConnectionTraceTypeConfigurationChangeMerged) {
        for (String subQuery : new JdbcConnectionTraceTypeModifyHander(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    jdbcConnectionTraceTypeConfigurationChangeMerged.getQuery(), subQuery);
            for (ConfigurationChange jdbcConnectionTraceTypeConfigurationChangeOfMS : jdbcConnectionTraceTypeConfigurationChangeMerged
                    .getChildChanges()) {
                ConfigurationChange childConfigurationChangeOfMS = jdbcConnectionTraceTypeConfigurationChangeOfMS
                        .getChildChange(childConfigurationChangeMerged.getQuery());
                if (childConfigurationChangeOfMS != null) {
                    childConfigurationChangeOfMS.setServerTag(jdbcConnectionTraceTypeConfigurationChangeOfMS.getServerTag());

                    childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                jdbcConnectionTraceTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Tags the node and its whole subtree, children first, so nested changes of a cluster data
     * source also carry the server name.
     */
    private void markServerTagRecursive(ConfigurationChange target, String tag) {
        for (ConfigurationChange child : target.getChildChanges()) {
            markServerTagRecursive(child, tag);
        }
        target.setServerTag(tag);
    }

    /**
     * Like the other leaf merges, but tags whole subtrees through markServerTagRecursive instead
     * of single nodes.
     */
    private void mergeClusterDsTypeConfigurationChange(ConfigurationChange clusterDsTypeConfigurationChangeMerged) {
        for (String subQuery : new ClusterDsTypeModifyHandler(null).getQueries()) {
            ConfigurationChange childConfigurationChangeMerged = new ConfigurationChange(
                    clusterDsTypeConfigurationChangeMerged.getQuery(), subQuery);
            for (ConfigurationChange clusterDsTypeConfigurationChangeOfMS : clusterDsTypeConfigurationChangeMerged
                    .getChildChanges()) {
                ConfigurationChange childConfigurationChangeOfMS = clusterDsTypeConfigurationChangeOfMS
                        .getChildChange(childConfigurationChangeMerged.getQuery());
                if (childConfigurationChangeOfMS != null) {
                    markServerTagRecursive(childConfigurationChangeOfMS, clusterDsTypeConfigurationChangeOfMS.getServerTag());
                    childConfigurationChangeMerged.addChildChange(childConfigurationChangeOfMS);
                }
            }
            if (!childConfigurationChangeMerged.getChildChanges().isEmpty()) {
                clusterDsTypeConfigurationChangeMerged.addChildChange(childConfigurationChangeMerged);
            }
        }
    }

    /**
     * Extracts the part of each domain change query that lies between the given prefix and suffix.
     * With prefix p. and suffix .s, the query p.x.s yields x: start index 2, last index of .s is
     * 3, and 2 + 1 + 2 equals the length 5.
     */
    private List<String> getConfigurationChangedList(String prefix, String suffix) {
        List<String> listChanged = new ArrayList<String>();

        for (String change : getDomainChangeList()) {
            if (change.startsWith(prefix) && change.endsWith(suffix)) {
                int startIndex = prefix.length();
                int endIndex = change.lastIndexOf(suffix);
                String changed = change.substring(startIndex, endIndex);

                if (change.length() == prefix.length() + changed.length() + suffix.length()) {
                    listChanged.add(changed);
                }
            }
        }
        return listChanged;
    }

    /**
     * Example: clusters.cluster.{? name == 'c1' }.dataSources yields c1. The query must end with
     * the suffix, so changes inside the dataSources element do not count.
     */
    private List<String> getClusterNameLisDataSourcesChanged(List<String> changes) {
        List<String> clusterNameList = new ArrayList<String>();
        String prefix = CLUSTER_QUERY_PREFIX;
        String suffix = CONFIGURATION_CHANGE_DETACH + ".dataSources";

        for (String change : changes) {
            if (change.startsWith(prefix) && change.endsWith(suffix)) {
                int startIndex = prefix.length();
                int endIndex = change.lastIndexOf(suffix);
                String clusterName = change.substring(startIndex, endIndex);

                if (change.length() == prefix.length() + clusterName.length() + suffix.length()) {
                    clusterNameList.add(clusterName);
                }
            }
        }
        return clusterNameList;
    }

    /**
     * Example: resources.dataSource.database.{? dataSourceId == 'ds1' } yields ds1. The deeper
     * query with .connectionPool appended fails the length check, because the last closing quote
     * and brace is then not at the end.
     */
    private List<String> getDataSourceIDListChanged(List<String> changes) {
        List<String> databaseTypeListChanged = new ArrayList<String>();
        String databaseTypeCheckingString = "resources.dataSource.database.{? dataSourceId == '";
        String stringToDetach = "' }";

        for (String change : changes) {
            if (change.startsWith(databaseTypeCheckingString)) {
                int index = change.lastIndexOf(stringToDetach);
                String dataSourceID = change.substring(databaseTypeCheckingString.length(), index);
                if (change.length() == databaseTypeCheckingString.length() + dataSourceID.length() + stringToDetach.length()) {
                    databaseTypeListChanged.add(dataSourceID);
                }
            }
        }
        return databaseTypeListChanged;
    }

    /**
     * Same parsing as getDataSourceIDListChanged, for cluster data source queries.
     */
    private List<String> getClusterDataSourceIDListChanged(List<String> changes) {
        List<String> clusterDsTypeListChanged = new ArrayList<String>();
        String databaseTypeCheckingString = "resources.dataSource.clusterDs.{? dataSourceId == '";
        String stringToDetach = "' }";

        for (String change : changes) {
            if (change.startsWith(databaseTypeCheckingString)) {
                int index = change.lastIndexOf(stringToDetach);
                String dataSourceID = change.substring(databaseTypeCheckingString.length(), index);
                if (change.length() == databaseTypeCheckingString.length() + dataSourceID.length() + stringToDetach.length()) {
                    clusterDsTypeListChanged.add(dataSourceID);
                }
            }
        }
        return clusterDsTypeListChanged;
    }

    /**
     * True only when the exact database list query is a change; changes inside one database do not
     * count.
     */
    private boolean databaseTypeCreatedOrDeleted(List<String> changeList) {
        for (String query : changeList) {
            if (query.equals(QueryFactory.getDatabaseList())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the exact cluster data source list query is a change.
     */
    private boolean clusterDsTypeCreatedOrDeleted(List<String> changeList) {
        for (String query : changeList) {
            if (query.equals(QueryFactory.getClusterDsList())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one child of the merged cluster node for the sub query, with one entry per server
     * that reported it, holding that server's postfix and values. The merged child then takes
     * activated values when its result is activated, pending values when pending. activatedValue
     * and pendingValue hold the last such server seen, and any per-server child whose query ends
     * with the sub query counts.
     */
    private void makeSubQueryChangeFromServerChange(ConfigurationChange newClusterChange, String subQuery) {
        ConfigurationChange newClusterSubChange = new ConfigurationChange(newClusterChange.getQuery(), subQuery);

        ConfigurationChange activatedValue = null;
        ConfigurationChange pendingValue = null;

        for (ConfigurationChange clusterChangePerServer : newClusterChange.getChildChanges()) {
            for (ConfigurationChange subChangePerServer : clusterChangePerServer.getChildChanges()) {

                if (subChangePerServer.getQuery().endsWith(subQuery)) {
                    ConfigurationChange newSubChangePerServer = new ConfigurationChange(newClusterSubChange.getQuery(),
                            clusterChangePerServer.getPostfix(), true);
                    newClusterSubChange.addChildChange(newSubChangePerServer);
                    newSubChangePerServer.setValues(subChangePerServer);

                    // RESULT results like below
                    // P (pending) - A (activated) = P
                    // A - P = P
                    // P - P = P
                    // A - A = A
                    if (subChangePerServer.getResult().isActivated()) {
                        activatedValue = subChangePerServer;
                    } else if (subChangePerServer.getResult().isPending()) {
                        pendingValue = subChangePerServer;
                    }
                }
            }
        }

        if (!newClusterSubChange.getChildChanges().isEmpty()) {
            newClusterChange.addChildChange(newClusterSubChange);
            if (newClusterSubChange.getResult().isActivated()) { // P - A, A - A
                newClusterSubChange.setValues(activatedValue);
            } else if (newClusterSubChange.getResult().isPending()) { // P - P
                newClusterSubChange.setValues(pendingValue);
            }
        }
    }

    /**
     * Example: clusters.cluster.{? name == 'c1' } gives c1, the name ending at the next quote.
     * clusters.cluster.{? name == 'c1' }.servers fails the length check, so only whole cluster
     * elements count, and a name containing a quote is never matched.
     */
    private ArrayList<String> getClusterNamesFromChangeList() {
        // simple process. parse out clusters
        ArrayList<String> clusterChangeList = new ArrayList<String>();

        List<String> domainChangeList = getDomainChangeList();

        String clusterQueryPrefix = CLUSTER_QUERY_PREFIX;
        int nameStartIndex = clusterQueryPrefix.length();
        int nameEndIndex = -1;

        for (String aChange : domainChangeList) {
            if (aChange.startsWith(clusterQueryPrefix)) {
                nameEndIndex = aChange.indexOf('\'', nameStartIndex);
                String clusterName = aChange.substring(nameStartIndex, nameEndIndex);
                if (aChange.length() == nameStartIndex + clusterName.length() + CONFIGURATION_CHANGE_DETACH.length()) {
                    clusterChangeList.add(clusterName);
                }
            }
        }
        return clusterChangeList;
    }

    /**
     * Example: servers.server.{? name == 'ms1' } returns ms1; a deeper query or a non-server query
     * returns null.
     */
    private String getServerNameFromChange(String aChange) {
        String serverQueryPrefix = "servers.server.{? name == '";
        int nameStartIndex = serverQueryPrefix.length();
        int nameEndIndex = -1;

        if (aChange.startsWith(serverQueryPrefix)) {
            nameEndIndex = aChange.indexOf('\'', nameStartIndex);
            String serverName = aChange.substring(nameStartIndex, nameEndIndex);
            if (aChange.length() == nameStartIndex + serverName.length() + CONFIGURATION_CHANGE_DETACH.length()) {
                return serverName;
            }
        }
        return null;
    }

    /**
     * Promotes pending XML to runtime XML for each edited type, in the order of the type list, and
     * returns those types for the modification-time and baseline steps in notifyServers.
     */
    private synchronized List<ConfigurationType> updateXml(List<String> serverListToSend) {
        List<String> xmlDes = new ArrayList<String>();
        List<String> xmlSrc = new ArrayList<String>();
        List<ConfigurationType> changedTypeList = new ArrayList<ConfigurationType>();

        for (ConfigurationType type : ConfigurationUtility.getConfigurationTypeList()) {
            if (editingRootTypes.get(type) != null) {
                ConfigurationUtility.updatePendingToRuntimeXml(type);

                if (logger.isLoggable(JeusMessage_Configuration._230_LEVEL)) {
                    logger.log(JeusMessage_Configuration._230_LEVEL, JeusMessage_Configuration._230, type);
                }
                changedTypeList.add(type);

                xmlSrc.add(ConfigurationUtility.getRuntimeXmlPath(type));
                xmlDes.add(ConfigurationUtility.getRelativeRuntimeXmlPath(type));
            }
        }
        return changedTypeList;
    }

    /**
     * The exception thrown is unchecked, since no throws clause is declared; reads and saves of
     * edits and activate start with this check.
     */
    private void checkLock() {
        if (!configurationLock.currentUserHasLock()) {
            throw new LockRequiredException(JeusMessage_Configuration._238, new String[0]);
        }
    }

    /**
     * Returns null when activate recorded no domain change.
     */
    private List<String> getDomainChangeList() {
        return this.changeLists.get(ConfigurationType.DOMAIN_TYPE);
    }

    /**
     * Registers the new type's XML with ConfigurationUtility and seeds its baseline from the
     * cache, so later edits have something to start from.
     */
    public synchronized void addConfigurationType(ConfigurationType configType) {
        ConfigurationUtility.addSecurityXml(configType);
        xmlRootTypes.put(configType, ConfigurationUtility.getRootTypeFromCache(configType));
    }

    /**
     * Matching types are collected first and removed afterwards, so xmlRootTypes is not changed
     * while its key set is iterated.
     */
    public synchronized void removeSecurityDomain(String securityDomainName) {
        List<ConfigurationType> configTypesToRemove = new ArrayList<ConfigurationType>();

        for (ConfigurationType configType : xmlRootTypes.keySet()) {
            if (configType.getSecurityDomain() != null && configType.getSecurityDomain().equals(securityDomainName)) {
                configTypesToRemove.add(configType);
            }
        }

        for (ConfigurationType configType : configTypesToRemove) {
            xmlRootTypes.remove(configType);
            ConfigurationUtility.removeSecurityXml(configType);
        }
    }

    /**
     * Maps file name to description: the runtime domain XML comes first, then each .xml file of
     * the history directory in descending name order. A missing directory is created, and a file
     * with no description maps to null.
     */
    public Map<String, String> getDomainConfigurationHistory() {
        Map<String, String> backupInfoMap = new LinkedHashMap<String, String>();
        String configHistoryDirPath = JeusEnvironment.currentDomain().getHistoryConfigDirPath();
        File configHistoryDir = new File(configHistoryDirPath);
        if (!configHistoryDir.exists()) {
            configHistoryDir.mkdirs();
        }
        File[] files = configHistoryDir.listFiles();
        for (File f : files) {
            String fileName = f.getName();
            // The extension is everything after the last dot, compared case-sensitively, so only
            // lower-case xml qualifies.
            if (fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).equals("xml")) {
                backupInfoMap.put(fileName, getDescriptionInConfiguration(f.getAbsolutePath()));
            }
        }
        File domain_xml = new File(ConfigurationUtility.getRuntimeXmlPath(ConfigurationType.DOMAIN_TYPE));
        Map<String, String> historyInfoMap = new LinkedHashMap<String, String>();
        historyInfoMap.put(domain_xml.getName(), getDescriptionInConfiguration(domain_xml.getAbsolutePath()));
        // Raw cast because sortingDescendingOrder takes a raw LinkedHashMap; the sorted backups
        // are appended after the runtime entry.
        sortingDescendingOrder((LinkedHashMap)backupInfoMap);
        historyInfoMap.putAll(backupInfoMap);
        return historyInfoMap;
    }

    /**
     * Rewrites the map in place in descending natural key order through a TreeSet: keys b, c, a
     * come back as c, b, a with their values. Each value is found by its key's position in the old
     * key list.
     */
    private void sortingDescendingOrder(LinkedHashMap map) {
        List mapKeys = new ArrayList(map.keySet());
        List mapValues = new ArrayList(map.values());
        map.clear();

        TreeSet sortedSet = new TreeSet(mapKeys);
        Object[] sortedArray = sortedSet.toArray();
        int size = sortedArray.length;
        for (int i = size - 1; i >= 0; i--)
            map.put(sortedArray[i], mapValues.get(mapKeys.indexOf(sortedArray[i])));
    }

    /**
     * Line-based text scan, not XML parsing. It reads UTF-8 lines from the first one holding the
     * opening tag through the first holding the closing tag and keeps the trimmed text between the
     * tags. The line '  <description> nightly backup </description>' gives 'nightly backup'.
     * Returns null when the text is empty or a closing tag comes before any opening tag.
     */
    private String getDescriptionInConfiguration(String fileName) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String line;
        String startString = "<description>";
        String endString = "</description>";
        String description = "";
        boolean readFlag = false;
        try {
            fileInputStream = new FileInputStream(fileName);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("<description>")) {
                    readFlag = true;
                }
                if (readFlag) {
                    description += line + "\n";
                }
                if (line.contains("</description>")) {
                    if (!readFlag) {
                        description = "";
                        break;
                    }
                    // Tags are located in the collected text, which holds only lines from the
                    // opening tag onward.
                    int begin = "<description>".length() + description.indexOf("<description>");
                    int end = description.lastIndexOf("</description>");
                    description = description.substring(begin, end);
                    description = description.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null && bufferedReader != null && fileInputStream != null) {
                    inputStreamReader.close();
                    bufferedReader.close();
                    fileInputStream.close();
                }
            } catch (IOException ex) {
            }
        }
        // An empty result, including an empty description element, is returned as null.
        return description.length() > 0 ? description : null;
    }

    /**
     * Returns 0 until an activation gets through validation.
     */
    public long getLastActivationTime() {
        return lastCalledTime;
    }

    private boolean resetDynamicServers(DomainType domainType, Map<String, Diff> dynamicServersDiffs) throws ConfigurationException,
            DomainDescriptorException {
        boolean needToReset = false;
        List<String> currentDynamicServersToBeRemoved = new ArrayList<String>();

        for (Entry<String, Diff> entry : dynamicServersDiffs.entrySet()) {
            Diff diff = entry.getValue();
            if (diff.getAfter() == null && diff.getBefore() == null) {
                continue;
            }

            List<String> beforeServers = new ArrayList<String>();
            List<String> afterServers = new ArrayList<String>();

            if (diff.getBefore() instanceof List && diff.getBefore() != null && !((List) diff.getBefore()).isEmpty()) {
                for (Object before : (List) diff.getBefore()) {
                    if (before instanceof ClusterType) {
                        ClusterType clusterType = (ClusterType) before;
                        if (clusterType.isSetDynamicServers()) {
                            String[] dynamicServerNames = DynamicServerUtil.generateDynamicServerNames(clusterType.getDynamicServers(),
                                    clusterType.getName());
                            if (dynamicServerNames != null) {
                                Collections.addAll(beforeServers, dynamicServerNames);
                            }
                        }
                    }
                }
            }

            if (diff.getAfter() instanceof List && diff.getAfter() != null && !((List) diff.getAfter()).isEmpty()) {
                for (Object after : (List) diff.getAfter()) {
                    if (after instanceof ClusterType) {
                        ClusterType clusterType = (ClusterType) after;
                        if (clusterType.isSetDynamicServers()) {
                            String[] dynamicServerNames = DynamicServerUtil.generateDynamicServerNames(clusterType.getDynamicServers(),
                                    clusterType.getName());
                            if (dynamicServerNames != null) {
                                Collections.addAll(afterServers, dynamicServerNames);
                            }
                        }
                    }
                }
            }

            if (beforeServers.isEmpty() && afterServers.isEmpty()) {
                continue;
            }

            for (String before : beforeServers) {
                currentDynamicServersToBeRemoved.add(before);
            }
            for (String after : afterServers) {
                currentDynamicServersToBeRemoved.remove(after);
            }

            if (!needToReset) {
                if (beforeServers.size() != afterServers.size()) {
                    needToReset = true;
                }
                for (String before : beforeServers) {
                    if (!afterServers.contains(before)) {
                        needToReset = true;
                        break;
                    }
                }
            }
        }

        if (needToReset) {
            // a running server that would be removed blocks the reset
            for (String serverName : currentDynamicServersToBeRemoved) {
                if (ManagedServerManager.isRunning(serverName)) {
                    throw new ConfigurationException(JeusMessage_Configuration._18, new Object[] { serverName });
                }
            }
            resetJAXB(domainType);
        }

        return needToReset;
    }

    /**
     * Cleans up generated servers and regenerates dynamic ones in the given domain, in place;
     * always returns true.
     */
    private boolean resetJAXB(DomainType domainType) throws DomainDescriptorException {
        JEUSDomainDescriptorFile.cleanupGeneratedServers(domainType);
        JEUSDomainDescriptorFile.generateDynamicServers(domainType);
        return true;
    }

    private String dumpXmlRootTypes() {
        StringBuilder sb = new StringBuilder();
        sb.append("# Dump Xml Root Types #");
        for (Entry<ConfigurationType, JeusBindingInterface> entry : xmlRootTypes.entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Orders a cluster's server names by their order in the domain's servers list, then appends
     * names the domain does not define, in their original order. Domain order ms1, ms2, ms3 with
     * list ms3, x, ms1 gives ms1, ms3, x. A repeated defined name collapses to one entry, while a
     * repeated undefined name is kept each time.
     */
    protected List<String> rearrangeServerNameList(List<String> currentList, ServersType serversType) {
        List<String> allServerNameList = new ArrayList<String>();
        for (ServerType serverType : serversType.getServer()) {
            allServerNameList.add(serverType.getName());
        }
        List<String> rearrangedServerNameList = new ArrayList<String>();
        List<String> missedList = new ArrayList<String>();
        for (String serverName : allServerNameList) {
            if (currentList.contains(serverName)) {
                rearrangedServerNameList.add(serverName);
            }
        }
        for (String serverName : currentList) {
            if (!rearrangedServerNameList.contains(serverName)) {
                missedList.add(serverName);
            }
        }
        for (String serverName : missedList) {
            rearrangedServerNameList.add(serverName);
        }

        return rearrangedServerNameList;
    }
}
