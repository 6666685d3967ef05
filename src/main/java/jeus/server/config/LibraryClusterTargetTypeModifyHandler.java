/*
 * Keeps the cluster-target list of one deployed library version in the live domain descriptor in
 * step with configuration edits, and records each edit as a child of the observable's root change.
 * Each of add, remove and modify first finds or creates a list-level change keyed by the
 * cluster-target query, then attaches one per-target change under it. An addition appends the
 * target to the live list. A removal also drops the target from the deployment information, then
 * prunes the library version, the library and finally the whole deployed-libraries element once
 * nothing refers to them. A modification is not applied and is only recorded as pending.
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

public class LibraryClusterTargetTypeModifyHandler implements ListModifyHandler<LibraryTargetType> {
    /**
     * Library id and version that select the deployed library version whose cluster targets this
     * handler covers; both feed every query it builds.
     */
    private String libraryId;
    private String version;

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public LibraryClusterTargetTypeModifyHandler(String libraryId, String version) {
        this.libraryId = libraryId;
        this.version = version;
    }

    @Override
    public String getQuery() {
        // The true flag selects the cluster-target list; the server-target handler passes false
        // for the same library version.
        return QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, true);
    }

    @Override
    public String getId() {
        // List entries are identified by their name property, so the id handed to add, remove and
        // modify is the target's name.
        return "name";
    }

    @Override
    public void add(Observable observable, String id, LibraryTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, getClass().getSimpleName(), id);
        }

        // Reusing an existing list-level change means several targets touched in one update share
        // a single parent change rather than each creating its own.
        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // The target is appended directly to the list Utils.read returns for this version's
        // cluster targets; nothing is written back afterwards.
        List<LibraryTargetType> resultJaxb = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, true));
        resultJaxb.add(target);

        // Each target gets its own child change, keyed by a query that includes its id, so a
        // cluster named c1 is tracked separately from c2.
        ConfigurationChange clusterTargetChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getClusterTargetOfDeployedLibrary(libraryId, version, id));

        clusterTargetListChange.addChildChange(clusterTargetChange);
        // Values are old, new and current: null before, the target after, and the target as
        // current because it was already added to the list above.
        clusterTargetChange.setAddAction();
        clusterTargetChange.setValues(null, target, target);
    }

    @Override
    public void remove(Observable observable, String id, LibraryTargetType target) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // The container is read up front so that it can be checked for emptiness after the version
        // and library have been pruned.
        DeployedLibrariesType deployedLibrariesType = (DeployedLibrariesType) Utils.read(observable.getRootObject(), "deployedLibraries");
        List<LibraryTargetType> targetClusters = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, true));
        // The target leaves the live cluster list before the emptiness check below. The server
        // list is read but not changed, so the version survives while any server still targets it.
        targetClusters.remove(target);
        List<LibraryTargetType> targetServers = (List) Utils.read(observable.getRootObject(), QueryFactory.getTargetsOfDeployedLibrary(libraryId, version, false));
        // The true flag here again marks the name as a cluster target rather than a server target.
        DomainApplicationManagementService.getInstance().removeTargetFromDeploymentInformation(libraryId, version, target.getName(), true);

        // Example: removing the last cluster c1 of version 1.0 when no server targets it leaves
        // both lists empty, so version 1.0 is dropped. If that was the library's only version, the
        // library entry goes too; otherwise only the version's query is removed from the
        // observable.
        if (targetClusters.isEmpty() && targetServers.isEmpty()) {
            DeployedLibraryType deployedLibraryType = (DeployedLibraryType)Utils.read(observable.getRootObject(), QueryFactory.getDeployedLibrary(libraryId));
            LibraryVersionType libraryVersionType = (LibraryVersionType)Utils.read(observable.getRootObject(), QueryFactory.getDeployedLibrary(libraryId, version));

            deployedLibraryType.getLibraryVersions().remove(libraryVersionType);
            if (deployedLibraryType.getLibraryVersions().isEmpty()) {
                deployedLibrariesType.getDeployedLibrary().remove(deployedLibraryType);
                observable.remove(QueryFactory.getDeployedLibrary(libraryId));
            }
            else {
                observable.remove(QueryFactory.getDeployedLibrary(libraryId,version));
            }
        }

        // This runs even when nothing was pruned above. Once no library remains, the whole
        // deployed-libraries element is cleared from the domain root, which the empty query reads.
        if (deployedLibrariesType.getDeployedLibrary().isEmpty()) {
            DomainType domainType =(DomainType)Utils.read(observable.getRootObject(), "");
            domainType.setDeployedLibraries(null);
        }

        // The change is recorded only after the descriptor edits, with the removed target as old
        // value and null as new and current values.
        ConfigurationChange clusterTargetChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getClusterTargetOfDeployedLibrary(libraryId, version, id));

        clusterTargetListChange.addChildChange(clusterTargetChange);
        clusterTargetChange.setRemoveAction();
        clusterTargetChange.setValues(target, null, null);
    }

    @Override
    public void modify(Observable observable, String id, LibraryTargetType oldValue, LibraryTargetType newValue) {
        if (logger.isLoggable(JeusMessage_Configuration._405_LEVEL)) {
            logger.log(JeusMessage_Configuration._405_LEVEL, JeusMessage_Configuration._405, getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterTargetListChange = rootChange.getChildChange(getQuery());
        if (clusterTargetListChange == null) {
            clusterTargetListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterTargetListChange);
        }

        // Edits to an existing cluster target are not applied to the live list. The change is
        // built directly rather than as activated, logged as not dynamic, and left pending with
        // the old value still current.
        ConfigurationChange clusterTargetChange = new ConfigurationChange(QueryFactory.getClusterTargetOfDeployedLibrary(libraryId, version, id));
        clusterTargetListChange.addChildChange(clusterTargetChange);

        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "This is not a dynamic configuration.");
        }
        clusterTargetChange.setPending();
        clusterTargetChange.setValues(oldValue, newValue, oldValue);
    }
}
