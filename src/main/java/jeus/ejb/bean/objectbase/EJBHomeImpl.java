/*
 * Home objects that act either as a remote EJB home or as the home backing a local home. A home
 * marked local through setRemoteEJBHome is serialized as the paired remote home's RMI stub; any
 * other home is serialized as its own stub. setContainer must run before the other calls, because
 * they read the container for the security policy ID, metadata, home handle and finder work.
 * getEJBMetaData and getHomeHandle each set an EJB security context, check one method permission
 * and clear the context in a finally block. Instant-QL finders run only on a CMP 2 entity
 * container and fail with FinderException on any other container.
 */
package jeus.ejb.bean.objectbase;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBMetaData;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.baseimpl.AbstractEJBHome;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.Container;
import jeus.ejb.container.InterfaceContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB1;
import jeus.util.message.JeusMessage_EJB13;

public abstract class EJBHomeImpl extends AbstractEJBHome implements EJBInstanceFinder
{
	/**
	 * Transient, so it is not serialized. It stays null until setContainer runs.
	 */
	public transient InterfaceContainer container;
	/**
	 * Stays false unless setRemoteEJBHome is called. It selects which stub writeReplace returns
	 * and is passed to the container's instant-QL finder.
	 */
	protected boolean isLocal;
    
	/**
	 * Set only through setRemoteEJBHome. writeReplace dereferences it whenever isLocal is true.
	 */
	private transient EJBHomeImpl remoteEJBHome;
	
	/**
	 * Optional link to a local home. When it is non-null, unexport unexports it as well.
	 */
	private transient EJBLocalHomeImpl localHomeImpl;
	
	protected EJBHomeImpl()
	{
		super();
	}
	
    /**
     * Serialization hook: the stream gets an RMI stub instead of this object. Any failure,
     * including a null remoteEJBHome on a local home, is logged and rethrown as
     * WriteAbortedException, which aborts the write.
     */
    public java.lang.Object writeReplace() throws ObjectStreamException
    {
    	try
    	{
    		if (isLocal)
    		{
    			// replace EJBLocalHome with RMI stub
        		return remoteEJBHome.getRMIStub();
    		}
    		else
    		{
    			// replace EJBHome with RMI stub
    			return getRMIStub();
    		}
    	}
    	catch (Exception t)
    	{
            if (logger.isLoggable(JeusMessage_EJB1._1567_LEVEL))
                logger.logp(JeusMessage_EJB1._1567_LEVEL, "EJBHomeImpl", "writeReplace", JeusMessage_EJB1._1567, t);
            
    		throw new WriteAbortedException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1567), t);
    	}
    }
    
    public void unexport() throws NoSuchObjectException
    {
    	// The base unexport runs before the linked local home is marked unexported.
    	super._unexport();
    	
    	if (localHomeImpl != null)
    	{
    		localHomeImpl.unexport();
    		if (logger.isLoggable(JeusMessage_EJB1._1581_LEVEL))
                logger.logp(JeusMessage_EJB1._1581_LEVEL, "EJBHomeImpl", "unexport", JeusMessage_EJB1._1581);
    	}
    }
    
	public void setContainer(InterfaceContainer con)
	{
		super._setContainer(con);
		container = con;
		// Reads the RMI choice from the container's bean pair, so con must not be null.
		useJeusRmi = container.getBeanPair().useJeusRmi();
	}

  protected Container getContainer() {
    return container;
  }
    
    public void setEJBLocalHomeImpl(EJBLocalHomeImpl localHomeImpl)
    {
    	this.localHomeImpl = localHomeImpl;
    }

	public EJBMetaData getEJBMetaData() throws RemoteException
    {
    	checkState();
        try
        {
    		// If the context cannot be set, the caller gets an unchecked JeusRuntimeException
    		// rather than a RemoteException. The finally below is not reached in that case,
    		// because nothing has been set to clear.
    		EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
        }
        catch (Throwable e)
        {
        	throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), e);
        }
        
        try
        {
            EJBMethodPermission rsc = getGetEJBMetaDataRsc();
            try
            {
            	// A ServiceException means the check itself failed and becomes a runtime
            	// exception. A SecurityException means permission was denied, and it reaches the
            	// client as a RemoteException.
            	EJBSecurity.checkEJBMethodPermission(rsc);
            }
            catch (ServiceException e)
            {
            	throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
            }
            catch (jeus.security.base.SecurityException e)
            {
                if (logger.isLoggable(JeusMessage_EJB1._1588_LEVEL))
                    logger.logp(JeusMessage_EJB1._1588_LEVEL, "EJBHomeImpl", "getEJBMetaData", JeusMessage_EJB1._1588);
                
            	throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1588));
            }

            return container.getEJBMetaData();
        }
        finally
        {
        	// Runs whether the metadata is returned, access is denied or the check fails, so the
        	// context set above never outlives this call.
        	EJBSecurity.clearEJBSecurityContext();
        }
    }

    public final HomeHandle getHomeHandle() throws RemoteException
    {
    	// Follows the same set, check and clear sequence as getEJBMetaData, but with literal
    	// failure messages.
    	checkState();
        try
        {
        	EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
        }
        catch (Throwable e)
        {
        	throw new JeusRuntimeException("Exception occurred during set EJBSecurityContext", e);
        }
        
        try
        {
            EJBMethodPermission rsc = getGetHomeHandleRsc();
            try
            {
            	EJBSecurity.checkEJBMethodPermission(rsc);
            }
            catch (ServiceException e)
            {
            	throw new JeusRuntimeException("Exception occurred", e);
            }
            catch (jeus.security.base.SecurityException e)
            {
                if (logger.isLoggable(JeusMessage_EJB1._1594_LEVEL))
                    logger.logp(JeusMessage_EJB1._1594_LEVEL, "EJBHomeImpl", "getHomeHandle", JeusMessage_EJB1._1594);
                
            	throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1594));
            }

            return container.getHomeHandle();
        }
        finally
        {
        	EJBSecurity.clearEJBSecurityContext();
        }
    }


	public void remove(Object primaryKey) throws RemoveException, RemoteException
	{
	}

	public void __remove(Object primaryKey) throws RemoveException, RemoteException
	{
	}
	
	public void remove(Handle primaryKey) throws RemoveException, RemoteException
	{
	}
	
	public Collection findWithInstantQL(String ejbQL) throws FinderException, RemoteException
	{
		// Only a CMEntityContainer reporting CMP version 2 is accepted. For example, a CMP version
		// 1 container, or a container of any other type, is logged and answered with
		// FinderException.
		if (container instanceof CMEntityContainer && ((CMEntityContainer)container).getCMPVersion() == 2)
			return ((CMEntityContainer)container).findWithInstantQL(ejbQL, isLocal, false);
		else
		{
            if (logger.isLoggable(JeusMessage_EJB1._1598_LEVEL))
                logger.logp(JeusMessage_EJB1._1598_LEVEL, "EJBHomeImpl", "findWithInstantQL", JeusMessage_EJB1._1598);
            
			throw new FinderException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1598));
		}
	}
	
	public Collection __findWithInstantQL(String ejbQL) throws FinderException, RemoteException
	{
		// Identical to findWithInstantQL except that it passes true instead of false as the last
		// argument and logs a different message.
		if (container instanceof CMEntityContainer && ((CMEntityContainer)container).getCMPVersion() == 2)
			return ((CMEntityContainer)container).findWithInstantQL(ejbQL, isLocal, true);
		else
		{
            if (logger.isLoggable(JeusMessage_EJB1._1601_LEVEL))
                logger.logp(JeusMessage_EJB1._1601_LEVEL, "EJBHomeImpl", "__findWithInstantQL", JeusMessage_EJB1._1601);
            
			throw new FinderException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1601));
		}
	}

	public final void setRemoteEJBHome(EJBHomeImpl remoteEJBHome)
	{
		// Marks this home as local. From here on, writeReplace serializes the given remote home's
		// stub instead of this home's own.
		this.isLocal = true;
		this.remoteEJBHome = remoteEJBHome;
	}
	
	public final EJBHomeImpl getRemoteEJBHome()
	{
		return remoteEJBHome;
	}
}
