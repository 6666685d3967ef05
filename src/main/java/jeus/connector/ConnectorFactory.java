/*
 * Acts as a JNDI object factory that turns a PropertyReference into a connector's client-facing
 * connection factory. It reads the module name and pool id from the reference's first two entries,
 * then looks up the deployed resource and its connection factory. It builds a
 * JeusConnectionManager from the sharing and authentication settings in the reference properties
 * and passes it to the managed connection factory. A static helper creates a
 * ManagedConnectionFactory by reflection and calls one setter for each configuration property.
 */
package jeus.connector;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ManagedConnectionFactory;

import jeus.connector.management.JCAConnectionFactoryInternal;
import jeus.connector.management.JCAResourceInternal;
import jeus.container.resource.ResourceRefHelper;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jndi.jns.common.PropertyReference;
import jeus.util.ClassUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

/**
 * The <code>ConnectorFactory</code> class is used to make a connection factory object for certain connector. 
 */
public class ConnectorFactory implements ObjectFactory {
    private static final JeusLogger logger = JeusLogger.getLogger(ConnectorLoggers.NO_CATEGORY);

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        // Any other object type fails here with ClassCastException; entry 0 holds the module name
        // and entry 1 the pool id.
        PropertyReference ref = (PropertyReference)obj;
        String moduleName = (String)ref.get(0).getContent();
        String poolId = (String)ref.get(1).getContent();

        if (logger.isLoggable(JeusMessage_JCA0._1201_LEVEL)) {
            logger.log(JeusMessage_JCA0._1201_LEVEL, JeusMessage_JCA0._1201, poolId, moduleName, name);
        }

        JCAResourceInternal jca = ResourceAdapterModuleDeployer.getJCAResource(moduleName);
        // An unknown module or pool is logged and reported as ApplicationServerInternalException
        // instead of returning null.
        if (jca == null) {
            logger.log(JeusMessage_JCA0._1202_LEVEL, JeusMessage_JCA0._1202, moduleName);
            throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1202, moduleName));
        }

        JCAConnectionFactoryInternal jcaf = jca.getJCAConnectionFactory(poolId);
        if(jcaf == null){
            logger.log(JeusMessage_JCA0._1203_LEVEL, JeusMessage_JCA0._1203, poolId);
            throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1203, poolId));
        }
        
        Properties profile = ref.getProperties();
        boolean shareable = ResourceRefHelper.fetchShareable(profile);
        Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(profile);

        // get connection manager(reference)
        JeusConnectionManager mcm = new JeusConnectionManager(jcaf.getConnectionPool(), jca.isStandalone(), shareable, resAuthType);
        
		// Each lookup creates its own connection manager, so two references to the same pool can
		// yield factories with different shareable and authentication settings.
		return jcaf.getManagedConnectionFactoryInstance().createConnectionFactory(mcm);
	}

    /**
     * This function instantiates and initializes ManagedConnectionFactory.
     */
    public static ManagedConnectionFactory createManagedConnectionFactory(String connectionFactoryClass, Set<ResourceConfigurationProperty> properties, ClassLoader loader) throws Exception {

        // The class is loaded through the supplied loader, and newInstance needs a public
        // no-argument constructor.
        Class clazz = loader.loadClass(connectionFactoryClass);
        ManagedConnectionFactory managedFactory = (ManagedConnectionFactory) clazz.newInstance();

        for (ResourceConfigurationProperty property : properties) {
			Class[] argTypes = new Class[1];
            // Primitive and wrapper type names both map to the primitive class, so the first
            // attempt looks for a primitive setter; for example "java.lang.Integer" first looks
            // for setPort(int).
            argTypes[0] = ConnectorUtility.getPrimitiveTypeClass(property.getType());

			Object[] args = new Object[] {
                ConnectorUtility.getPrimitiveClassValue(argTypes[0], property.getValue())};

			// The setter name comes from the property name with its first letter capitalised, for
			// example "serverName" gives "setServerName".
			String propertyName = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1);
			try {
			    ConnectorUtility.invokeMethod(clazz, "set" + propertyName, argTypes, managedFactory, args);
			} catch(Throwable th) {
				// When no setter takes the primitive type, the call is retried with the wrapper
				// type, for example setPort(Integer).
				if(th instanceof NoSuchMethodException || th instanceof NoSuchMethodError) {
				    argTypes[0] = ClassUtil.getWrapperClass(argTypes[0]);			      		
			        try {
					    ConnectorUtility.invokeMethod(clazz, "set" + propertyName, argTypes, managedFactory, args);
			        } catch(Throwable e) {
                        // If the retry also fails, the exception carries the first lookup failure
                        // th as its cause, not the retry's e.
                        throw new InvalidPropertyException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1521, propertyName, clazz.getName()), th);
			        }
				} else {
					// Any other failure, such as an exception thrown by the setter itself, is
					// wrapped as ResourceException and stops configuration at this property.
					throw new ResourceException(th);
				}
			}

		}
        return managedFactory;
    }
}
