/*
 * Wraps an administered object's settings in a JNDI reference that names
 * AdministeredObjectObjectFactory as the factory to rebuild it. The resource info goes in at
 * position 0 and the client-side application name at position 1.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.management.j2ee.DeploymentContext;

public class AdministeredObjectBindingObject extends ResourceBindingObject {
	private static final long serialVersionUID = 5630556350434404638L;

	public AdministeredObjectBindingObject(AdministeredObjectInfo administeredObjectInfo) {
		super(administeredObjectInfo);
	}

	public Reference getReference() throws NamingException {
		// The reference is built on the first call and kept in the inherited field, so later calls
		// return the same instance. The factory reads both addresses back by index, so their order
		// must stay fixed.
		if (reference == null) {
			reference = new PropertyReference(getClass().getName(), AdministeredObjectObjectFactory.class
					.getName(), null);
			reference.add(0, new SerializableRefAddr("administered-object-info", resourceInfo));
			reference.add(1, new SerializableRefAddr("application-name", DeploymentContext.ClientSideCurrentContext().getApplicationName()));
		}
		return reference;
	}
}
