/*
 * Serves as a serializable binding that holds a DataSourceInfo and gives JNDI a reference naming
 * DataSourceObjectFactory as the factory that resolves it.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;

public class DataSourceBindingObject extends ResourceBindingObject {
	private static final long serialVersionUID = -3458976872358060996L;

	public DataSourceBindingObject(DataSourceInfo dataSourceInfo) {
		super(dataSourceInfo);
	}
	
	@Override
	public Reference getReference() throws NamingException {
		// The reference is built on first call and cached in the inherited field. The info is
		// stored at address 0, the slot an object factory reads with get(0).
		if (reference == null) {
			reference = new PropertyReference(getClass().getName(), DataSourceObjectFactory.class.getName(), null);
			reference.add(0, new SerializableRefAddr("data-source-info", resourceInfo));
		}
		
		return reference;
	}
}
