/*
 * Exposes a J2EEApplication under a separate MBean type by forwarding each interface method, and
 * initPermissionName, to the instance given to setRealMBeanReference. Nothing is computed here:
 * results and exceptions come straight from that instance. Every forwarding method dereferences
 * the field without a null check, so setRealMBeanReference must run before any of them is called.
 */
package jeus.application.management;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.xml.binding.jeusDD.ApplicationType;

public class J2EEApplicationDelegate extends J2EEManagedObjectSupport implements J2EEApplicationDelegateMBean {
	/**
	 * Volatile, so a reference set by one thread is seen by the threads serving later management
	 * calls.
	 */
	private volatile J2EEApplication realMBean;

	public J2EEApplicationDelegate(ObjectName parent) {
		super(parent);
	}

	@Override
	protected String initPermissionName() throws JMXManagerException {
		return realMBean.initPermissionName();
	}

	public void setRealMBeanReference(J2EEApplication realMBean) {
		this.realMBean = realMBean;
	}

	@Override
	public String[] getmodules() throws Exception {
		return realMBean.getmodules();
	}

    @Override
	public String getdeploymentDescriptor() throws Exception {
		return realMBean.getdeploymentDescriptor();
	}

	@Override
	public String getserver() throws Exception {
		return realMBean.getserver();
	}

	@Override
    public TargetModuleID getTargetModuleID() {
		return realMBean.getTargetModuleID();
	}

	@Override
	public String getjeusDeploymentPlan() throws Exception {
		return realMBean.getjeusDeploymentPlan();
	}

	@Override
    public JeusModuleType getModuleType() {
		return realMBean.getModuleType();
	}

	@Override
    public ApplicationType getApplicationType() {
		return realMBean.getApplicationType();
	}

	@Override
    public void undeploy() throws Exception {
		realMBean.undeploy();
	}

	/**
	 * The undeploy overloads pass the graceful time in seconds or the forced flag through
	 * unchanged; how those differ is decided by the target.
	 */
	@Override
    public void undeploy(int gracefulTimeSec) throws Exception {
		realMBean.undeploy(gracefulTimeSec);
	}

	@Override
	public void undeploy(boolean forced) throws Exception {
		realMBean.undeploy(forced);
	}

	@Override
	public void shutdown() throws Exception {
		realMBean.shutdown();
	}

	@Override
    public boolean isUndeployed() {
		return realMBean.isUndeployed();
	}

	@Override
    public boolean isIsolatedClassloading() {
		return realMBean.isIsolatedClassloading();
	}

	@Override
    public boolean isSystemApp() {
		return realMBean.isSystemApp();
	}

	@Override
	public ApplicationState getState() {
		return realMBean.getState();
	}
}
