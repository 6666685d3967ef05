/*
 * Rebuilds a live administered object from the reference made by AdministeredObjectBindingObject.
 * It reads the AdministeredObjectInfo at address 0 and finds the deployed resource adapter module.
 * It checks the class and interface against that adapter's metadata, then loads and instantiates
 * the class through the class loader stored in the current ExecutionContext. Configuration is
 * applied by calling setters: the adapter-declared config properties first and the info's own
 * properties second. A property set in both places therefore ends with the info's value.
 */
package jeus.container.namingenv;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.InvalidPropertyException;

import jeus.connector.ConnectorUtility;
import jeus.connector.management.JCAResourceInternal;
import jeus.connector.metadata.AdministeredObjectMetadata;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jndi.jns.common.PropertyReference;
import jeus.util.ClassUtil;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JndiENC;

public class AdministeredObjectObjectFactory implements ObjectFactory {

	protected final static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.enc");

	public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
		PropertyReference ref = (PropertyReference)object;
		AdministeredObjectInfo administeredObjectInfo = (AdministeredObjectInfo)ref.get(0).getContent();
		
		String resourceAdapterModuleName = administeredObjectInfo.getResourceAdapter();
		JCAResourceInternal resourceAdapter = ResourceAdapterModuleDeployer.getJCAResource(resourceAdapterModuleName);
		// When the plain module name is not deployed and it starts with '#', the lookup is retried
		// with the application name from address 1 put in front. For example, application "shop"
		// and module "#rar1" give "shop#rar1".
		if (resourceAdapter == null) {
			// a name starting with '#' is relative to the application
			if (resourceAdapterModuleName.startsWith("#") && ref.get(1).getContent() != null) {
				String applicationName = (String) ref.get(1).getContent();
				resourceAdapterModuleName = applicationName + resourceAdapterModuleName;
				resourceAdapter = ResourceAdapterModuleDeployer.getJCAResource(resourceAdapterModuleName);
			}
			// The exception reports the last name tried, which is the prefixed one if the retry
			// happened.
			if (resourceAdapter == null) {
				throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1202, resourceAdapterModuleName));
			} 
		}
		
		return createAdministeredObject(resourceAdapter, administeredObjectInfo);
	}

	@SuppressWarnings("ConstantConditions")
	private Object createAdministeredObject(JCAResourceInternal resourceAdapter, AdministeredObjectInfo administeredObjectInfo) throws Exception {

		String className = administeredObjectInfo.getClassName();
		String interfaceName = administeredObjectInfo.getInterfaceName();
		Map<String, AdministeredObjectMetadata> administeredObjList = resourceAdapter.getRAInfo().getAdministeredObjectList();
		AdministeredObjectMetadata administeredObjectMetadata = null;
		// The metadata map is searched for a key equal to the class name. A null class name
		// matches nothing and ends in the EnvironmentException below.
		for (String key : administeredObjList.keySet()) {
			if (key.equals(className)) {
				administeredObjectMetadata = administeredObjList.get(key);
				break;
			}
		}
		
		if (administeredObjectMetadata == null) {
			throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._17, className, resourceAdapter.getRAInfo().getModuleId()));
		}


		// A null or empty interface name skips this check. Otherwise it must be one of the
		// interfaces the adapter declares for that class.
		if (interfaceName != null && !"".equals(interfaceName)&& !administeredObjectMetadata.getInterfaces().contains(interfaceName)) {
			throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._17, className, resourceAdapter.getRAInfo().getModuleId(), interfaceName));
		}

		// The class must be visible to the loader stored under "jeus.contextloader" in the current
		// execution context map.
		ClassLoader cl = (ClassLoader) ExecutionContext.getExecutionContext().getExecutionContextMap().get("jeus.contextloader");
		Class clazz = cl.loadClass(className);
		Object administeredObject = clazz.newInstance();

		// Each property becomes a setter call: the type name is mapped to a class, the value is
		// converted to it, and the first letter of the name is capitalised. For example,
		// "serverName" calls setServerName.
		for (ResourceConfigurationProperty entry : administeredObjectMetadata.getConfigPropertyList()) {
			Class[] parameterTypes = new Class[] { ConnectorUtility.getPrimitiveTypeClass(entry.getType()) };
			Object[] parameterValues = new Object[] { ConnectorUtility.getPrimitiveClassValue(parameterTypes[0], entry.getValue())};
			String methodName = entry.getName().substring(0, 1).toUpperCase() + entry.getName().substring(1);
			try {
				ConnectorUtility.invokeMethod(clazz, "set" + methodName, parameterTypes, administeredObject, parameterValues);
			} catch (Throwable t) {
				// When no setter takes the primitive type, the call is retried with its wrapper
				// (int becomes Integer). If the retry also fails, an InvalidPropertyException
				// carrying the first failure is thrown. Any other failure is wrapped in a
				// ResourceException.
				if (t instanceof NoSuchMethodException || t instanceof NoSuchMethodError) {
					parameterTypes[0] = ClassUtil.getWrapperClass(parameterTypes[0]);
					try {
						ConnectorUtility.invokeMethod(clazz, "set" + methodName, parameterTypes, administeredObject, parameterValues);
					} catch (Throwable tt) {
						throw new InvalidPropertyException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1521, methodName, clazz.getName()), t);
					}
				} else {
					throw new ResourceException(t);
				}
			}
		}

	
		// The info's own properties go second with the same setter and wrapper-retry rule, so they
		// override the adapter's values for the same name.
		for (ResourceConfigurationProperty entry : administeredObjectInfo.getProperties()) {
			Class[] parameterTypes = new Class[] { ConnectorUtility.getPrimitiveTypeClass(entry.getType()) };
			Object[] parameterValues = new Object[] { ConnectorUtility.getPrimitiveClassValue(parameterTypes[0], entry.getValue())};
			String methodName = entry.getName().substring(0, 1).toUpperCase() + entry.getName().substring(1);
			try {
				ConnectorUtility.invokeMethod(clazz, "set" + methodName, parameterTypes, administeredObject, parameterValues);
			} catch (Throwable t) {
				if (t instanceof NoSuchMethodException || t instanceof NoSuchMethodError) {
					parameterTypes[0] = ClassUtil.getWrapperClass(parameterTypes[0]);
					try {
						ConnectorUtility.invokeMethod(clazz, "set" + methodName, parameterTypes, administeredObject, parameterValues);
					} catch (Throwable tt) {
						throw new InvalidPropertyException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1521, methodName, clazz.getName()), t);
					}
				} else {
					throw new ResourceException(t);
				}
			}
		}

		return administeredObject;
	}
}
