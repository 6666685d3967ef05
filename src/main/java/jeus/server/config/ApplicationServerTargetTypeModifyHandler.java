/*
 * Keeps the runtime list of servers that one deployed application targets in step with
 * configuration edits, and records each edit in a ConfigurationChange tree. Each of add, remove
 * and modify first finds or creates a list-level change keyed by getQuery() under the observable's
 * root change, then attaches a per-target change beneath it. add and remove edit the target list
 * read from the runtime domain and mark their change activated; remove also asks
 * DomainApplicationManagementService to drop the application from the named server and prunes
 * containers left empty. modify touches no runtime data and only records a pending change.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.observer.ListModifyHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

public class ApplicationServerTargetTypeModifyHandler implements ListModifyHandler<ApplicationTargetType> {

    /**
     * Fixed per instance; every query this handler builds, for the list change and for each target
     * change, is derived from it.
     */
    private String applicationId;

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public ApplicationServerTargetTypeModifyHandler(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getQuery() {
        return QueryFactory.getTargetsOfDeployedApplication(applicationId, false);
    }

    public String getId() {
        return "name";
    }

    public void add(Observable observable, String id, ApplicationTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403,
                    getClass().getSimpleName(), id);
        }

        // The list-level change is created and attached only if absent, so several edits in one
        // pass share a single parent change.
        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // The path is the deployed application's query plus ".targetServer", and the result is
        // cast to the target list.
        List<ApplicationTargetType> resultJaxb =
                (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                        QueryFactory.getDeployedApplication(applicationId) + "." + "targetServer");

        resultJaxb.add(target);
        // The per-target change is keyed by both the application id and the target id.
        ConfigurationChange serverTargetChange =
                ConfigurationChange.getActivatedConfigurationChange(QueryFactory
                        .getServerTargetOfDeployedApplication(applicationId, id));
        serverTargetListChange.addChildChange(serverTargetChange);
        serverTargetChange.setAddAction();
        // Old value is null and the new and third values are both target, because the add is
        // applied at once; modify instead passes oldValue as the third value together with
        // setPending.
        serverTargetChange.setValues(null, target, target);
    }

    public void remove(Observable observable, String id, ApplicationTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404,
                    getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // The container is read before anything is removed so that its emptiness can be checked
        // after this application's entry may have been dropped.
        DeployedApplicationsType deployedApplicationsType =
                (DeployedApplicationsType) Utils.read(observable.getRootObject(), "deployedApplications");

        List<ApplicationTargetType> resultJaxb =
                (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                        QueryFactory.getDeployedApplication(applicationId) + "." + "targetServer");

        // List.remove matches by equals; if no element matches, the list is unchanged and the
        // remaining steps still run.
        resultJaxb.remove(target);

        // Cluster targets are read so that the application entry is dropped only when it has
        // neither server nor cluster targets left.
        List<ApplicationTargetType> targetClusters =
                (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                        QueryFactory.getDeployedApplication(applicationId) + "." + "targetCluster");

        // Application 배치 정보의 Server List에 현재 Server에 대한 정보가 있던 없던,
        // Application 제거를 시도한다.
        DomainApplicationManagementService.getInstance().removeApplication(applicationId, target.getName(), false);

        // Example: an application with one server target and no cluster target loses that server,
        // so both lists are empty and its DeployedApplicationType is removed from the container
        // and from the observable by its query.
        if (resultJaxb.isEmpty() && targetClusters.isEmpty()) {
            DeployedApplicationType deployedApplicationType =
                    (DeployedApplicationType) Utils.read(observable.getRootObject(), QueryFactory
                            .getDeployedApplication(applicationId));
            deployedApplicationsType.getDeployedApplication().remove(deployedApplicationType);
            observable.remove(QueryFactory.getDeployedApplication(applicationId));
        }

        // If that was the last application, the domain's deployedApplications element is cleared;
        // the empty path passed to Utils.read is cast to the root DomainType.
        if (deployedApplicationsType.getDeployedApplication().isEmpty()) {
            DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
            domainType.setDeployedApplications(null);
        }

        ConfigurationChange serverTargetChange =
                ConfigurationChange.getActivatedConfigurationChange(QueryFactory
                        .getServerTargetOfDeployedApplication(applicationId, id));
        serverTargetListChange.addChildChange(serverTargetChange);
        serverTargetChange.setRemoveAction();
        // The old value is target and the new and third values are null, recording an applied
        // removal.
        serverTargetChange.setValues(target, null, null);
    }

    public void modify(Observable observable, String id, ApplicationTargetType oldValue,
            ApplicationTargetType newValue) {
        if (logger.isLoggable(JeusMessage_Configuration._405_LEVEL)) {
            logger.log(JeusMessage_Configuration._405_LEVEL, JeusMessage_Configuration._405,
                    getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // A plain constructor is used here, unlike the activated change that add and remove
        // obtain, and setPending follows below.
        ConfigurationChange serverTargetChange =
                new ConfigurationChange(QueryFactory.getServerTargetOfDeployedApplication(
                        applicationId, id));
        serverTargetListChange.addChildChange(serverTargetChange);
        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(),
                    "This is not a dynamic configuration.");
        }

        serverTargetChange.setPending();
        // oldValue stays the third value, so the recorded change keeps the old target in force.
        serverTargetChange.setValues(oldValue, newValue, oldValue);
    }

}
