/*
 * Singleton service on a managed server that applies activated configuration: for each root type
 * it receives, it settles the new root, notifies registered observers of differences, writes the
 * local XML when needed and reloads the runtime configuration. Observers are held per
 * ConfigurationType in a shared static map of Observable instances, filled through the static add
 * and remove methods before activate runs. The domain path merges optional query-keyed changes
 * into a base domain, diffs base against after, records the result in a ConfigurationChange, sets
 * the server's pending flag and reloads. Account roots, and any other types as policies, are
 * handed to the security utility and written. loadConfigurations() relies on the file monitor that
 * startService creates.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.SecurityCommonService;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.admin.config.JEUSSecurityConfigurationUtil;
import jeus.server.config.ConfigurationChangeDetector;
import jeus.server.config.ConfigurationObserver;
import jeus.server.config.Diff;
import jeus.server.config.Observable;
import jeus.server.config.Observer;
import jeus.server.config.ObserverList;
import jeus.server.config.Utils;
import jeus.server.config.util.ConfigurationCleaner;
import jeus.server.config.util.EmptyElementCleaner;
import jeus.server.config.util.LoggingUtil;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.FileMonitorTask;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.XmlUtils;
import jeus.util.file.ConfigFile;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Agent for the configuration manager on a managed server.
 * <p>
 * It applies activated configuration changes, updates the local
 * xml files, and notifies config listeners.
 */
public class ConfigurationManagerAgentService extends JEUSService implements ConfigurationManagerAgentServiceMBean, JeusLifeCycleService {

    private static final JeusLogger logger = JeusLogger
            .getLogger("jeus.config.agent");

    /**
     * Separate logger for the timing of activation phases.
     */
    private static final JeusLogger perfLogger = JeusLogger
            .getLogger("jeus.config.perf");

    /**
     * Eagerly created single instance returned by getInstance; createMBean also registers through
     * it.
     */
    private static final ConfigurationManagerAgentService instance = new ConfigurationManagerAgentService();
    /**
     * Static and shared by all callers, keyed by ConfigurationType; the add methods shown here
     * create an entry lazily only for the domain type.
     */
    private static final Map<ConfigurationType, Observable> listenerManagers = new HashMap<ConfigurationType, Observable>();

    /**
     * Created by startService over the runtime XML paths and run by loadConfigurations(), so it is
     * null until the service has started.
     */
    private FileMonitorTask fileMonitorTask;

    /**
     * Defaults to true and is only read and written through the boot accessors.
     */
    private boolean startOnBoot = true;

    public String getServiceName() {
        return getClass().getSimpleName();
    }

    public static ConfigurationManagerAgentService getInstance() {
        return instance;
    }

    /**
     * Registers the MBean under the given parent with type JeusService and the fixed service name,
     * always through the singleton whichever object is called.
     */
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, "ConfigurationManagerAgentService");
    }

    /**
     * Builds the permission name by appending this service's JEUS type and name to the parent's
     * permission name fetched through a JMX proxy, e.g. parent "p" gives
     * "p.ConfigurationManagerAgentService." followed by the name.
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + this.getJeusType() + "." + myNameString;
    }

    /**
     * Add a observer for domain config changes.
     */
    public static void addDomainObserver(ConfigurationObserver observer) {
        // Creates the domain Observable on first registration so every later registration shares
        // it.
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);
        if (observable == null) {
            observable = new Observable();
            listenerManagers.put(ConfigurationType.DOMAIN_TYPE, observable);
        }
        observable.add(observer);
    }

    /**
     * Add a listener for domain config changes.
     */
    public static void addDomainListener(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);
        if (observable == null) {
            observable = new Observable();
            listenerManagers.put(ConfigurationType.DOMAIN_TYPE, observable);
        }
        observable.add(listener);
    }

    /**
     * Remove a listener from domain config changes by its query.
     */
    public static void removeDomainListener(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);
        // If no domain listener was ever added there is nothing to remove, so it returns silently.
        if (observable == null) {
            return;
        }
        observable.remove(listener.getQuery());
    }

    /**
     * Remove a listener from domain config changes immediately.
     */
    public static void removeDomainListenerImmediately(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);
        if (observable == null) {
            return;
        }
        observable.remove(listener);
    }

    /**
     * Domain types go through addDomainListener, which creates the Observable if needed; any other
     * type expects its Observable to be in the map already.
     */
    public static void addListener(ConfigurationType type, Observer listener) {
        if (type.isDomainType()) {
            addDomainListener(listener);
        } else {
            listenerManagers.get(type).add(listener);
        }
    }

    @Override
    public void startService() throws JeusException {
        // Initialized first because the runtime XML paths handed to the monitor come from it.
        ConfigurationUtility.init();

        // The monitor is bound to the Server instance and watches the runtime XML files;
        // loadConfigurations() runs it directly.
        fileMonitorTask = new FileMonitorTask(ConfigurationUtility.getRuntimeXmlPaths().values(), Server.getInstance());
    }

    /**
     * Stopping releases nothing; fileMonitorTask stays as created.
     */
    @Override
    public void stopService() throws JeusException {
    }

    /**
     * Convenience form with no timestamps and no query-keyed changes; because the timestamp map is
     * null, no XML file is written.
     */
    public Map<ConfigurationType, ConfigurationChange> activate(final Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                                                final Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                                                                final Map<ConfigurationType, List<String>> queryList) {
        return activate(beforeRootTypes, afterRootTypes, queryList, null, null);
    }

    /**
     * Handles each type in afterRootTypes on its own; a failure for one type is recorded in its
     * ConfigurationChange and does not stop the others. afterRootTypes is changed in place: the
     * domain entry may be replaced by the merged domain, and it is then filled with defaults and
     * cleaned.
     */
    public Map<ConfigurationType, ConfigurationChange> activate(final Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                                                final Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                                                                final Map<ConfigurationType, List<String>> queryList,
                                                                final Map<ConfigurationType, Long> xmlFileLMTs,
                                                                final Map<String, Object> changes) {
        // startTime is reset after each logged phase, so each perf entry reports only the time
        // since the previous one.
        long startTime = System.currentTimeMillis();
        long currentTime = startTime;

        Map<ConfigurationType, ConfigurationChange> resultChangeMap = new HashMap<ConfigurationType, ConfigurationChange>();
        for (ConfigurationType type : afterRootTypes.keySet()) {
            // Named after the type; it is given to the Observable as its root change before
            // notification, and its child changes are checked afterwards to decide whether
            // anything was applied.
            ConfigurationChange change = new ConfigurationChange(type.toString());
            try {
                if (type.isDomainType()) {
                    // When no before root is supplied for the domain, the currently loaded domain
                    // descriptor is the base to diff against.
                    DomainType baseDomainType = beforeRootTypes == null ? null : (DomainType) beforeRootTypes.get(type);
                    if (baseDomainType == null) {
                        baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
                    }

                    // merge the given changes into the base domain type and use
                    // the result as the after root type
                    if (changes != null) {
                        if(logger.isLoggable(Level.FINE))
                            logger.fine("merge changes to base domain type: " + changes);

                        // The merged copy replaces the caller's after root, so the diff, write and
                        // reload below all use it; empty elements are stripped from it first,
                        // starting at the root path "".
                        DomainType mergedDomainType = mergeDiffs(baseDomainType, changes);
                        new EmptyElementCleaner().clean(mergedDomainType, "");
                        afterRootTypes.put(type, mergedDomainType);
                    }

                    // The runtime editable domain becomes the Observable's root object, and it is
                    // stored in the change's values if notification applied anything.
                    DomainType resultDomainType =
                            JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getEditableDomainType();
                    // Cloned before defaults are filled and cleaning runs, so the pending check
                    // compares the after root as it was merged.
                    DomainType editingDomainType = (DomainType) ((DomainType) afterRootTypes.get(type)).clone();
                    Observable observable = listenerManagers.get(type);
                    observable.setRootObject(resultDomainType);
                    observable.setRootChange(change);

                    // Both roots are filled with defaults in place before the diff, so they are
                    // compared in the same filled form.
                    XmlUtils.fillDefault(baseDomainType);
                    XmlUtils.fillDefault(afterRootTypes.get(type));
                    // The diff starts at the root path "" and is computed against the queries
                    // registered in ObserverList; the resulting map, keyed by query, drives
                    // notification.
                    Map<String, Diff> diffs = ConfigurationChangeDetector.process(baseDomainType, afterRootTypes.get(type), "",
                            ObserverList.getObserverQueries());
                    observable.notifyObservers(diffs);

                    // Values are recorded and the change marked as applied only when notification
                    // produced at least one child change.
                    if (!change.getChildChanges().isEmpty()) {
                        change.setValues(baseDomainType, afterRootTypes.get(type), resultDomainType);
                        change.setHasAppliedChanges(true);
                    }

                    // Compare the editing domain with the runtime xml
                    boolean hasPending = !ConfigurationManager.sameConfigWithXml(editingDomainType,
                            JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType());

                    Server.getInstance().setHasPending(hasPending);
                    change.setHasPending(hasPending);

                    // Listener port info is attached only when one of this type's queries touches
                    // this server's listeners.
                    change.setListenerInfos(getListenerInfos(queryList == null ? null : queryList.get(type)));

                    // Phase timing is logged only when the perf logger is enabled at that level;
                    // this first phase covers the merge, diff, notification and pending check.
                    if(perfLogger.isLoggable(JeusMessage_Configuration._707_LEVEL)) {
                        currentTime = System.currentTimeMillis();
                        perfLogger.log(JeusMessage_Configuration._707_LEVEL, JeusMessage_Configuration._707, currentTime - startTime);
                        startTime = currentTime;
                    }

                    // Cleaning runs after the pending check and before the write, so the cleaned
                    // form is what gets written and reloaded.
                    ConfigurationCleaner.clean((DomainType) afterRootTypes.get(type));

                    // A missing timestamp map becomes 0, which makes writeXml skip writing.
                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));

                    // The reload runs after the write; if it fails it throws into the catch below,
                    // which marks this type as failed.
                    loadConfigurations((DomainType) afterRootTypes.get(type));

                    // This second phase covers cleaning, writing and reloading.
                    if(perfLogger.isLoggable(JeusMessage_Configuration._708_LEVEL)) {
                        currentTime = System.currentTimeMillis();
                        perfLogger.log(JeusMessage_Configuration._708_LEVEL, JeusMessage_Configuration._708, currentTime - startTime);
                        startTime = currentTime;
                    }
                } else if (type.isAccountType()) {
                    // Account roots are set directly and marked activated with no diff or observer
                    // notification.
                    JEUSSecurityConfigurationUtil.setAccountsType(type.getSecurityDomain(),
                            (AccountsType) afterRootTypes.get(type));
                    change.setActivated();
                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));
                } else {
                    // Any type that is neither domain nor account is handled as policies.
                    JEUSSecurityConfigurationUtil.setPoliciesType(type.getSecurityDomain(),
                            (PoliciesType) afterRootTypes.get(type));
                    change.setActivated();
                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));
                }
                if (logger.isLoggable(JeusMessage_Configuration._711_LEVEL))
                    logger.log(JeusMessage_Configuration._711_LEVEL, JeusMessage_Configuration._711, type.toString(), LoggingUtil.toString(change));
                resultChangeMap.put(type, change);
            } catch (Exception e) {
                // The exception is kept in the change instead of propagating, so each processed
                // type still gets an entry in the returned map.
                change.setFailed();
                change.setFailedException(e);
                resultChangeMap.put(type, change);
                logger.log("failed to activate for " + type, e);
            }
        }
        return resultChangeMap;
    }

    /**
     * Applies the changes, keyed by query, to a copy of the given domain type.
     *
     * @param changes map of query to the new value; a null value deletes the element
     */
    private DomainType mergeDiffs(DomainType domainType, Map<String, Object> changes) throws JAXBException {
        // Changes are applied to a clone while before values are read from the untouched original,
        // so earlier entries don't affect how later ones are classified.
        DomainType merged = (DomainType) domainType.clone();
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            String query = entry.getKey();
            Object before = Utils.read(domainType, query);
            Object after = entry.getValue();

            // A change at the root query "" whose before and after are both DomainType replaces
            // everything: a clone of the new domain is returned at once, and all other entries,
            // applied or not, are discarded.
            if (query.equals("") && before instanceof DomainType && after instanceof DomainType)
                return (DomainType) ((DomainType) after).clone();

            // No before and a non-null after creates; a before with a null after deletes; anything
            // else, including both null, updates. E.g. {"a.b": 5} with no "a.b" in the original
            // creates it.
            if (before == null && after != null) {
                Utils.create(merged, query, after);
            } else if (before != null && after == null) {
                Utils.delete(merged, query);
            } else {
                Utils.update(merged, query, after);
            }
        }
        return merged;
    }

    /**
     * Writes only when this server's host name differs from the DAS host; on the same machine the
     * files are left untouched.
     */
    private void writeXml(ConfigurationType type, JeusBindingInterface configType, long xmlFileLMT) throws Exception {
        String xmlPath;
        File configFile;

        if (!isSameMachineWithDAS()) {
            // The path is the domain config directory joined with the type's relative XML path.
            xmlPath = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator + type.getXMLPath();
            configFile = new File(xmlPath);

            boolean writeXml = false;
            // The file is written for a positive timestamp when it is missing or its local
            // timestamp differs; with a timestamp of 0 (a resynchronization, which has already
            // downloaded the files) nothing is written.
            if (xmlFileLMT > 0 && (!configFile.exists() || configFile.lastModified() != xmlFileLMT)) {
                writeXml = true;
            }

            if (writeXml) {
                logger.log("write the xml : " + type.getXMLPath());
                // Domain roots are marshalled to the fixed config location of domain.xml, while
                // account and policy roots are written to xmlPath.
                switch (type.getRootType()) {
                    case domain:
                        JEUSDomainDescriptorFile domainDescriptorFile = new JEUSDomainDescriptorFile(new ConfigFile("config://domain.xml"));
                        domainDescriptorFile.marshalConfigDescriptor(configType);
                        break;
                    case accounts:
                        JEUSSecurityConfigurationUtil.writeAccountsXml(type.getSecurityDomain(),
                                (AccountsType) configType, xmlPath);
                        break;
                    case policies:
                        JEUSSecurityConfigurationUtil.writePoliciesXml(type.getSecurityDomain(),
                                (PoliciesType) configType, xmlPath);
                        break;
                }

                // writing the file changes its timestamp, so restore the given one
                if (xmlFileLMT > 0 && configFile.exists()) {
                    configFile.setLastModified(xmlFileLMT);
                }
            }
        }
    }

    /**
     * Returns the port info of all network listeners when any query contains this server's query
     * followed by ".listeners"; for a null list, or when no query matches, it returns null.
     */
    private String getListenerInfos(List<String> queryList) throws IOException {
        if (queryList == null) {
            return null;
        }

        for (String query : queryList) {
            if (query.contains(QueryFactory.getServer(Server.getInstance().getServerName()) + ".listeners")) {
                return ManagedServerManager.getPortInfoResult(J2EEServer.getInstance().getAllNetworkListenerInfo());
            }
        }
        return null;
    }

    /**
     * Reloads the runtime configuration from the given domain while logged in as the code subject,
     * logging out in every case; it returns false without reloading when there is no current
     * domain, and it throws if the reload fails.
     */
    private boolean loadConfigurations(DomainType modifiedDomainType) {
        DomainContext domainContext = JeusEnvironment.currentDomain();
        if (domainContext != null) {
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                JEUSConfigurationRoot.getInstance().loadConfigurationIfChanged(modifiedDomainType);
                return true;
            } catch (Exception e) {
                logger.log("failed to reload configurations: " + e);
                throw new IllegalStateException("failed to reload configurations", e);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        } else return false;
    }

    /**
     * Reruns the file monitor over the runtime XML files, so startService must have created it
     * first; any exception is logged and reported as false.
     */
    public boolean loadConfigurations() {
        try {
            fileMonitorTask.run();
            return true;
        } catch (Exception e) {
            logger.log("failed to reload xmls." + e);
            return false;
        }
    }

    /**
     * Activates with no timestamps, so no XML is written here, then reruns the file monitor to
     * pick up the files already on disk; the per-type results are discarded.
     */
    public void resynchronizeConfigurations(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                            Map<ConfigurationType, JeusBindingInterface> afterRootTypes) {
        activate(beforeRootTypes, afterRootTypes, null);
        loadConfigurations();
    }

    /**
     * Returns the configuration states of the current running servers.
     */
    public JeusBindingInterface getServerRunningConfig() {
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType();
    }

    /**
     * Compares the local and DAS host names by exact string equality.
     */
    private boolean isSameMachineWithDAS() {
        HostInfo localServerHosInfo = JeusEnvironment.currentServerContext().getLocalServerHostInfo();
        HostInfo dasHostInfo = JeusEnvironment.currentServerContext().getDasHostInfo();
        String localServerHost = localServerHosInfo.getHostname();
        String dasHost = dasHostInfo.getHostname();
        return localServerHost.equals(dasHost);
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean start) {
        startOnBoot = start;
    }
}
