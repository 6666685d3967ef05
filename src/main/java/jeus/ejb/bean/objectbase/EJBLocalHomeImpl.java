/*
 * Local EJB home base that holds its container and an unexported flag. When serialized indirectly,
 * it is replaced by a SerializableEJBLocalHome built from the container's EJB id, so _setContainer
 * must run before serialization.
 */
package jeus.ejb.bean.objectbase;

import javax.ejb.EJBLocalHome;

import jeus.ejb.container.Container;
import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableEJBLocalHome;
import jeus.ejb.io.SerializableObjectFactory;

public abstract class EJBLocalHomeImpl implements EJBLocalHome, IndirectlySerializable
{
	public abstract void setDelegate(Object obj);
	
	protected boolean unexported = false;	
	protected Container container;

  public void _setContainer(Container container) {
    this.container = container;
  }
	
	public SerializableObjectFactory getSerializableObjectFactory()
	{
		return new SerializableEJBLocalHome(container.getEJBId());
	}
	
	public void unexport()
	{
		unexported = true;
	}
}
