/*
 * Contract for a pluggable cleanup step run against an application's deployment description; any
 * exception reaches the caller.
 */
package jeus.deploy.service;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

public interface IApplicationCleaner {
	public void cleanup(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;
}
