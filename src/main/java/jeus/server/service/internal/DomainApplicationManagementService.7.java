package jeus.server.service.internal;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.WorkItem;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.ApplicationType;

/**
 * Domain-side service that distributes and starts applications on managed servers and tracks each
 * application's DAS status in the applications table.
 */
public class DomainApplicationManagementService extends JEUSService
        implements
        DomainApplicationManagementServiceMBean,
        JeusLifeCycleService,
        FilenameFilter {

    /**
     * Permission to checkPermission role for deploy operations
     */
    private ResourcePermission deployPermission;

    /**
     * Permission to checkPermission role for start application operations
     */
    private ResourcePermission startAppPermission;

    /**
     * <p>
     * This map will be used as application table which has deployed or starting
     * applciations.
     * </p>
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    /**
     * Shared by all instances. Each start task for a target server is scheduled on this pool.
     */
    private static ManagedThreadPool deployThreadPool;

    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    /**
     * validate the application deployment descriptor in a module
     *
     * @param earArchive
     * @param moduleEntry
     * @param earDD
     *
     * @throws IOException
     * @throws JAXBException
     */
    private void validateDDOfModuleInEAR(AbstractArchive earArchive,
                                         String moduleEntry,
                                         ApplicationType earDD) throws IOException, JAXBException {
        if (FileUtils.isArchive(moduleEntry)) {
            AbstractArchive moduleArchive = earArchive.getEmbeddedArchive(moduleEntry);
            // The assert runs only with assertions enabled. The close in finally still guards
            // against a null archive.
            assert moduleArchive != null;

            ModuleType moduleType = getModuleTypeFromApplicationDD(moduleEntry, earDD);
            // The type is read from the archive only when there is no EAR descriptor at all. If a
            // descriptor exists but does not list this entry, the type stays null and nothing is
            // validated.
            if (moduleType == null && earDD == null) {
                moduleType = ModuleTypeResolver.getModuleType(moduleArchive);
            }

            // Descriptors are parsed only to validate them, and the parsed results are discarded.
            // A malformed descriptor surfaces as IOException or JAXBException to the caller.
            try {
                if (moduleType != null) {
                    if (moduleType == ModuleType.EAR) {
                        new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new ApplicationRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.EJB) {
                        new EjbDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new EjbRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.CAR) {
                        new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new AppClientRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.RAR) {
                        new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new ConnectorRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.WAR) {
                        new WebDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new WebRuntimeDDFile(null).getDeploymentDescriptor(moduleArchive);
                    }
                }
            } finally {
                if (moduleArchive != null)
                    try {
                        // A close failure is swallowed so it cannot replace an exception thrown
                        // while parsing.
                        moduleArchive.close();
                    } catch (IOException e) {
                        // ignore
                    }
            }
        } else { // not an archive: validate the descriptor file entry itself
            // For a plain entry, the file name picks the descriptor binding. Names not listed
            // below are read and checked by nothing.
            InputStream in = null;
            try {
                String fileName = FileUtils.getFileNameFromPath(moduleEntry);

                if (fileName.equals("ejb-jar.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new EjbDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-ejb-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new EjbRuntimeDDFile(), null);
                } else if (fileName.equals("web.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new WebDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-web-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new WebRuntimeDDFile(null), null);
                } else if (fileName.equals("application-client.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new AppClientDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-client-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new AppClientRuntimeDDFile(), null);
                } else if (fileName.equals("ra.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new ConnectorDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-connector-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new ConnectorRuntimeDDFile(), null);
                }
            } finally {
                if (in != null)
                    in.close();
            }
        }
    }

    /**
     * Get ModuleType of module from application deployment descriptor
     *
     * @param moduleEntry The specific module entry corresponding to a module
     * @param earDD The ApplicationDeploymentDescriptor instance for the application
     * @return ModuleType corresponding to the module
     */
    private ModuleType getModuleTypeFromApplicationDD(String moduleEntry, ApplicationType earDD) {
        if (moduleEntry == null || earDD == null) {
            return null;
        }

        // The first module whose URI equals the entry decides the type. EAR is never returned from
        // here, so a nested EAR is validated only through the archive-based resolver.
        for (jeus.xml.binding.j2ee.ModuleType moduleType : earDD.getModule()) {
            if (moduleType.getEjb() != null) {
                if (moduleType.getEjb().getValue().equals(moduleEntry)) {
                    return ModuleType.EJB;
                }
            } else if (moduleType.getWeb() != null) {
                // A web module may lack a web URI, so the null check keeps it from being compared.
                if (moduleType.getWeb().getWebUri() != null &&
                        moduleType.getWeb().getWebUri().getValue().equals(moduleEntry)) {
                    return ModuleType.WAR;
                }
            } else if (moduleType.getConnector() != null) {
                if (moduleType.getConnector().getValue().equals(moduleEntry)) {
                    return ModuleType.RAR;
                }
            } else if (moduleType.getJava() != null) {
                if (moduleType.getJava().getValue().equals(moduleEntry)) {
                    return ModuleType.CAR;
                }
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult startApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // A failed pre-start result is still passed on. It is filtered out in
        // startListApplicationInternal and returned unchanged.
        DeploymentResult startResult = preStartApplication(applicationId);
        Map<String, DeploymentResult> startResultMap = startApplicationInternal(deploymentDescription, startResult);
        // The result map is keyed by the description's id, not by applicationId, so the lookup
        // must use the same key.
        return startResultMap.get(deploymentDescription.getApplicationId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> deploymentOptions, boolean concurrently) {
        // Both tables are keyed by application id. A repeated id replaces the earlier description
        // and result.
        Map<String, ApplicationDeploymentDescription> tobeStartedDDtable = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> startResultTable = new ConcurrentHashMap<String, DeploymentResult>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentOptions) {
            String appId = deploymentDescription.getApplicationId();

            DeploymentResult startResult = preStartApplication(appId);
            tobeStartedDDtable.put(appId, deploymentDescription);
            startResultTable.put(appId, startResult);
        }

        startListApplicationInternal(tobeStartedDDtable, startResultTable, concurrently);
        return startResultTable;
    }

    /**
     * Checks the start permission, then moves the application to STARTING and resolves its target
     * servers. Every failure after the status change puts the previous status back before
     * returning a failed result. A failure for an unknown id returns without touching any status.
     */
    private DeploymentResult preStartApplication(String applicationId) {
        SecurityCommonService.checkPermissionWithRuntimeException(startAppPermission);
        DeploymentResult startResult = new DeploymentResult();

        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        if (deploymentInformation == null) {
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._314, applicationId));
        }

        DASApplicationStatus previousState = deploymentInformation.getStatus().get();
        // This is a compare-and-set from the state just read to STARTING. If another caller
        // changes the status between the read and the set, this start fails with _363 and the
        // status is left as that caller set it.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState,
                DASApplicationStatus.STARTING)) {
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._363, applicationId, previousState,
                    DASApplicationStatus.STARTING, "start"));
        }

        // Only DISTRIBUTED, DEPLOYED and RUNNING applications may start. Any other previous state
        // is restored and reported with _316.
        switch (previousState) {
        case DISTRIBUTED:
        case DEPLOYED:
        case RUNNING:
            // resolve target servers
            List<String> targetServers = getTargetServers(deploymentInformation);

            // initialize targetTable.
            startResult.setupTargetTable(targetServers);

            // if any of application-targeted-servers isn't running, set their
            // message and skip them.
            List<String> tobeStartedServers = new ArrayList<String>();
            for (String targetName : targetServers) {
                try {
                    ManagedServerState targetServerState = ManagedServerManager.getServerState(targetName);
                    // A stopped server is skipped only when its state is not a failed one. Servers
                    // in a failed state stay in the list to be started.
                    if (!ManagedServerManager.isRunning(targetName) && !targetServerState.isFailed()) {
                        startResult.setTargetMessage(targetName, JeusMessageBundles.getMessage(
                                JeusMessage_Deploy._305, targetServerState));
                        startResult.setTargetException(targetName, new Throwable(
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._305, targetServerState)));
                    } else {
                        tobeStartedServers.add(targetName);
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }

            // if there are no servers to be started, return failed result.
            if (tobeStartedServers.isEmpty()) {
                // reset dasApplicationStatus
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);
                return startFailed(startResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315,
                        DASApplicationStatus.RUNNING));
            }

            startResult.setPreviousState(previousState);
            // This stores the full target list, not only tobeStartedServers, so the start step
            // receives the servers skipped above as well.
            startResult.setTargetServers(targetServers);
            return startResult;
        default:
            // reset dasApplicationStatus
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._316, applicationId, previousState, "start"));
        }
    }

    private Map<String, DeploymentResult> startApplicationInternal(ApplicationDeploymentDescription tobeStartedDD, DeploymentResult startResult) {
        Map<String, ApplicationDeploymentDescription> tobeStartedDDtable = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> startResultTable = new ConcurrentHashMap<String, DeploymentResult>();

        tobeStartedDDtable.put(tobeStartedDD.getApplicationId(), tobeStartedDD);
        startResultTable.put(tobeStartedDD.getApplicationId(), startResult);

        return startListApplicationInternal(tobeStartedDDtable, startResultTable, false);
    }

    /**
     * Starts the applications whose pre-start succeeded and waits for all target tasks. Each
     * application ends as RUNNING if any target succeeded, or back in its previous state with a
     * failed result. The returned map is the same startResultTable passed in, updated in place.
     */
    private Map<String, DeploymentResult> startListApplicationInternal(Map<String, ApplicationDeploymentDescription> tobeStartedDDtable, Map<String, DeploymentResult> startResultTable, boolean concurrently) {
        // Drop applications that already failed and collect target servers
        List<String> tobeStartedServers = new ArrayList<String>();
        for (Map.Entry<String, DeploymentResult> entry : startResultTable.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            // An application is dropped only when it failed with a non-empty message. startFailed
            // always sets a bundle message, so every preStartApplication failure is dropped here.
            if (!startResult.isSuccessful() && startResult.getMessage() != null && !startResult.getMessage().isEmpty()) {
                tobeStartedDDtable.remove(entry.getKey());
                continue;
            }
            // Each surviving result overwrites this list, so it ends up holding the target list of
            // the last entry visited. The combined start below schedules every application on that
            // one list.
            tobeStartedServers = startResult.getTargetServers();
        }

        // No application should be started
        if (tobeStartedDDtable.isEmpty()) {
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
                // get data
                String appId = entry.getKey();
                DeploymentResult startResult = startResultTable.get(appId);
                DeploymentInformation deploymentInformation = applications.get(appId);

                // reset dasApplicationStatus
                DASApplicationStatus previousState = startResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);

                // Prepare failed result
                startFailed(startResult, JeusMessageBundles.getMessage(
                        JeusMessage_Deploy._341, appId));
            }
            return startResultTable;
        }

        // If every application passed the checks, start them together on the collected target servers.
        if (tobeStartedDDtable.size() == startResultTable.size()) {
            // The latch is sized to the server count, and await returns only when the count
            // reaches zero. With an empty server list it returns at once and no work is scheduled.
            CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
            List<WorkItem> workList = new ArrayList<WorkItem>();
            for (String targetServer : tobeStartedServers) {
                WorkItem work = deployThreadPool.schedule(new DeployToServerTask(targetServer,
                        "start", tobeStartedDDtable, SecurityCommonService.getCurrentSubject(),
                        deploymentLatch, startResultTable, concurrently));
                workList.add(work);
            }
            try {
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);

                for (WorkItem workItem : workList) {
                    workItem.cancel();
                }
            }
        } else { // Otherwise start each application on its own target servers
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
                // get data
                String appId = entry.getKey();
                ApplicationDeploymentDescription tobeStartedDD = entry.getValue();
                DeploymentResult startResult = startResultTable.get(appId);
                tobeStartedServers = startResult.getTargetServers();

                // concurrent deployment.
                CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
                List<WorkItem> workList = new ArrayList<WorkItem>();
                for (String targetServer : tobeStartedServers) {
                    WorkItem work = deployThreadPool.schedule(new DeployToServerTask(targetServer, "start",
                            tobeStartedDD, SecurityCommonService.getCurrentSubject(), deploymentLatch, startResult));
                    workList.add(work);
                }
                try {
                    deploymentLatch.await();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);

                    for (WorkItem workItem : workList) {
                        workItem.cancel();
                    }
                }
            }
        }

        // After deploying, arrange DeploymentInormation and DeploymentResult.
        for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
            // get data
            String appId = entry.getKey();
            DeploymentResult startResult = startResultTable.get(appId);
            DeploymentInformation deploymentInformation = applications.get(appId);

            if (startResult.anyTargetSuccessful()) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (Map.Entry<String, Throwable> errorEntry : startResult.getTargetExceptionTable().entrySet()) {
                    String targetServer = errorEntry.getKey();
                    // An entry holding NullThrowable is read as a target that started without
                    // error. Only those targets are recorded as RUNNING.
                    if (errorEntry.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                    }
                }

                deploymentInformation.setOnlyDistribute(false);

                // STARTING moves to RUNNING once at least one target succeeded, even if other
                // targets failed.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING,
                        DASApplicationStatus.RUNNING);

                startSucceeded(startResult);
            } else {
                // reset dasApplicationStatus
                DASApplicationStatus previousState = startResult.getPreviousState();
                // If no target succeeded, the status goes back to the state saved before the
                // start, so the application does not stay in STARTING.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);

                startFailed(startResult, JeusMessageBundles.getMessage(
                        JeusMessage_Deploy._341, appId));
            }
        }

        return startResultTable;
    }

    /**
     * Set DeploymentResult as failed status
     *
     * @param deploymentResult
     * @param message
     * @return set and returned deploymentResult
     */
    private DeploymentResult startFailed(DeploymentResult deploymentResult, String message) {
        // Both helpers change the passed result in place and return the same object.
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    /**
     * Set DeploymentResult as success status
     *
     * @param deploymentResult
     * @return set and returned deploymentResult
     */
    private DeploymentResult startSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        return deploymentResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD) {
        return deploy(applicationId, tobeDeployedDD, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD, boolean upgrade) {
        // The deploy permission is checked before distribute, so a denied caller changes nothing.
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);
        DeploymentResult result = distribute(applicationId, tobeDeployedDD, upgrade);

        if (!result.isSuccessful()) {
            return result;
        }

        // A null id falls back to the description's id, the key startApplication uses for its
        // result.
        if (applicationId == null) {
            applicationId = tobeDeployedDD.getApplicationId();
        }

        DeploymentResult startResult = startApplication(applicationId, tobeDeployedDD);
        // Distribute messages are copied onto the start result and replace any start message for
        // the same target.
        for (String target : result.getTargetMessageTable().keySet()) {
            startResult.setTargetMessage(target, result.getTargetMessageTable().get(target));
        }

        return startResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently) {
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);
        Map<String, DeploymentResult> deploymentResultTable = distribute(deploymentOptions, upgrade, concurrently);

        List<ApplicationDeploymentDescription> tobeStartedDD = new ArrayList<ApplicationDeploymentDescription>();

        for (Map.Entry<String, DeploymentResult> entry : deploymentResultTable.entrySet()) {
            String appName = entry.getKey();
            DeploymentResult deploymentResult = entry.getValue();
            if (deploymentResult.isSuccessful()) {
                // Only the id is carried into the start request. Applications that failed to
                // distribute are not started and keep their distribute result.
                ApplicationDeploymentDescription appDD = new ApplicationDeploymentDescription();
                appDD.setApplicationId(appName);
                tobeStartedDD.add(appDD);
            }
        }

        // no application was distributed successfully
        if (tobeStartedDD.isEmpty()) {
            // When nothing was distributed, each non-empty target message is wrapped with _437.
            // Replacing the value of an existing key is not a structural change, so iterating the
            // same map stays valid.
            for (Map.Entry<String, DeploymentResult> entry : deploymentResultTable.entrySet()) {
                DeploymentResult distResult = entry.getValue();
                Map<String, String> distMsgTable = distResult.getTargetMessageTable();
                for (Map.Entry<String, String> msgEntry : distMsgTable.entrySet()) {
                    String distMsg = msgEntry.getValue();
                    if (distMsg != null && !distMsg.isEmpty()) {
                        distMsgTable.put(msgEntry.getKey(),
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._437, distMsg));
                    }
                }
            }
            return deploymentResultTable;
        }

        // start the successfully distributed applications
        Map<String, DeploymentResult> startResultTable = startApplication(tobeStartedDD, concurrently);

        // merge distribute & start deployment result.
        for (Map.Entry<String, DeploymentResult> entry : startResultTable.entrySet()) {
            // get data
            String appId = entry.getKey();
            DeploymentResult startResult = entry.getValue();
            DeploymentResult distributeResult = deploymentResultTable.get(appId);

            Map<String, Throwable> distributeTargetExTable = distributeResult.getTargetExceptionTable();
            Map<String, String> distributeTargetMsgTable = distributeResult.getTargetMessageTable();
            Map<String, Throwable> startTargetExTable = startResult.getTargetExceptionTable();
            Map<String, String> startTargetMsgTable = startResult.getTargetMessageTable();

            DeploymentInformation deploymentInformation = applications.get(appId);
            deploymentInformation.setOnlyDistribute(false);

            // updateDuplicatedErrorTable
            for (Map.Entry<String, Throwable> exEntry : startTargetExTable.entrySet()) {
                String target = exEntry.getKey();
                Throwable startEx = exEntry.getValue();
                Throwable distributeEx = distributeTargetExTable.get(target);
                // A start exception replaces a distribute entry only when that entry is a
                // NullThrowable. A real distribute error for the target is kept.
                if (distributeEx instanceof DeploymentResult.NullThrowable) {
                    distributeTargetExTable.put(target, startEx);
                }
            }

            // updateDuplicatedErrorMessageTable
            for (Map.Entry<String, String> msgEntry : startTargetMsgTable.entrySet()) {
                String target = msgEntry.getKey();
                String startMsg = msgEntry.getValue();
                String distMsg = distributeTargetMsgTable.get(target);
                // An empty start message leaves the distribute message as is. When both exist, the
                // target gets the _437-wrapped distribute message and the _438-wrapped start
                // message on two lines.
                if (startMsg != null && !startMsg.isEmpty()) {
                    if (distMsg != null && !distMsg.isEmpty()) {
                        distributeTargetMsgTable.put(target,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._437, distMsg) + "\n"
                                        + JeusMessageBundles.getMessage(JeusMessage_Deploy._438, startMsg));
                    } else {
                        distributeTargetMsgTable.put(target,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._438, startMsg));
                    }
                }
            }
        }

        // The distribute table is returned with start exceptions and messages merged in. Each
        // entry's success flag is still the one from distribute.
        return deploymentResultTable;
    }
}
