/*
 * Creates the deployer for an application, given its name, packaging time, parent MBeans and
 * update flag.
 */
package jeus.deploy.deployer;

import javax.management.ObjectName;

public interface DeployerFactory {
    AbstractDeployer createDeployer(String deploymentAppName, String packagedTime, ObjectName realParent, ObjectName representativeParent, boolean isUpdate) throws Exception;
}
