/*
 * Wraps a deployed JCA resource adapter instance as a managed object and drives the one JCA
 * resource child beneath it. The factory picks the registration name according to the deployment
 * kind. deploy creates and deploys the child, and undeploy tears the child down before
 * unregistering this object. addChild and removeChild track the child's name. preStart and preStop
 * forward to the child only after deploy has set it.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;
import javax.resource.ResourceException;

import jeus.connector.management.JCAResourceInternal;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.security.base.SecurityCommonService;

public class ResourceAdapter extends J2EEManagedObjectSupport implements ResourceAdapterMBean {
    public static J2EEManagedObject createMBean(ManagedResourceAdapterInfo raInfo, ObjectName parent, Object target,
            ClassLoader loader, boolean isStandaloneDeploy) {
        try {
            ResourceAdapter object = new ResourceAdapter(raInfo, loader, parent, target, isStandaloneDeploy);
            String mBeanName;
            // Example: a standalone RAR registers under its application name, while a RAR inside
            // an application registers under its module name.
            if (isStandaloneDeploy)
                mBeanName = raInfo.getAppName();
            else
                mBeanName = raInfo.getModuleName();
            return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
        } catch (Exception ex) {
            // Every failure, from construction or from registration, reaches the caller as an
            // unchecked RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
                J2EEManagedObjectMBean.class, false);
        // This permission path uses the fixed segment "resource_adapter" instead of J2EE_TYPE,
        // with dots on both sides of it.
        return parent.getPermissionName() + "." + "resource_adapter" + "." + myNameString;
    }

    private javax.resource.spi.ResourceAdapter ra;
    private ClassLoader loader;
    private ManagedResourceAdapterInfo raInfo;
    private JCAResourceInternal jcaResource;
    private ObjectName jcaResourceName;
    private boolean isStandaloneDeploy;

    public ResourceAdapter(ManagedResourceAdapterInfo raInfo, ClassLoader loader, ObjectName parent, Object target,
            boolean isStandaloneDeploy) throws Exception {
        super(parent);
        this.raInfo = raInfo;
        this.loader = loader;
        this.isStandaloneDeploy = isStandaloneDeploy;
        this.ra = (javax.resource.spi.ResourceAdapter) target;
    }

    @Override
    public void addChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();

        // Only the latest child name is kept, so a second addChild replaces the first.
        this.jcaResourceName = pChild;
        super.addChild(pChild);
    }

    @Override
    public void removeChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();

        // A name that does not match the tracked child is ignored and is not passed to the
        // superclass.
        if (this.jcaResourceName.equals(pChild)) {
            this.jcaResourceName = null;
            super.removeChild(pChild);
        }
    }

    public void deploy() throws ResourceException {
        // deploy must run first, because getjcaResource and undeploy use jcaResource without a
        // null check.
        this.jcaResource = (JCAResourceInternal) JCAResourceInternal.createMBean(this.raInfo, this.myObjectName,
                this.ra, this.loader, this.isStandaloneDeploy);
        this.jcaResource.deploy();
    }

    public void undeploy() {
        // The child is undeployed before this object's own MBean is destroyed.
        this.jcaResource.undeploy();
        destroyMBean();
    }

    @Override
    public void preStart() throws Exception {
        if (jcaResource != null)
            jcaResource.preStart();
    }

    @Override
    public void preStop() throws Exception {
        if (jcaResource != null)
            jcaResource.preStop();
    }

    @Override
    public String getjcaResource() {
        return jcaResource.getobjectName();
    }

    public JCAResourceInternal getJcaResourceInstance() {
        return jcaResource;
    }
}
