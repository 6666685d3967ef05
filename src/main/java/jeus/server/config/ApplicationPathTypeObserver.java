/*
 * Writes a deployed application's new path into its entry in the observable's root object. It then
 * records an activated change for the path query, reusing that node if an earlier event in the
 * same change already created it.
 */
package jeus.server.config;

import jeus.server.config.util.QueryFactory;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

public class ApplicationPathTypeObserver extends AbstractModifyObserver implements Observer<String> {

    String applicationId;

    public ApplicationPathTypeObserver(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getApplicationPath(applicationId);
    }

    @Override
    public void update(Observable observable, String oldValue, String newValue) {
        DeployedApplicationType resultJaxb =
            (DeployedApplicationType) Utils.read(observable.getRootObject(), QueryFactory.getDeployedApplication(applicationId));
        resultJaxb.setPath(newValue);

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange applicationPathChange =
            rootChange.getChildChange(getQuery());
        // Reuses an existing node so that repeated updates do not add duplicate siblings.
        if (applicationPathChange == null) {
            applicationPathChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(applicationPathChange);
        }
        applicationPathChange.setActivated(oldValue, newValue, newValue);
    }
}
