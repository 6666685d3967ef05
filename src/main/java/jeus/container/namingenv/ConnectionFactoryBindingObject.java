/*
 * Wraps a connection factory's settings in a JNDI reference that names
 * ConnectionFactoryObjectFactory as the factory to rebuild it. The resource info goes in at
 * position 0 and the client-side application name at position 1.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.management.j2ee.DeploymentContext;

public class ConnectionFactoryBindingObject extends ResourceBindingObject {
	private static final long serialVersionUID = -7812305330764006525L;

	public ConnectionFactoryBindingObject(ConnectionFactoryInfo connectionFactoryInfo) {
		super(connectionFactoryInfo);
	}

	public Reference getReference() throws NamingException {
		// The reference is built on the first call and kept in the inherited field, so later calls
		// return the same instance. The captured application name comes from the deployment
		// context at that first call.
		if (reference == null) {
			reference = new PropertyReference(getClass().getName(), ConnectionFactoryObjectFactory.class.getName(),
					null);
			reference.add(0, new SerializableRefAddr("connection-factory-info", resourceInfo));
			reference.add(1, new SerializableRefAddr("application-name", DeploymentContext.ClientSideCurrentContext().getApplicationName()));
		}
		return reference;
	}
}
