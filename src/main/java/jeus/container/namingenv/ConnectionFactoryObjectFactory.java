/*
 * Serves as the JNDI ObjectFactory that turns a stored ConnectionFactoryInfo into the connection
 * factory an application uses. It locates the resource adapter's JCA resource. On the first lookup
 * of an id it builds pool settings and a ManagedConnectionFactory, then creates and deploys a JCA
 * connection factory keyed by that id; later lookups reuse it. Each lookup wraps the shared pool
 * in a new JeusConnectionManager configured from the reference's properties. The managed factory
 * class is found by matching the info's interface name against the adapter's connection
 * definitions. Its properties are then applied through set<Name> setters.
 */
package jeus.container.namingenv;

import java.util.Hashtable;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.connector.ConnectorUtility;
import jeus.connector.JeusConnectionManager;
import jeus.connector.management.JCAConnectionFactoryInternal;
import jeus.connector.management.JCAResourceInternal;
import jeus.connector.metadata.ConnectionDefinitionMetadata;
import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.specific.JCAConnectionPoolInfo;
import jeus.container.resource.ResourceRefHelper;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jndi.jns.common.PropertyReference;
import jeus.util.ClassUtil;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JndiENC;

public class ConnectionFactoryObjectFactory implements ObjectFactory {
    @Override
    public Object getObjectInstance(Object refInfo, Name name, Context nameCtx, Hashtable<?, ?> environment)
            throws Exception {
        // Address 0 of the reference holds the ConnectionFactoryInfo. Address 1 is read only when
        // the adapter is not found, as an application name.
        PropertyReference ref = (PropertyReference) refInfo;
        ConnectionFactoryInfo connectionFactoryInfo =
                (ConnectionFactoryInfo) ref.get(0).getContent();

        String resourceAdapterModuleName = connectionFactoryInfo.getResourceAdapter();
        JCAResourceInternal jcaResourceInternal = ResourceAdapterModuleDeployer.getJCAResource(resourceAdapterModuleName);

        if (jcaResourceInternal == null) {
            // An adapter name starting with "#" is relative to an application. For example,
            // "#myra" in application "shop" is retried as "shop#myra".
            if (resourceAdapterModuleName.startsWith("#") && (ref.get(1).getContent() != null)) {
                String applicationName = (String) ref.get(1).getContent();
                resourceAdapterModuleName = applicationName + resourceAdapterModuleName;
                jcaResourceInternal = ResourceAdapterModuleDeployer.getJCAResource(resourceAdapterModuleName);
            }

            if (jcaResourceInternal == null) {
                // The error reports the adapter name after any application prefix was added.
                throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1202,
                        resourceAdapterModuleName));
            }
        }

        // Connection factories are keyed by the info's prefixed id, the same key destroyResource
        // uses.
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal =
                jcaResourceInternal.getJCAConnectionFactory(connectionFactoryInfo.getId());

        if (jcaConnectionFactoryInternal == null) {
            // Double-checked creation ensures that concurrent first lookups deploy only one
            // factory per id. The lock is shared by all instances of this factory class.
            synchronized (ConnectionFactoryObjectFactory.class) {
                // another thread may have created it while we waited for the lock
                jcaConnectionFactoryInternal = jcaResourceInternal.getJCAConnectionFactory(connectionFactoryInfo.getId());
                if (jcaConnectionFactoryInternal == null) {
                    // The pool settings and managed factory are built only in this branch, so a
                    // factory that already exists is not rebuilt.
                    JCAConnectionPoolInfo jcaConnectionPoolInfo = makeJCAConnectionPoolInfo(connectionFactoryInfo);
                    ManagedConnectionFactory managedConnectionFactoryImpl =
                            createManagedConnectionFactory(jcaResourceInternal, connectionFactoryInfo);
                    jcaConnectionFactoryInternal = jcaResourceInternal.createJCAConnectionFactory(
                            jcaConnectionPoolInfo, managedConnectionFactoryImpl);
                    // Deployment happens inside the lock, so the factory is deployed before any
                    // waiting thread rechecks.
                    jcaConnectionFactoryInternal.deploy();
                }
            }
        }

        // Sharing and authentication settings come from this reference's properties. Lookups
        // through different references can therefore share one pool with different
        // connection-manager settings.
        boolean shareable = ResourceRefHelper.fetchShareable(ref.getProperties());
        Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(ref.getProperties());
        JeusConnectionManager mcm = new JeusConnectionManager(
                jcaConnectionFactoryInternal.getConnectionPool(),
                jcaResourceInternal.isStandalone(),
                shareable,
                resAuthType);

        // The adapter's connection factory is created by the managed factory stored with the JCA
        // connection factory and bound to this lookup's connection manager.
        return jcaConnectionFactoryInternal.getManagedConnectionFactoryInstance().createConnectionFactory(mcm);
    }

    /**
     * The pool id is the info's prefixed id, and the export name is the JNDI name.
     */
    private JCAConnectionPoolInfo makeJCAConnectionPoolInfo(ConnectionFactoryInfo connectionFactoryInfo) {
        JCAConnectionPoolInfo jcaConnectionPoolInfo = new JCAConnectionPoolInfo();
        jcaConnectionPoolInfo.setPoolType(ConnectionPoolType.CONNECTOR_TYPE);
        jcaConnectionPoolInfo.setConnectionPoolId(connectionFactoryInfo.getId());
        jcaConnectionPoolInfo.setJndiExportName(connectionFactoryInfo.getName());

        // Sizes of -1 leave the pool info's own defaults. For example, max 10 with min -1 sets
        // only the maximum.
        if (connectionFactoryInfo.getMaxPoolSize() > -1) {
            jcaConnectionPoolInfo.setMaxPoolSize(connectionFactoryInfo.getMaxPoolSize());
        }

        if (connectionFactoryInfo.getMinPoolSize() > -1) {
            jcaConnectionPoolInfo.setMinPoolSize(connectionFactoryInfo.getMinPoolSize());
        }

        jcaConnectionPoolInfo.setTransactionType(connectionFactoryInfo.getTransactionSupport());

        return jcaConnectionPoolInfo;
    }

    /**
     * The first connection definition whose connection-factory interface equals the info's class
     * name decides which managed factory class is used.
     */
    private ManagedConnectionFactory createManagedConnectionFactory(
            JCAResourceInternal jcaResourceInternal,
            ConnectionFactoryInfo connectionFactoryInfo) throws Exception {
        String connectionFactoryClassName = connectionFactoryInfo.getClassName();
        String managedConnectionFactoryClassName = null;

        for (ConnectionDefinitionMetadata connectionDefinitionMetadata :
                jcaResourceInternal.getRAInfo().getConnectionDefinitionList()) {
            if (connectionFactoryClassName.equals(connectionDefinitionMetadata.getConnectionFactory())) {
                managedConnectionFactoryClassName = connectionDefinitionMetadata.getManagedConnectionFactoryImpl();
                break;
            }
        }

        // No matching definition means the adapter cannot supply this interface. The error names
        // the interface and the adapter module id.
        if (managedConnectionFactoryClassName == null) {
            throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._24,
                    connectionFactoryClassName, jcaResourceInternal.getRAInfo().getModuleId()));
        }

        // The class loader comes from the current ExecutionContext under "jeus.contextloader", so
        // the caller must have set it before the lookup.
        ClassLoader resourceAdapterModuleClassLoader =
                (ClassLoader) ExecutionContext.getExecutionContext().getExecutionContextMap().get("jeus.contextloader");

        Class clazz = resourceAdapterModuleClassLoader.loadClass(managedConnectionFactoryClassName);
        // The class needs a public no-argument constructor.
        ManagedConnectionFactory managedFactory = (ManagedConnectionFactory) clazz.newInstance();

        for(ResourceConfigurationProperty property : connectionFactoryInfo.getProperties()) {
            // The declared property type picks the setter's parameter class, and the string value
            // is converted to it.
            Class[] argTypes = {ConnectorUtility.getPrimitiveTypeClass(property.getType())};
            Object[] args = {ConnectorUtility.getPrimitiveClassValue(argTypes[0], property.getValue())};
            // The first letter is upper-cased to form the setter name. For example, "serverName"
            // becomes "setServerName".
            String propertyName = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1);
            try {
                ConnectorUtility.invokeMethod(clazz, "set" + propertyName, argTypes, managedFactory, args);
            } catch (Throwable th) {
                // Only a missing method triggers a retry, using the wrapper class (for example int
                // becomes Integer). Any other failure is wrapped in a ResourceException.
                if (th instanceof NoSuchMethodException || th instanceof NoSuchMethodError) {
                    argTypes[0] = ClassUtil.getWrapperClass(argTypes[0]);
                    try {
                        ConnectorUtility.invokeMethod(clazz, "set" + propertyName, argTypes, managedFactory, args);
                    } catch (Throwable th2) {
                        // The exception carries the first failure as its cause, not the retry's.
                        throw new InvalidPropertyException(JeusMessageBundles.getMessage(
                                JeusMessage_JCA0._1521, propertyName, clazz.getName()), th);
                    }
                } else {
                    throw new ResourceException(th);
                }
            }
        }
        return managedFactory;
    }
}
