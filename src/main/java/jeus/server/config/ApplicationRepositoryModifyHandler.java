/*
 * Brings the domain's list of application repository paths in line with a new list. For each newly
 * added path, it loads that repository's applications through DomainApplicationManagementService
 * and appends the path to the root object's repository list. For each removed path, it unloads the
 * applications and deletes the path. Every applied path gets an activated child node under the
 * parent change passed in at construction, not under the observable's root change. A comparison of
 * the two lists decides between an add-only pass and a remove-then-add pass.
 */
package jeus.server.config;

import java.util.Collections;
import java.util.List;

import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ApplicationRepositoryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class ApplicationRepositoryModifyHandler implements Observer<List<String>> {

    /**
     * Every child node this handler creates is attached here.
     */
    private ConfigurationChange parentChange;

    public ApplicationRepositoryModifyHandler(ConfigurationChange parentChange) {
        this.parentChange = parentChange;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getApplicationRepositoryList();
    }

    @Override
    public void update(Observable observable, List<String> oldValue, List<String> newValue) {
        // Domain root read with the "" query. The repository container read next is null when no
        // repositories are configured.
        DomainType resultType = (DomainType) Utils.read(observable.getRootObject(), "");
        ApplicationRepositoryType applicationRepositoryType =
            (ApplicationRepositoryType) Utils.read(observable.getRootObject(), getQuery());

        boolean isAdd;
        // Null old means everything is new; null new is treated as an empty list so all old paths
        // are removed. Any other list than a longer one keeping every old path takes the remove
        // branch, which also adds any new paths.
        if (oldValue == null) {
            isAdd = true;
        } else if (newValue == null) {
            isAdd = false;
            newValue = Collections.emptyList();
        } else {
            // Example: old [a,b] and new [a,b,c] take the add branch. Old [a,b] and new [b,c] take
            // the other branch, which removes a and then adds c.
            isAdd = oldValue.size() < newValue.size() && newValue.containsAll(oldValue);
        }

        DomainApplicationManagementService domainApplicationManagementService = DomainApplicationManagementService.getInstance();

        if (isAdd) {
            // The container is created only in the add branch, and only when no repositories were
            // configured before.
            if (applicationRepositoryType == null) {
                applicationRepositoryType = new ObjectFactory().createApplicationRepositoryType();
                resultType.setApplicationRepositories(applicationRepositoryType);
            }
            List<String> applicationRepository = applicationRepositoryType.getApplicationRepository();

            // A path is skipped, and gets no child node, if it is already in the configured list
            // or if the service already knows that repository.
            for (String addedPath : newValue) {
                if (applicationRepository.contains(addedPath)) { // already exists
                    continue;
                }
                if (domainApplicationManagementService.hasThisApplicationRepository(addedPath) != null) { // already added
                    continue;
                }
                domainApplicationManagementService.addApplicationsOfRepository(addedPath);

                applicationRepository.add(addedPath);

                ConfigurationChange childChange = new ConfigurationChange(QueryFactory.getApplicationRepository(addedPath));
                parentChange.addChildChange(childChange);
                childChange.setActivated();
            }
        } else {
            // oldValue is non-null here, since a null old list takes the add branch. A path is
            // skipped if the new list keeps it or if the service no longer knows the repository.
            for (String removedPath : oldValue) {
                if (newValue.contains(removedPath)) { // still present
                    continue;
                }
                if (domainApplicationManagementService.hasThisApplicationRepository(removedPath) == null) { // already removed
                    continue;
                }
                DomainApplicationManagementService.getInstance().removeApplicationsOfRepository(removedPath);

                applicationRepositoryType.getApplicationRepository().remove(removedPath);

                ConfigurationChange childChange = new ConfigurationChange(QueryFactory.getApplicationRepository(removedPath));
                parentChange.addChildChange(childChange);
                childChange.setActivated();
            }

            // Paths swapped in for removed ones are added here.
            List<String> applicationRepository = applicationRepositoryType.getApplicationRepository();
            for (String addedPath : newValue) {
                if (applicationRepository.contains(addedPath)) { // already exists
                    continue;
                }
                if (domainApplicationManagementService.hasThisApplicationRepository(addedPath) != null) { // already added
                    continue;
                }
                domainApplicationManagementService.addApplicationsOfRepository(addedPath);
                applicationRepository.add(addedPath);
                ConfigurationChange childChange = new ConfigurationChange(QueryFactory.getApplicationRepository(addedPath));
                parentChange.addChildChange(childChange);
                childChange.setActivated();
            }

            // Once all edits are made, an empty repository list removes the container from the
            // domain, so no empty element remains.
            if (applicationRepositoryType == null || applicationRepositoryType.getApplicationRepository() == null
                    || applicationRepositoryType.getApplicationRepository().isEmpty()) {
                resultType.setApplicationRepositories(null);
            }
        }
    }
}
