/*
 * Reacts to a change of the whole domain descriptor by diffing old and new values over the
 * domain's sub-queries and handling each changed one in turn. Application repositories go to a
 * dedicated handler. The web admin and JSON command flags switch admin web contexts through the
 * web container service MBean. The resynchronize flag and the domain backup settings are written
 * into the live descriptor, and backup settings into the backup service too. Clustering framework
 * changes and any other setting are only recorded as pending, and each handled sub-query gets its
 * own child ConfigurationChange under the domain's change.
 */
package jeus.server.config;

import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.Server;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.admin.WebContainerServiceMBean;
import jeus.server.service.internal.DomainBackupService;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainBackupType;
import jeus.xml.binding.jeusDD.DomainType;

public class DomainTypeObserver extends AbstractModifyObserver implements Observer<DomainType> {

    /**
     * Falls back to "/webadmin" when the server property is unset.
     */
    private static final String WEBADMIN_CONTEXT_PATH = JeusServerProperties.WEBADMIN_CONTEXT_PATH != null ? JeusServerProperties.WEBADMIN_CONTEXT_PATH : "/webadmin";

    private static final String JSON_COMMAND_CONTEXT_PATH = "/jsonCommand";

    /**
     * The inherited query is the empty root path, and queries holds the sub-paths that update
     * diffs.
     */
    public DomainTypeObserver() {
        query = "";
        queries = QueryFactory.DOMAIN_SUBS;
    }

    @Override
    public String getQuery() {
        return "";
    }

    @Override
    public void update(Observable observable, DomainType oldValue, DomainType newValue) {
        // The map holds a Modify only for sub-queries whose value changed; unchanged ones are
        // absent and skipped in the loop below.
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
        // resultJaxb is the live domain in the observable, not newValue; values applied at runtime
        // are written into it.
        DomainType resultJaxb = (DomainType) Utils.read(observable.getRootObject(), getQuery());

        ConfigurationChange rootChange = observable.getChange();
        // This uses the inherited query field; inside the loop below, the loop variable named
        // query shadows it.
        ConfigurationChange domainChange = rootChange.getChildChange(query);
        if (domainChange == null) {
            domainChange = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        }

        for (String query : getQueries()) {
            Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), modify);
                }
                ConfigurationChange childChange = getObserverChildConfigurationChange(domainChange, query);
                if (query.equals("description")) {
                    // A description change is only marked activated; no value is copied into
                    // resultJaxb here.
                    childChange.setActivated();
                } else if (query.equals("applicationRepositories")) {
                    ApplicationRepositoryModifyHandler appRepositoryObserver = new ApplicationRepositoryModifyHandler(childChange);
                    // When one side has no repositories element, null is passed for that side, so
                    // the handler sees every entry as added or every entry as removed.
                    if (oldValue.getApplicationRepositories() == null) {
                        appRepositoryObserver.update(observable, null, newValue.getApplicationRepositories().getApplicationRepository());
                    } else if (newValue.getApplicationRepositories() == null) {
                        appRepositoryObserver.update(observable, oldValue.getApplicationRepositories().getApplicationRepository(), null);
                    } else {
                        appRepositoryObserver.update(observable, oldValue.getApplicationRepositories().getApplicationRepository(),
                                newValue.getApplicationRepositories().getApplicationRepository());
                    }
                    childChange.setActivated();
                } else if (query.equals("enableWebadmin")) {
                    Boolean enableWebadmin = newValue.getEnableWebadmin();
                    // A missing flag takes the schema default from XmlUtils rather than being
                    // treated as false, because it is unboxed below.
                    if (enableWebadmin == null) {
                        enableWebadmin = XmlUtils.getDefaultValue(newValue.getClass(), "enableWebadmin", Boolean.class);
                    }
                    try {
                        MBeanServerConnection localMBeanServer = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                        ObjectName objectName = null;
                        try {
                            // A lookup failure is swallowed and leaves objectName null, so the
                            // proxy is then built with a null name.
                            objectName = queryWebContainerService(localMBeanServer);
                        } catch (JeusManagementException ignored) {
                        }
                        WebContainerServiceMBean webContainerServiceMBean = MBeanServerInvocationHandler.newProxyInstance(localMBeanServer, objectName, WebContainerServiceMBean.class, false);
                        // When the web engine is off, the skip is only logged, and the flag
                        // handling after this block still runs.
                        if (Server.getInstance().isUseWebEngine()) {
                            if (enableWebadmin) {
                                webContainerServiceMBean.enableAdminPurposeWebContext(WEBADMIN_CONTEXT_PATH);
                                Server.getInstance().startupWebAdmin();
                            } else {
                                webContainerServiceMBean.disableAdminPurposeWebContext(WEBADMIN_CONTEXT_PATH);
                            }
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._60_LEVEL)) {
                                logger.log(JeusMessage_Configuration._60_LEVEL, JeusMessage_Configuration._60, query, enableWebadmin, "Current server is not allowed to use web engine. So [{0}={1}] is only reflected on XML file.");
                            }
                        }
                        // Enabling is written to the live descriptor and activated. Disabling
                        // leaves resultJaxb unchanged and marks the change pending, though
                        // disableAdminPurposeWebContext has already been called when the web
                        // engine is in use.
                        if (enableWebadmin) {
                            resultJaxb.setEnableWebadmin(enableWebadmin);
                            childChange.setActivated();
                        } else {
                            childChange.setPending();
                        }
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "Shutting down WebAdmin failed because it is running.", e);
                        }
                        childChange.setPending();
                    }
                } else if (query.equals("enableJsonCommand")) {
                    Boolean enableJsonCommand = newValue.getEnableJsonCommand();
                    if (enableJsonCommand == null) {
                        enableJsonCommand = XmlUtils.getDefaultValue(newValue.getClass(), "enableJsonCommand", Boolean.class);
                    }
                    try {
                        MBeanServerConnection localMBeanServer = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                        ObjectName objectName = null;
                        try {
                            objectName = queryWebContainerService(localMBeanServer);
                        } catch (JeusManagementException ignored) {
                        }
                        WebContainerServiceMBean webContainerServiceMBean = MBeanServerInvocationHandler.newProxyInstance(localMBeanServer, objectName, WebContainerServiceMBean.class, false);
                        if (Server.getInstance().isUseWebEngine()) {
                            if (enableJsonCommand) {
                                webContainerServiceMBean.enableAdminPurposeWebContext(JSON_COMMAND_CONTEXT_PATH);
                                Server.getInstance().startupJsonCommand();
                            } else {
                                webContainerServiceMBean.disableAdminPurposeWebContext(JSON_COMMAND_CONTEXT_PATH);
                            }
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._60_LEVEL)) {
                                logger.log(JeusMessage_Configuration._60_LEVEL, JeusMessage_Configuration._60, query, enableJsonCommand, "Current server is not allowed to use web engine. So [{0}={1}] is only reflected on XML file.");
                            }
                        }
                        // Unlike the web admin flag, this value is written and activated whether
                        // it is true or false.
                        resultJaxb.setEnableJsonCommand(enableJsonCommand);
                        childChange.setActivated();
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "Shutting down WebAdmin failed because it is running.", e);
                        }
                        childChange.setPending();
                    }
                } else if (query.equals("systemClusteringFramework")) {
                    // Clustering framework sub-fields are diffed and each changed one is recorded
                    // as pending, never applied.
                    processSystemClusteringFramework(observable, resultJaxb, modify, childChange);
                } else if (query.equals("enableToResynchronizeApplications")) {
                    Boolean enableToResynchronizeApplications = newValue.getEnableToResynchronizeApplications();
                    if (enableToResynchronizeApplications == null) {
                        enableToResynchronizeApplications = XmlUtils.getDefaultValue(newValue.getClass(), "enableToResynchronizeApplications", Boolean.class);
                    }
                    // The resynchronize flag is applied directly to the live descriptor, with the
                    // schema default standing in for null.
                    resultJaxb.setEnableToResynchronizeApplications(enableToResynchronizeApplications);
                    childChange.setActivated();
                } else if (query.equals("domainBackup")) {
                    processDomainBackup(observable, resultJaxb, modify, childChange);
                } else {
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
                    }
                    // The result value is read back from the live descriptor, so the pending
                    // change reports what is actually in effect next to the requested old and new
                    // values.
                    Object resultValue = Utils.read(observable.getRootObject(), query);
                    childChange.setPending(modify.getOldValue(), modify.getNewValue(), resultValue);
                }
            }
        }
    }

    /**
     * Diffs the old and new backup elements over DOMAIN_BACKUP_SUBS. Each changed field among
     * backupOnBoot, backupDir and nodeName is pushed both to DomainBackupService and to the live
     * backup element, then activated; any other changed field is left pending.
     */
    private void processDomainBackup(Observable observable, DomainType resultJaxb, Modify parentModify,
                                     ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(),
                QueryFactory.DOMAIN_BACKUP_SUBS);
        for (String subQuery : QueryFactory.DOMAIN_BACKUP_SUBS) {
            Modify sub = subChanges.get(subQuery);
            if (sub != null) {
                ConfigurationChange subChange = getObserverChildConfigurationChange(childChange,
                        sub.getQuery());

                DomainBackupService domainBackupService = DomainBackupService.getInstance();
                DomainBackupType domainBackupType = (DomainBackupType) Utils.read(observable.getRootObject(),
                        QueryFactory.getDomainBackup());

                // When the live domain has no backup element, one is created and attached so the
                // field below has somewhere to go.
                if (domainBackupType == null) {
                    domainBackupType = objectFactory.createDomainBackupType();
                    resultJaxb.setDomainBackup(domainBackupType);
                }

                if (subQuery.equals("backupOnBoot")) {
                    // The new value is cast straight to the field's type, and a null new value is
                    // passed on as is to both the service and the element.
                    Boolean backupOnBoot = (Boolean) sub.getNewValue();
                    domainBackupService.setBackupOnBoot(backupOnBoot);
                    domainBackupType.setBackupOnBoot(backupOnBoot);
                    subChange.setActivated();
                } else if (subQuery.equals("backupDir")) {
                    String backupDir = (String) sub.getNewValue();
                    domainBackupService.setBackupDir(backupDir);
                    domainBackupType.setBackupDir(backupDir);
                    subChange.setActivated();
                } else if (subQuery.equals("nodeName")) {
                    String backupNode = (String) sub.getNewValue();
                    domainBackupService.setBackupNode(backupNode);
                    domainBackupType.setNodeName(backupNode);
                    subChange.setActivated();
                } else {
                    subChange.setPending();
                }
            }
        }
    }

    private void processSystemClusteringFramework(Observable observable, DomainType resultJaxb, Modify parentModify,
                                                  ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(),
                QueryFactory.SYSTEM_CLUSTERING_FRAMEWORK_SUBS);
        for (String subQuery : QueryFactory.SYSTEM_CLUSTERING_FRAMEWORK_SUBS) {
            Modify sub = subChanges.get(subQuery);
            if (sub != null) {
                ConfigurationChange subChange = getObserverChildConfigurationChange(childChange,
                        sub.getQuery());
                // Each changed sub-field is recorded as pending, with the new value also given as
                // the result.
                subChange.setPending(sub.getOldValue(), sub.getNewValue(), sub.getNewValue());
            }
        }
    }

    /**
     * Finds the web container service MBean by its j2eeType and jeusType key properties, and
     * throws JeusManagementException when the query fails.
     */
    private ObjectName queryWebContainerService(MBeanServerConnection connection) throws JeusManagementException {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("j2eeType", "JeusService");
        table.put("jeusType", "WebContainerService");
        return JMXUtility.queryObjectNameWithTable(connection, table);
    }
}
