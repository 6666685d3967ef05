/*
 * Keeps the domain's list of deployed applications in the root descriptor in step with add and
 * remove events, and records each step as a ConfigurationChange under the list query. Both add and
 * remove first find or create a list-level change under the observable's root change, then edit
 * the descriptor list, then attach a per-application child change keyed by the application's path.
 * The deployed-applications container element is created on add when the list path reads back
 * null, and set to null on remove once the last entry is gone. On add, the application is also
 * registered with DomainApplicationManagementService.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class DeployedApplicationTypeAddAndRemoveHandler implements ListHandler<DeployedApplicationType> {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    @Override
    public String getQuery() {
        return QueryFactory.getDeployedApplicationList();
    }

    @Override
    public String getId() {
        return "id";
    }

    @Override
    public void add(Observable observable, String appId, DeployedApplicationType deployedApplicationType) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, getClass().getSimpleName(), appId);
        }
        ConfigurationChange rootChange = observable.getChange();
        // Reuses the list-level change if an earlier call in the same update already created it,
        // so several applications added in one pass collect under one parent node instead of each
        // making its own.
        ConfigurationChange appListChange = rootChange.getChildChange(getQuery());
        if (appListChange == null) {
            appListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(appListChange);
        }
        // A null result means the domain has no deployed-applications element yet, so a fresh one
        // is made from the JAXB object factory and attached to the domain, and its live list
        // receives the new entry.
        List<DeployedApplicationType> deployedApplicationTypeList = (List<DeployedApplicationType>) Utils.read(observable.getRootObject(), getQuery());
        if (deployedApplicationTypeList == null) {
            DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            DeployedApplicationsType deployedApplicationsType = objectFactory.createDeployedApplicationsType();
            domainType.setDeployedApplications(deployedApplicationsType);
            deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
        }
        deployedApplicationTypeList.add(deployedApplicationType);
        // The service is told only after the entry is in the descriptor list.
        DomainApplicationManagementService.getInstance().addApplication(deployedApplicationType);
        ConfigurationChange appChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getDeployedApplication(appId));
        appListChange.addChildChange(appChange);
        appChange.setActivated();
        // An added application has no old value, and its new and result values are the same
        // object.
        appChange.setValues(null, deployedApplicationType, deployedApplicationType);
    }

    @Override
    public void remove(Observable observable, String appId, DeployedApplicationType deployedApplicationType) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, getClass().getSimpleName(), appId);
        }
        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange appListChange = rootChange.getChildChange(getQuery());
        if (appListChange == null) {
            appListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(appListChange);
        }
        List<DeployedApplicationType> deployedApplicationTypeList = (List<DeployedApplicationType>) Utils.read(observable.getRootObject(), getQuery());
        deployedApplicationTypeList.remove(deployedApplicationType);
        // Emptying the list drops the whole container from the domain, so no empty
        // deployed-applications element is left behind; the next add rebuilds it through the null
        // branch in add.
        if(deployedApplicationTypeList.isEmpty()){
            DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
            domainType.setDeployedApplications(null);
        }
        // The path removed from the observable is built from the entry's own id, not from the
        // appId argument.
        observable.remove(QueryFactory.getDeployedApplication(deployedApplicationType.getId()));

        ConfigurationChange appChange = ConfigurationChange.getActivatedConfigurationChange(QueryFactory.getDeployedApplication(appId));
        appListChange.addChildChange(appChange);
        // The removal is recorded with the old entry and null new and result values, and unlike
        // add, setActivated is not called on it here.
        appChange.setValues(deployedApplicationType, null, null);
    }
}
