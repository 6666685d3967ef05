/*
 * Exposes a connector ManagedConnectionFactory as a J2EE managed-object MBean. The static
 * createMBean builds the wrapper and registers it through the inherited createMBean, using this
 * type's J2EE type and parent key map. Its permission name is built from its parent MBean's
 * permission name, and undeploy closes the factory's log writer before destroying the MBean.
 */
package jeus.management.j2ee;

import java.io.PrintWriter;

import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

public class JCAManagedConnectionFactory
        extends J2EEManagedObjectSupport implements JCAManagedConnectionFactoryMBean {

    // ********* Attributes ***********
    private ManagedConnectionFactory managedConnectionFactory;

    // Initialization
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) {

        try {
            JCAManagedConnectionFactory object = new JCAManagedConnectionFactory(parent, target);

            return object.createMBean(mBeanName,
                          JCAManagedConnectionFactoryMBean.J2EE_TYPE,
                          parent,
                          JCAManagedConnectionFactoryMBean.parentKeyMap,
                          null);
        } catch (Exception e) {
            // Any failure, including a ClassCastException from the constructor, reaches callers
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    private JCAManagedConnectionFactory(ObjectName parent, Object target) {
        super(parent);
        // The target must be a ManagedConnectionFactory, or this cast fails.
        this.managedConnectionFactory = (ManagedConnectionFactory) target;
    }

    //
    // permission name initializer
    @Override
    protected String initPermissionName() throws JMXManagerException {

        // The parent MBean is reached through a proxy on the inherited server connection and
        // parent name.
        J2EEManagedObjectMBean parent =
                ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

        StringBuilder sb = new StringBuilder();
        // For example, a parent permission "a.b" and name "x" give
        // "a.b.managed_connection_factory.x".
        sb.append(parent.getPermissionName()).append(".").append("managed_connection_factory")
                .append(".").append(myNameString);
        return sb.toString() ;
    }

    public void deploy() {}

    public void undeploy() {

        try {
            PrintWriter logWriter = this.managedConnectionFactory.getLogWriter();
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (ResourceException e) {
            // A ResourceException from getLogWriter is only logged at debug level, so undeploy
            // still completes.
            logger.debug(JeusMessageBundles.getMessage(JeusMessage_JMX._246), e);
        } finally {
            // Runs in finally so the MBean is destroyed whether or not the log writer closed.
            this.destroyMBean();
        }
    }

    public ManagedConnectionFactory getManagedConnectionFactoryInstance() {
        return managedConnectionFactory;
    }

}
