package jeus.deploy.deployer;

import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EJBModuleDelegate;
import jeus.management.j2ee.EJBModuleMBean;

/**
 * Creates an EJB module deployer together with its MBean.
 */
public class EJBModuleDeployerFactory implements DeployerFactory {
	/**
	 * Creates an EJBModule MBean and its EJBModuleDeployer.
	 * For a packaged module that is not being redeployed, it also creates a
	 * delegate MBean under the representative parent and sets it to the deployer.
	 */
	@Override
	public EJBModuleDeployer createDeployer(String moduleName, String packagedTime, ObjectName realParent, ObjectName representativeParent, boolean isRedeploy) throws Exception {
		EJBModule realMBean = EJBModule.createMBean(moduleName, packagedTime, realParent);

		EJBModuleDeployer deployer = new EJBModuleDeployer(realMBean);
		realMBean.setDeployer(deployer);

		EJBModuleDelegate representativeMBean = null;
		// A null packaged time means no delegate is made; redeploys also skip it, so only the
		// first packaged deployment registers a delegate.
		if (packagedTime != null && !isRedeploy) {
			// Without a representative parent the delegate is placed under the real parent.
			representativeMBean = new EJBModuleDelegate(representativeParent == null ? realParent : representativeParent);
			representativeMBean.setRealMBeanReference(realMBean);
			representativeMBean.createMBean(moduleName, null, null, "EJBModule", representativeParent == null ? realParent : representativeParent, EJBModuleMBean.parentKeyMap, null);
			deployer.setRepresentativeMBean(representativeMBean);
		}

		return deployer;
	}

}
