/*
 * Records an EJB id and a primary key so that an entity bean's local object can be looked up
 * again. createObject finds the container through EJBEngine and asks it for the local object of
 * that key.
 */
package jeus.ejb.io;

import java.io.IOException;

import javax.ejb.EJBLocalObject;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.ejb.container.EntityContainer;

public class SerializableEJBLocalObject implements SerializableObjectFactory {

	private String ejbId;

	private Object primaryKey;

	public SerializableEJBLocalObject(String ejbId, Object primaryKey) {
		this.ejbId = ejbId;
		this.primaryKey = primaryKey;
	}
	
	public Object createObject() throws IOException {
		
		if (ejbId == null) {
			throw new IOException("ejbId is null");
		}
		
		BeanContainer container = EJBEngine.getContainer(ejbId);
		if (container == null) {
			throw new IOException("EJB " + ejbId + " does not exist");
		}
		
		// The container is cast to EntityContainer, so any other container type fails here with
		// ClassCastException.
		EJBLocalObject obj = (EJBLocalObject) ((EntityContainer) container).getEJBObjectOfInternal(primaryKey, true, true);
		
		return obj;
	}
}
