/*
 * Builds an EAR deployer bound to a newly created application MBean. When the application has a
 * packaging time and is not an update, it also builds and registers a representative MBean that
 * delegates to the real one.
 */
package jeus.deploy.deployer;

import javax.management.ObjectName;

import jeus.application.management.J2EEApplicationDelegate;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEApplicationMBean;

public class EARDeployerFactory implements DeployerFactory {
    public EARDeployer createDeployer(String deploymentAppName, String packagedTime, ObjectName realParent, ObjectName representativeParent, boolean isUpdate) throws Exception {
        // Set this deployer to real mbean
        J2EEApplication realMBean = (J2EEApplication) J2EEApplication.createMBean(deploymentAppName, packagedTime, realParent);
        EARDeployer deployer = new EARDeployer(realMBean);
        // Links the MBean back to the deployer so each can reach the other.
        realMBean.setDeployer(deployer);

        J2EEApplicationDelegate representativeMBean = null;
        // A representative MBean is made only for a packaged, non-update deployment; updates and
        // unpackaged ones get just the real MBean.
        if (packagedTime != null && !isUpdate) {
            // Create the representative MBean
            representativeMBean = new J2EEApplicationDelegate(representativeParent == null ? realParent : representativeParent);

            // Delegate the access to the real MBean
            representativeMBean.setRealMBeanReference(realMBean);

            // Register this mbean to MBeanServer
            representativeMBean.createMBean(deploymentAppName, null, null, "J2EEApplication", representativeParent == null ? realParent : representativeParent, J2EEApplicationMBean.parentKeyMap, null);

            deployer.setRepresentativeMBean(representativeMBean);
        }

        return deployer;
    }
}
