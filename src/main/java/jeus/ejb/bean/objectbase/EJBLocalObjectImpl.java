/*
 * Local EJB object for entity beans that carries out container-managed relationship calls. Create,
 * remove and get relation each build a relationship RemoteRequest for the delegate EJBObjectImpl,
 * call preInvoke, act on the bean's FieldAccessor, and then run postInvoke before any failure is
 * rethrown as EJBException. setContainer must supply the CMEntityContainer and its RelationManager
 * beforehand. Once a RelationManager is set, equality, hashing and serialization go by the
 * delegate's primary key; before that, equality is by identity. While the object is unexported,
 * relation calls throw IllegalArgumentException until reexport is called.
 */
package jeus.ejb.bean.objectbase;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.Container;
import jeus.ejb.container.RelationManager;
import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableEJBLocalObject;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB1;

public abstract class EJBLocalObjectImpl implements EJBLocalObject, IndirectlySerializable 
{
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.object");
	/**
	 * Has no elements, so a single instance can be shared by every caller.
	 */
	public static final EJBLocalObjectImpl [] dummyArray = new EJBLocalObjectImpl[0];
	/**
	 * Engine type codes compared with rMan.getEngineType(). getFieldAccessorBean singles out 3 and
	 * treats any other value alike.
	 */
	private static final int EXCLUSIVE_ACCESS = 1;
	private static final int SINGLE_OBJECT = 2;
	private static final int MULTIPLE_OBJECT = 3;

	protected boolean unexported = false;
	
	/**
	 * Stays null until setContainer runs. equals and hashCode test it to choose between identity
	 * and primary-key semantics.
	 */
	private RelationManager rMan;
	private Container container;

	public void _createRelation(int fieldIdx, EJBLocalObject targetObject)
	{
		// The check runs before any request exists, so neither preInvoke nor postInvoke happens
		// for an unexported object.
		if (unexported)
	    {
            if (logger.isLoggable(JeusMessage_EJB1._1652_LEVEL))
                logger.logp(JeusMessage_EJB1._1652_LEVEL, "EJBLocalObjectImpl", "_createRelation", JeusMessage_EJB1._1652);
            
	        throw new IllegalArgumentException();
	    }

		EJBObjectImpl objImpl = getDelegate();
		RemoteRequest request = new RemoteRequest();
		request.ejbObject = objImpl;
		// Uses Supports and flags the request as relationship access, so the container runs it in
		// whatever transaction is already active, if any.
		request.txAttr = TransactionInfo.Supports;
		request.methodType = RemoteRequest.NORMAL;
		request.isForRelationship = true;
		try
		{
			// preInvoke sits inside the try, so postInvoke in the finally runs even when preInvoke
			// itself throws.
			container.preInvoke(request);
			FieldAccessor ejbBean = getFieldAccessorBean(request);
		    	
			rMan.createRelationFromPair(ejbBean, fieldIdx, targetObject);
		}
		catch (Throwable ex)
		{
            if (logger.isLoggable(JeusMessage_EJB1._1653_LEVEL))
                logger.logp(JeusMessage_EJB1._1653_LEVEL, "EJBLocalObjectImpl", "_createRelation", JeusMessage_EJB1._1653, new Object[]{String.valueOf(fieldIdx), targetObject}, ex);
            
			// The failure is stored on the request instead of thrown, so postInvoke sees it before
			// the EJBException is raised below.
			request.exception = ex;
		}
		finally
		{
			container.postInvoke(request);
		}

		if (request.exception != null)
		{
            if (logger.isLoggable(JeusMessage_EJB1._1654_LEVEL))
                logger.logp(JeusMessage_EJB1._1654_LEVEL, "EJBLocalObjectImpl", "_createRelation", JeusMessage_EJB1._1654, request.exception);
            
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1654, request.exception), (Exception)request.exception);
		}
	}

    /**
     * With engine type 3, the bean comes from the context that preInvoke attached to the request.
     * With any other type, for example 1 or 2, it comes from the delegate's own context.
     */
    private FieldAccessor getFieldAccessorBean(RemoteRequest request) throws Throwable {
        FieldAccessor ejbBean;
        if (rMan.getEngineType() == MULTIPLE_OBJECT) {
        	ejbBean = (FieldAccessor)request.ejbContext.ejbBean;
        }else{
        	ejbBean =  (FieldAccessor)getDelegate().getContext().ejbBean;
        }
        return ejbBean;
    }

    /**
     * Follows the same sequence as _createRelation but calls removeRelationFromPair. The final
     * failure is thrown without a second log entry.
     */
    public void _removeRelation(int fieldIdx, EJBLocalObject targetObject)
	{
		if (unexported)
	    {
            if (logger.isLoggable(JeusMessage_EJB1._1658_LEVEL))
                logger.logp(JeusMessage_EJB1._1658_LEVEL, "EJBLocalObjectImpl", "_removeRelation", JeusMessage_EJB1._1658);
            
	        throw new IllegalArgumentException();
	    }

		EJBObjectImpl objImpl = getDelegate();
		RemoteRequest request = new RemoteRequest();
		request.ejbObject = objImpl;
		request.txAttr = TransactionInfo.Supports;
		request.methodType = RemoteRequest.NORMAL;
		request.isForRelationship = true;
		try
		{
			container.preInvoke(request);
            FieldAccessor ejbBean = getFieldAccessorBean(request);
		    	
			rMan.removeRelationFromPair(ejbBean, fieldIdx, targetObject);
		}
		catch (Throwable ex)
		{
            if (logger.isLoggable(JeusMessage_EJB1._1659_LEVEL))
                logger.logp(JeusMessage_EJB1._1659_LEVEL, "EJBLocalObjectImpl", "_removeRelation", JeusMessage_EJB1._1659, new Object[]{targetObject, String.valueOf(fieldIdx)}, ex);
            
			request.exception = ex;
		}
		finally
		{
			container.postInvoke(request);
		}
		
		if (request.exception != null)
		{
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1660, request.exception), (Exception)request.exception);
		}
	}

	public Object _getRelation(int fieldIdx)
	{
		if (unexported)
	    {
            if (logger.isLoggable(JeusMessage_EJB1._1663_LEVEL))
                logger.logp(JeusMessage_EJB1._1663_LEVEL, "EJBLocalObjectImpl", "_getRelation", JeusMessage_EJB1._1663);
            
	        throw new IllegalArgumentException();
	    }

		EJBObjectImpl objImpl = getDelegate();
		RemoteRequest request = new RemoteRequest();
		request.ejbObject = objImpl;
		request.txAttr = TransactionInfo.Supports;
		request.methodType = RemoteRequest.NORMAL;
		// Marks the request as read-only, unlike the create and remove paths, which leave this
		// field untouched.
		request.updating = false;
		request.isForRelationship = true;
		
		Object returnValue = null;
		try
		{
			container.preInvoke(request);
            FieldAccessor ejbBean = getFieldAccessorBean(request);
		    	
			// Reads the relationship field through the accessor. Because every failure leads to an
			// exception below, a null result can only come from _get itself.
			returnValue = ejbBean._get(fieldIdx, false);
		}
		catch (Throwable ex)
		{
            if (logger.isLoggable(JeusMessage_EJB1._1664_LEVEL))
                logger.logp(JeusMessage_EJB1._1664_LEVEL, "EJBLocalObjectImpl", "_getRelation", JeusMessage_EJB1._1664, String.valueOf(fieldIdx), ex);
            
		    request.exception = ex;
		}
		finally
		{
			container.postInvoke(request);
		}
	
		if (request.exception != null)
		{
            if (logger.isLoggable(JeusMessage_EJB1._1665_LEVEL))
                logger.logp(JeusMessage_EJB1._1665_LEVEL, "EJBLocalObjectImpl", "_getRelation", JeusMessage_EJB1._1665, request.exception);

			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1665, request.exception), (Exception)request.exception);
		}

		return returnValue;
	}

	public abstract void setDelegate(Object obj);
	public abstract EJBObjectImpl getDelegate();
	public abstract int getInterfaceHash();

	/**
	 * Takes the RelationManager from the container. Relation calls made before this would
	 * dereference a null container or manager.
	 */
	public void setContainer(CMEntityContainer con)
	{
		this.container = con;
		rMan = con.rMan;
	}

    public void unexport()
	{
		unexported = true;
	}
	
	/**
	 * Clears the flag that unexport set, so relation calls are allowed again.
	 */
	public void reexport()
	{
		unexported = false;
	}
	
	public boolean isUnexported()
    {
        return this.unexported;
    }

    /**
     * Both delegates are cast to EJBEntityObjectImpl. For example, two distinct local objects
     * whose delegates hold equal primary keys are equal. Without a RelationManager, only the same
     * instance is equal.
     */
    public boolean equals(Object obj)
	{	
		if (rMan == null)
			return this == obj;
		
		if (this == obj)
			return true;
		
		return (obj instanceof EJBLocalObjectImpl &&
		((EJBEntityObjectImpl) getDelegate()).primaryKey.equals(
				((EJBEntityObjectImpl) ((EJBLocalObjectImpl) obj).getDelegate()).primaryKey));
	}
	
	/**
	 * Uses the same switch on rMan as equals, so objects that are equal always get equal hash
	 * codes.
	 */
	public int hashCode()
	{
		if (rMan == null)
			return super.hashCode();
		else
			return ((EJBEntityObjectImpl) getDelegate()).primaryKey.hashCode();
	}
	
	public SerializableObjectFactory getSerializableObjectFactory()
	{
		// The factory records the delegate container's EJB id and the primary key, and only the
		// delegate is cast here.
		EJBEntityObjectImpl delegate = (EJBEntityObjectImpl)getDelegate();
		return new SerializableEJBLocalObject(delegate.container.getEJBId(), delegate.primaryKey);
	}	
}
