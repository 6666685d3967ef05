/*
 * Records only an EJB id; createObject resolves it through EJBEngine to that container's local
 * home, and throws IOException when the id is null or no container is found for it.
 */
package jeus.ejb.io;

import java.io.IOException;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;

public class SerializableEJBLocalHome implements SerializableObjectFactory {

	private String ejbId;

	public SerializableEJBLocalHome(String ejbId) {
		this.ejbId = ejbId;
	}
	
	public Object createObject() throws IOException {
		
		if (ejbId == null)
			throw new IOException("ejbId is null");
		
		BeanContainer container = EJBEngine.getContainer(ejbId);
		
		if (container == null)
			throw new IOException("EJB " + ejbId + " does not exist");
		
		return container.getEJBLocalHome();
	}
}
