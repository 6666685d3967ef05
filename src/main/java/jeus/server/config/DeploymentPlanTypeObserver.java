/*
 * Applies a change to one application's deployment plan by writing the new value into that
 * application's entry in the root descriptor, then recording an activated change under the plan's
 * query. The application id given at construction fixes both the query and the entry that is
 * updated.
 */
package jeus.server.config;

import jeus.server.config.util.QueryFactory;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

public class DeploymentPlanTypeObserver extends jeus.server.config.AbstractModifyObserver implements Observer<String>{
    String applicationId;

    public DeploymentPlanTypeObserver(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getDeploymentPlan(applicationId);
    }

    @Override
    public void update(Observable observable, String oldValue, String newValue) {
        DeployedApplicationType resultJaxb =
                (DeployedApplicationType) Utils.read(observable.getRootObject(), QueryFactory.getDeployedApplication(applicationId));
        resultJaxb.setPlan(newValue);

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange deploymentPlanChange = rootChange.getChildChange(getQuery());
        // An existing change for this query is reused, and it is recorded as activated with the
        // new value also as its result.
        if(deploymentPlanChange == null){
            deploymentPlanChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(deploymentPlanChange);
        }
        deploymentPlanChange.setActivated(oldValue, newValue, newValue);
    }
}
