/*
 * Holds one eagerly created instance that loads every IApplicationCleaner found through
 * ServiceDiscovery when it is constructed. cleanup then passes the deployment description to each
 * cleaner in list order, and the first cleaner that throws stops the ones after it.
 */
package jeus.deploy.service;

import java.util.List;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.util.service.ServiceDiscovery;

public class ApplicationCleanerService {
	
	private static final ApplicationCleanerService instance = new ApplicationCleanerService();
	
	private List<IApplicationCleaner> cleaners;
	
	public static ApplicationCleanerService getInstance() {
		return ApplicationCleanerService.instance;
	}
	
	private ApplicationCleanerService() {		
		ServiceDiscovery<IApplicationCleaner> discovery = new ServiceDiscovery<IApplicationCleaner>(IApplicationCleaner.class);
        this.cleaners = discovery.getServices();
	}
	
	public void cleanup(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		for (IApplicationCleaner cleaner : cleaners )
			cleaner.cleanup(applicationDeploymentDescription);
	} 
}
