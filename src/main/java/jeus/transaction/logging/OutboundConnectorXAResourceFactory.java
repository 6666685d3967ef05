/*
 * Builds an XAResource for an outbound resource adapter from a Reference made by ConnectorFactory.
 * Its addresses hold the module name, the configuration properties, the Subject and the connection
 * factory class name. open() finds the deployed adapter and creates a ManagedConnectionFactory
 * with the adapter's class loader. It then opens one ManagedConnection and keeps that connection's
 * XAResource. The connection is kept in managedConnection so that close() can destroy it.
 */
package jeus.transaction.logging;

import java.util.HashSet;
import java.util.Set;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import jeus.connector.ConnectorFactory;
import jeus.connector.ManagedResourceAdapter;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_TM3;

public final class OutboundConnectorXAResourceFactory extends AbstractXAResourceFactory {
	private static final long serialVersionUID = -134614200505131685L;

	private transient ManagedConnection managedConnection;

	public OutboundConnectorXAResourceFactory(Reference ref) {
		super(ref);
	}

	@Override
	protected void open() throws Exception {
		String factoryClassName = ref.getFactoryClassName();
		if (factoryClassName.equals(ConnectorFactory.class.getName())) {
			// get variable from Reference Object
			String moduleName = (String) ref.get(0).getContent();
			// Unchecked cast; address 1 must hold a HashSet of properties.
			Set<ResourceConfigurationProperty> properties = (HashSet<ResourceConfigurationProperty>) ref.get(1)
					.getContent();
			Subject subject = (Subject) ref.get(2).getContent();
			String cfClass = (String) ref.get(3).getContent();

			ManagedResourceAdapter managedRA;
			try {
				// A lookup failure is treated like a missing adapter, so both give the same
				// XAResourceFactoryCreationException.
				managedRA = ResourceAdapterModuleDeployer.getManagedResourceAdapter(moduleName);
			} catch (ResourceException e) {
				managedRA = null;
			}
			if (managedRA == null) {
				throw new XAResourceFactoryCreationException(
						JeusMessageBundles.getMessage(JeusMessage_JCA0._1516, moduleName));
			}

			// The module's class loader is passed so that cfClass and its properties resolve
			// against the adapter's own classes.
			ManagedConnectionFactory mcf = ConnectorFactory.createManagedConnectionFactory(cfClass, properties,
					managedRA.getModuleClassLoader());
			if (mcf == null) {
				throw new XAResourceFactoryCreationException(
						JeusMessageBundles.getMessage(JeusMessage_JCA0._1516, moduleName));
			}

			// No ConnectionRequestInfo is given; the Subject from the reference is the only
			// credential.
			managedConnection = mcf.createManagedConnection(subject, null);
			try {
				xaResource = managedConnection.getXAResource();
			} catch (ResourceException e) {
				// The connection is destroyed before rethrowing, so a failed open leaves no
				// physical connection behind.
				close(null);
				throw e;
			}
		} else {
			throw new ResourceException("unknown factory reference : " + factoryClassName);
		}
	}

	@Override
	public synchronized void close(XAResource xaResource) {
		if (managedConnection != null) {
			try {
				// destroy() is used rather than cleanup(), so the physical connection is not
				// reused; any Throwable is logged and swallowed.
				managedConnection.destroy();
			} catch (Throwable th) {
				logger.log(JeusMessage_TM3._5494_LEVEL, JeusMessage_TM3._5494, th);
			} finally {
				managedConnection = null;
			}
		}
		this.xaResource = null;
	}

	@Override
	public String toString() {
		// Only the module name at address 0 is shown, read from the reference on each call.
		return "ConnectorXAResourceFactory[" + ref.get(0).getContent() + "]";
	}
}
