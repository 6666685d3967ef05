/*
 * Handles add, remove and modify events on the cluster target list of one deployed application.
 * Each event finds or creates the list-level node for this handler's query under the root change,
 * then attaches a node for the single target. Add and remove change the application's
 * targetCluster list in the observable's root object at once and are recorded as activated. Remove
 * also undeploys the application from that cluster and prunes entries left empty. Modify changes
 * nothing and is only recorded as pending.
 */
package jeus.server.config;

import static jeus.util.message.JeusMessage_Configuration.*;

import java.util.List;

import jeus.server.config.observer.ListModifyHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

public class ApplicationClusterTargetTypeModifyHandler implements ListModifyHandler<ApplicationTargetType> {

    private String applicationId;

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public ApplicationClusterTargetTypeModifyHandler(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getTargetsOfDeployedApplication(applicationId, true);
    }

    @Override
    public String getId() {
        // Names the property that identifies entries in this list.
        return "name";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(Observable observable, String id, ApplicationTargetType target) {
        if (logger.isLoggable(_403_LEVEL)) {
            logger.log(_403_LEVEL, _403, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        // Reuses the list-level node if an earlier event in the same change already created it, so
        // several targets share one parent node.
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // Live targetCluster list of this application in the root object. Appending to it updates
        // the resulting configuration directly.
        List<ApplicationTargetType> resultJaxb =
            (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                    QueryFactory.getDeployedApplication(applicationId) + "." + "targetCluster");
        resultJaxb.add(target);

        // The factory returns a node that is already activated. Old is null and both the new and
        // resulting values are the added target.
        ConfigurationChange clusterTargetChange =
            ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getClusterTargetOfDeployedApplication(applicationId, id));
        clusterTargetChange.setAddAction();
        clusterTargetListChange.addChildChange(clusterTargetChange);
        clusterTargetChange.setValues(null, target, target);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void remove(Observable observable, String id, ApplicationTargetType target) {
        if (logger.isLoggable(_404_LEVEL)) {
            logger.log(_404_LEVEL, _404, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // The container of all deployed applications is read before any edits so that it can be
        // pruned afterwards.
        DeployedApplicationsType deployedApplicationsType =
            (DeployedApplicationsType) Utils.read(observable.getRootObject(), "deployedApplications");

        List<ApplicationTargetType> resultJaxb =
            (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                    QueryFactory.getDeployedApplication(applicationId) + "." + "targetCluster");
        // List.remove matches the target by its equals method; if no element matches, the list is
        // unchanged.
        resultJaxb.remove(target);

        List<ApplicationTargetType> targetServers =
            (List<ApplicationTargetType>) Utils.read(observable.getRootObject(),
                    QueryFactory.getDeployedApplication(applicationId) + "." + "targetServer");

        // Undeploys the application from the named cluster through the domain service. This runs
        // whether or not the list removal matched an element.
        DomainApplicationManagementService.getInstance().removeApplication(applicationId, target.getName(), true);

        // When neither a cluster target nor a server target remains, the application entry is
        // dropped from the root object and the observable is told its query was removed. Example:
        // an application with one cluster target and no server targets disappears entirely.
        if (resultJaxb.isEmpty() && targetServers.isEmpty()) {
            DeployedApplicationType deployedApplicationType =
                (DeployedApplicationType) Utils.read(observable.getRootObject(), QueryFactory.getDeployedApplication(applicationId));

            deployedApplicationsType.getDeployedApplication().remove(deployedApplicationType);
            observable.remove(QueryFactory.getDeployedApplication(applicationId));
        }

        // When the last application is gone, the deployedApplications element is cleared on the
        // domain root, which is read with the "" query.
        if (deployedApplicationsType.getDeployedApplication().isEmpty()) {
            DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
            domainType.setDeployedApplications(null);
        }

        ConfigurationChange clusterTargetChange =
            ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getClusterTargetOfDeployedApplication(applicationId, id));
        clusterTargetListChange.addChildChange(clusterTargetChange);

        clusterTargetChange.setRemoveAction();
        // Uses the same values as an add, null old and the target as new and resulting; only the
        // remove action flag tells them apart.
        clusterTargetChange.setValues(null, target, target);
    }

    @Override
    public void modify(Observable observable, String id, ApplicationTargetType oldValue, ApplicationTargetType newValue) {
        if (logger.isLoggable(_405_LEVEL)) {
            logger.log(_405_LEVEL, _405, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // Built with the plain constructor rather than the activated factory, so its state is set
        // explicitly below.
        ConfigurationChange clusterTargetChange =
            new ConfigurationChange(QueryFactory.getClusterTargetOfDeployedApplication(applicationId, id));
        clusterTargetListChange.addChildChange(clusterTargetChange);

        // Modifying a cluster target is not applied dynamically, so the change stays pending.
        if (logger.isLoggable(_400_LEVEL)) {
            logger.log(_400_LEVEL, _400, getQuery(), "This is not a dynamic configuration.");
        }
        clusterTargetChange.setPending();
        // The resulting value stays oldValue because nothing was applied.
        clusterTargetChange.setValues(oldValue, newValue, oldValue);
    }
}
