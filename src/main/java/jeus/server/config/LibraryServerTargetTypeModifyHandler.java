/*
 * Keeps the server-target list of one deployed library version in the live domain descriptor in
 * step with configuration edits, and records each edit under the observable's root change. Add,
 * remove and modify each share one list-level change keyed by the server-target query and attach a
 * per-target change to it. Adding appends to the live list. Removing updates the deployment
 * information and prunes the version, the library and the deployed-libraries element when they are
 * left without targets, checking the cluster-target list as well. Modifying is only recorded as
 * pending.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.observer.ListModifyHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LibraryTargetType;
import jeus.xml.binding.jeusDD.LibraryVersionType;

public class LibraryServerTargetTypeModifyHandler implements ListModifyHandler<LibraryTargetType> {
    /**
     * Library id and version naming the deployed library version whose server targets this handler
     * manages; every query below is built from them.
     */
    private String libraryId;
    private String version;

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public LibraryServerTargetTypeModifyHandler(String libraryId, String version) {
        this.libraryId = libraryId;
        this.version = version;
    }

    @Override
    public String getQuery() {
        // The false flag picks the server-target list of this library version; the cluster handler
        // uses true.
        return QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, false);
    }

    @Override
    public String getId() {
        // Targets in the list are matched by their name property, so the id parameter of each
        // operation is a server name.
        return "name";
    }

    @Override
    public void add(Observable observable, String id, LibraryTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        // A list-level change already created for this query in the same update is reused, keeping
        // all server-target edits under one parent.
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // The new target is appended in place to the server-target list Utils.read returns; there
        // is no separate write-back step.
        List<LibraryTargetType> resultJaxb = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, false));
        resultJaxb.add(target);

        // A per-target change keyed by the server's name is attached under the shared list change.
        ConfigurationChange serverTargetChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getServerTargetOfDeployedLibrary(libraryId, version, id));
        serverTargetListChange.addChildChange(serverTargetChange);
        serverTargetChange.setAddAction();
        // Null old value, the target as new value, and the target as current value, since it is
        // already in the live list.
        serverTargetChange.setValues(null, target, target);
    }

    @Override
    public void remove(Observable observable, String id, LibraryTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // Read before any pruning so its emptiness can be tested at the end.
        DeployedLibrariesType deployedLibrariesType = (DeployedLibrariesType) Utils.read(observable.getRootObject(), "deployedLibraries");
        List<LibraryTargetType> targetClusters = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, true));
        // The cluster list is only read. A version still targeted by any cluster is therefore kept
        // even after its last server target is removed.
        List<LibraryTargetType> targetServers = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, false));
        targetServers.remove(target);
        // The false flag marks the removed name as a server target in the deployment information.
        DomainApplicationManagementService.getInstance().removeTargetFromDeploymentInformation(libraryId, version, target.getName(), false);

        // Only when both lists are empty is the version removed. For example, the last server s1
        // of version 2.0 with no clusters drops 2.0; the library itself goes only if 2.0 was its
        // sole version.
        if (targetClusters.isEmpty() && targetServers.isEmpty()) {
            DeployedLibraryType deployedLibraryType = (DeployedLibraryType)Utils.read(observable.getRootObject(), QueryFactory.getDeployedLibrary(libraryId));
            LibraryVersionType libraryVersionType = (LibraryVersionType)Utils.read(observable.getRootObject(), QueryFactory.getDeployedLibrary(libraryId, version));

            deployedLibraryType.getLibraryVersions().remove(libraryVersionType);
            // Removing from the binding list and from the observable together keeps the descriptor
            // and the registered queries consistent; the narrower version query is removed when
            // other versions remain.
            if (deployedLibraryType.getLibraryVersions().isEmpty()) {
                deployedLibrariesType.getDeployedLibrary().remove(deployedLibraryType);
                observable.remove(QueryFactory.getDeployedLibrary(libraryId));
            } else {
                observable.remove(QueryFactory.getDeployedLibrary(libraryId, version));
            }
        }

        // With no deployed library left at all, the container element is cleared from the domain
        // root read by the empty query.
        if (deployedLibrariesType.getDeployedLibrary().isEmpty()) {
            DomainType domainType = (DomainType)Utils.read(observable.getRootObject(), "");
            domainType.setDeployedLibraries(null);
        }

        // Recorded after the descriptor edits: the removed target is the old value, and the new
        // and current values are null.
        ConfigurationChange serverTargetChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getServerTargetOfDeployedLibrary(libraryId, version, id));
        serverTargetListChange.addChildChange(serverTargetChange);
        serverTargetChange.setRemoveAction();
        serverTargetChange.setValues(target, null, null);
    }

    @Override
    public void modify(Observable observable, String id, LibraryTargetType oldValue, LibraryTargetType newValue) {
        if (logger.isLoggable(JeusMessage_Configuration._405_LEVEL)) {
            logger.log(JeusMessage_Configuration._405_LEVEL, JeusMessage_Configuration._405, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverTargetListChange = rootChange.getChildChange(getQuery());
        if (serverTargetListChange == null) {
            serverTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverTargetListChange);
        }

        // Edits to an existing server target are not applied; the change is created plainly,
        // logged as not dynamic, and marked pending with the old value kept as current.
        ConfigurationChange serverTargetChange = new ConfigurationChange(QueryFactory.getServerTargetOfDeployedLibrary(libraryId, version, id));
        serverTargetListChange.addChildChange(serverTargetChange);

        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "This is not a dynamic configuration.");
        }
        serverTargetChange.setPending();
        serverTargetChange.setValues(oldValue, newValue, oldValue);
    }
}
