/*
 * Stands in for an EJBModule management bean and forwards every attribute and operation to the
 * real module set through setRealMBeanReference. None of the forwarding methods adds its own
 * permission check. Until the reference is set, each call dereferences null and throws
 * NullPointerException, so setRealMBeanReference must run before the delegate is used; the
 * volatile field makes a reference set on one thread visible to callers on others.
 */
package jeus.management.j2ee;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JMXManagerException;
import jeus.xml.binding.jeusDD.ApplicationType;

public class EJBModuleDelegate extends J2EEManagedObjectSupport implements EJBModuleDelegateMBean {
    /**
     * Replaced wholesale by setRealMBeanReference; nothing in this class clears it.
     */
    private volatile EJBModule realMBeanRef;

    public EJBModuleDelegate(ObjectName parent) {
        super(parent);
    }

    protected String initPermissionName() throws JMXManagerException {
        // Taken from the real module, so both beans report the same permission name.
        return realMBeanRef.initPermissionName();
    }

    public void setRealMBeanReference(EJBModule realMBeanRef) {
        this.realMBeanRef = realMBeanRef;
    }

    public String[] getejbs() {
        return realMBeanRef.getejbs();
    }

    public int getejbCount() {
        return realMBeanRef.getejbCount();
    }

    public String getClientViewPath() {
        return realMBeanRef.getClientViewPath();
    }

    public String getURI() {
        return realMBeanRef.getURI();
    }

    public String[] getjavaVMs() throws Exception {
        return realMBeanRef.getjavaVMs();
    }

    public String getdeploymentDescriptor() throws Exception {
        return realMBeanRef.getdeploymentDescriptor();
    }

    public String getserver() throws Exception {
        return realMBeanRef.getserver();
    }

    public TargetModuleID getTargetModuleID() {
        return realMBeanRef.getTargetModuleID();
    }

    public String getjeusDeploymentPlan() throws Exception {
        return realMBeanRef.getjeusDeploymentPlan();
    }

    public JeusModuleType getModuleType() {
        return realMBeanRef.getModuleType();
    }

    public ApplicationType getApplicationType() {
        return realMBeanRef.getApplicationType();
    }

    public void undeploy() throws Exception {
        // Each undeploy variant forwards its argument unchanged, whether a graceful time in
        // seconds or a forced flag.
        realMBeanRef.undeploy();
    }

    public void undeploy(int gracefulTimeSec) throws Exception {
        realMBeanRef.undeploy(gracefulTimeSec);
    }

    public void undeploy(boolean forced) throws Exception {
        realMBeanRef.undeploy(forced);
    }

    public void shutdown() throws Exception {
        realMBeanRef.shutdown();
    }

    public boolean isUndeployed() {
        return realMBeanRef.isUndeployed();
    }

    public boolean isIsolatedClassloading() {
        return realMBeanRef.isIsolatedClassloading();
    }

    public boolean isSystemApp() {
        return realMBeanRef.isSystemApp();
    }

    public ApplicationState getState() {
        return realMBeanRef.getState();
    }
}
