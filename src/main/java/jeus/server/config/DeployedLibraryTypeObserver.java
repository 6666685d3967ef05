/*
 * Applies a change to the domain's deployed-library list by diffing the old and new lists and
 * editing the runtime descriptor's list in place. Removals are found by id and applied first. Then
 * entries that are new or differ from every old entry are either merged into a runtime entry with
 * the same id or appended. Each removal, modification and addition gets its own activated
 * per-library ConfigurationChange under one shared list-level change. The deployed-libraries
 * container is deleted when its list becomes empty, and recreated when additions arrive with no
 * list present.
 */
package jeus.server.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.server.config.util.QueryFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;

public class DeployedLibraryTypeObserver implements Observer<Object> {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    @Override
    public void update(Observable observable, Object oldValue, Object newValue) {
        DomainType runtimeDescriptor = (DomainType) observable.getRootObject();

        ConfigurationChange rootChange = observable.getChange();
        // Reuses the list-level change if one was already made for this query during the same
        // update, instead of adding a second node.
        ConfigurationChange libListChange = rootChange.getChildChange(getQuery());
        if(libListChange == null){
            libListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(libListChange);
        }

        // This is null when the descriptor has no deployed-libraries element at all.
        List<DeployedLibraryType> deployedLibrariesInRuntimeDescriptor =
                (List<DeployedLibraryType>) Utils.read(runtimeDescriptor, getQuery());

        // Removed entries are those whose id is in the old list but in no entry of the new list;
        // for example old ids {a, b} and new ids {b, c} give {a}.
        Set<DeployedLibraryType> remainder = getRemoved((List<DeployedLibraryType>)oldValue, (List<DeployedLibraryType>)newValue);
        for (DeployedLibraryType deployedLibraryType : remainder) {
            String id = deployedLibraryType.getId();

            if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
                logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, getClass().getSimpleName(), id);
            }

            deployedLibrariesInRuntimeDescriptor.remove(deployedLibraryType);
            // When the last entry goes, the container is deleted from the descriptor, but the
            // local variable still points at the detached empty list.
            if(deployedLibrariesInRuntimeDescriptor.isEmpty()){
                Utils.delete(runtimeDescriptor, "deployedLibraries");
            }

            ConfigurationChange libChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getDeployedLibrary(id));
            libListChange.addChildChange(libChange);
            libChange.setActivated();
            libChange.setValues(deployedLibraryType, null, null);
        }

        // Clearing the local reference tells the next block that the container must be found or
        // created before anything is added; this covers a list emptied above as well as one that
        // was empty from the start.
        if(deployedLibrariesInRuntimeDescriptor != null && deployedLibrariesInRuntimeDescriptor.isEmpty()){
            deployedLibrariesInRuntimeDescriptor = null;
        }

        // Here whole entries are compared with equals rather than ids, so an entry whose id
        // already existed but whose content changed is picked up too; for example old {a1, b} and
        // new {a2, b, c} give {a2, c}.
        remainder = getAddedOrModified((List<DeployedLibraryType>)newValue, (List<DeployedLibraryType>)oldValue);
        if(!remainder.isEmpty() && deployedLibrariesInRuntimeDescriptor == null){
            // The container is created only if it is missing, and the list path is then read again
            // to get the live list inside it.
            if(Utils.read(runtimeDescriptor, "deployedLibraries") == null){
                Utils.create(runtimeDescriptor, "deployedLibraries", new DeployedLibrariesType());
            }
            deployedLibrariesInRuntimeDescriptor = (List<DeployedLibraryType>) Utils.read(runtimeDescriptor, getQuery());
        }

        for (DeployedLibraryType deployedLibraryType : remainder) {
            String id = deployedLibraryType.getId();

            boolean isModified = false;
            // Looks for a runtime entry with the same id but different content; the first one
            // found is updated and the search stops.
            for (DeployedLibraryType runtimeLibrary : deployedLibrariesInRuntimeDescriptor) {
                if(runtimeLibrary.getId().equals(id) && !runtimeLibrary.equals(deployedLibraryType)){
                    if (logger.isLoggable(JeusMessage_Configuration._405_LEVEL)) {
                        logger.log(JeusMessage_Configuration._405_LEVEL, JeusMessage_Configuration._405, getClass().getSimpleName(), id);
                    }
                    // The clone is taken before the update so the change can report the pre-update
                    // state as its old value.
                    DeployedLibraryType oldRuntimeLibrary = (DeployedLibraryType) runtimeLibrary.clone();
                    // Only libraryVersions is copied into the runtime entry; no other field of the
                    // incoming entry is applied to it.
                    runtimeLibrary.setLibraryVersions(deployedLibraryType.getLibraryVersions());
                    isModified = true;
                    ConfigurationChange libChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getDeployedLibrary(id));
                    libListChange.addChildChange(libChange);
                    libChange.setActivated();
                    libChange.setValues(oldRuntimeLibrary, deployedLibraryType, deployedLibraryType);
                    break;
                }
            }

            // With no differing runtime entry of that id, the incoming object itself is appended
            // and recorded with a null old value.
            if(!isModified) {
                if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
                    logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, getClass().getSimpleName(), id);
                }

                deployedLibrariesInRuntimeDescriptor.add(deployedLibraryType);
                ConfigurationChange libChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getDeployedLibrary(id));
                libListChange.addChildChange(libChange);
                libChange.setActivated();
                libChange.setValues(null, deployedLibraryType, deployedLibraryType);
            }
        }
    }

    @Override
    public String getQuery() {
        return QueryFactory.getDeployedLibraryList();
    }

    /**
     * Returns an empty set for a null old list and every old entry for a null new list; otherwise
     * matching is by id alone, with a nested scan over both lists.
     */
    private Set<DeployedLibraryType> getRemoved(List<DeployedLibraryType>before, List<DeployedLibraryType>after){
        Set<DeployedLibraryType> removed = new HashSet<DeployedLibraryType>();
        if(before == null){
            return removed;
        }

        if(after == null){
            removed.addAll(before);
            return removed;
        }

        for (DeployedLibraryType beforeLibraryType : before) {
            String id = beforeLibraryType.getId();
            boolean found = false;
            for (DeployedLibraryType afterLibraryType : after) {
                if (afterLibraryType.getId().equals(id)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removed.add(beforeLibraryType);
            }
        }

        return removed;
    }

    /**
     * The loop variable names are swapped relative to the parameters: the outer one walks the new
     * list and the inner one the old list. Because the result is a HashSet, entries equal to each
     * other collapse into one, and iteration order does not follow the list.
     */
    private Set<DeployedLibraryType> getAddedOrModified(List<DeployedLibraryType> after, List<DeployedLibraryType> before){
        Set<DeployedLibraryType> remains = new HashSet<DeployedLibraryType>();
        if(after == null){
            return remains;
        }

        if(before == null){
            remains.addAll(after);
            return remains;
        }

        for (DeployedLibraryType beforeLibraryType : after) {
            boolean found = false;
            for (DeployedLibraryType afterLibraryType : before) {
                if (beforeLibraryType.equals(afterLibraryType)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                remains.add(beforeLibraryType);
            }
        }

        return remains;
    }
}
