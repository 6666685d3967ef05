/*
 * Rebuilds the XAResource of an inbound resource adapter endpoint from a JNDI Reference made by
 * ConnectorFactory. Its first three addresses hold the module name, the activation spec id and the
 * ActivationSpec instance. open() finds the deployed adapter for the module and asks it for the XA
 * resources of that one spec. It keeps the first resource in the xaResource field from the parent
 * class, and close() only clears that field again.
 */
package jeus.transaction.logging;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.transaction.xa.XAResource;

import jeus.connector.ConnectorFactory;
import jeus.connector.ManagedResourceAdapter;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

public class InboundConnectorXAResourceFactory extends AbstractXAResourceFactory {
	private static final long serialVersionUID = -5040710299285973674L;

	public InboundConnectorXAResourceFactory(Reference ref) {
		super(ref);
	}

	@Override
	protected void open() throws Exception {
		assert (ref != null);

		String factoryClassName = ref.getFactoryClassName();
		// Only references made by ConnectorFactory are understood; any other factory class ends in
		// a ResourceException.
		if (factoryClassName.equals(ConnectorFactory.class.getName())) {
			// Address order is fixed: 0 module name, 1 activation spec id, 2 spec instance;
			// toString reads the same positions.
			String moduleName = (String) ref.get(0).getContent();
			String activationSpecId = (String) ref.get(1).getContent();
			ActivationSpec activationSpecInstance = (ActivationSpec) ref.get(2).getContent();

			ManagedResourceAdapter managedRA = ResourceAdapterModuleDeployer.getManagedResourceAdapter(moduleName);
			if (managedRA == null) {
				throw new XAResourceFactoryCreationException(
						JeusMessageBundles.getMessage(JeusMessage_JCA0._1516, moduleName));
			}

			XAResource[] xaResources = managedRA.getXAResources(new ActivationSpec[] { activationSpecInstance });
			// Having no resource is logged, not thrown, and open returns without assigning
			// xaResource.
			if (xaResources == null || xaResources.length == 0) {
				logger.log(JeusMessage_JCA0._1517_LEVEL, JeusMessage_JCA0._1517, activationSpecId, moduleName);
				return;
			}

			// Only the first resource is kept, even when the adapter returns several for the spec.
			xaResource = xaResources[0];
		} else {
			throw new ResourceException("Unknown factory reference : " + factoryClassName);
		}
	}

	@Override
	public void close(XAResource xaResource) {
		// The argument is ignored and nothing is released in the adapter; only the reference is
		// dropped.
		this.xaResource = null;
	}

	@Override
	public String toString() {
		String moduleName = (String) ref.get(0).getContent();
		String activationSpecId = (String) ref.get(1).getContent();
		return "InboundConnectorXAResourceFactory[" + moduleName + "#" + activationSpecId + "]";
	}
}
