/*
 * Implements the remote home view on top of a SessionEntityContainer set through _setContainer.
 * Creation and stateful lookup by instance key are delegated to the container, and created objects
 * are returned as IIOP stubs when running over IIOP. getEJBMetaData and getHomeHandle each bind a
 * security context, check a method permission, return the container's answer and clear the context
 * in a finally block. Removal by primary key is always rejected, removal by handle is delegated,
 * and serialization replaces the home with its RMI stub. The create, find, remove and metadata
 * operations begin with checkState.
 */
package jeus.ejb.baseimpl;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB1;

/**
 * Base of the remote EJB home implementations for session and entity containers.
 */
public abstract class EJBHomeBase extends AbstractEJBHome {

	public static String classname = EJBHomeBase.class.getName();

	/**
	 * Transient and set in this class only by _setContainer, so it is null on a new or
	 * deserialized home until that call.
	 */
	public transient SessionEntityContainer container;

	protected boolean isLocal;

	private transient EJBHomeBase remoteEJBHome;

	private transient EJBLocalHomeBase localHomeImpl;

	protected EJBHomeBase() {
	}

	protected EJBObject _create(Method createMethod, Object[] args) throws Exception {
		checkState();

		// The container builds the EJBOBJECT-type interface object; the cast expects an
		// EJBObjectBase.
		EJBIfObject ifObject = container.createObject(EJBIfObjectType.EJBOBJECT, createMethod, args);
		EJBObjectBase ejbObject = (EJBObjectBase) ifObject;
		// Over IIOP the caller receives the object's IIOP stub instead of the object itself.
		if (AbstractContainer.isIIOP()) {
			return ejbObject.getIIOPStub();
		}
		return ejbObject;
	}

	public final EJBObject _findByInstanceKey(String sesID) throws RemoteException {
		checkState();
		// Only works with a stateful session container: any other container type fails the cast
		// with ClassCastException.
		return (EJBObject) ((StatefulSessionContainer) container).findByInstanceKey(EJBIfObjectType.EJBOBJECT, sesID);
	}

	/**
	 * When serialized, this home is replaced with its RMI stub.
	 */
	public Object writeReplace() throws ObjectStreamException {
		try {
			// Any failure to obtain the stub is logged and reported as WriteAbortedException,
			// which aborts the enclosing serialization.
			return getRMIStub();

		} catch (Exception t) {
            if(logger.isLoggable(JeusMessage_EJB1._1567_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1567_LEVEL, "EJBHomeImpl", "writeReplace", JeusMessage_EJB1._1567, t);
            }
			throw new WriteAbortedException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1567), t);
		}
	}

	public void _setContainer(SessionEntityContainer con) {
		super._setContainer(con);
		container = con;
		// useJeusRmi is refreshed from the container's bean info each time a container is set.
		useJeusRmi = container.getBeanInfo().useJeusRmi();
	}

	public SessionEntityContainer _getContainer() {
		return container;
	}

	@Override
	public EJBMetaData getEJBMetaData() throws RemoteException {
		checkState();

		// set EJBSecurityContext
		try {
			// Bound with no bean instance and an empty argument list. A failure here happens
			// before the try block, so no context is left to clear.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, null_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException("An exception occurred while setting EJBSecurityContext.", e);
		}

		try {
			// ejb permissions check
			EJBMethodPermission rsc = getGetEJBMetaDataRsc();
			try {
				EJBSecurity.checkEJBMethodPermission(rsc);
			} catch (ServiceException e) {
				throw new JeusRuntimeException("an exception occurred.", e);
			} catch (jeus.security.base.SecurityException e) {
                if(logger.isLoggable(JeusMessage_EJB1._1588_LEVEL)) {
                    logger.logp(JeusMessage_EJB1._1588_LEVEL, "EJBHomeImpl", "getEJBMetaData", JeusMessage_EJB1._1588);
                }
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1588));
			}

			return container.getEJBMetaData();
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public final HomeHandle getHomeHandle() throws RemoteException {
		checkState();

		// set EJBSecurityContext
		try {
			// Same sequence as getEJBMetaData: bind the context, check the get-home-handle
			// permission, return the container's handle and clear the context in finally.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException("An exception occurred while setting EJBSecurityContext.", e);
		}

		try {
			EJBMethodPermission rsc = getGetHomeHandleRsc();
			try {
				EJBSecurity.checkEJBMethodPermission(rsc);
			} catch (ServiceException e) {
				throw new JeusRuntimeException("an exception occurred.", e);
			} catch (jeus.security.base.SecurityException e) {
                if(logger.isLoggable(JeusMessage_EJB1._1594_LEVEL)) {
                    logger.logp(JeusMessage_EJB1._1594_LEVEL, "EJBHomeImpl", "getHomeHandle", JeusMessage_EJB1._1594);
                }
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1594));
			}

			return container.getHomeHandle();
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	/**
	 * Removal by primary key is not allowed.
	 */
	public void __remove(Object primaryKey) throws RemoveException, RemoteException {
		// checkState runs before the rejection, so a state error takes precedence over the
		// RemoveException.
		checkState();
		throw new RemoveException("Not allowed.");
	}

	/**
	 * Removal by primary key is not allowed.
	 */
	@Override
	public void remove(Object primaryKey) throws RemoveException, RemoteException {
		checkState();
		throw new RemoveException("Not allowed.");
	}

	@Override
	public void remove(Handle handle) throws RemoveException, RemoteException {
		checkState();
		try {
			// RemoveException passes through unchanged; every other exception is converted by
			// ExceptionMapper into a RemoteException.
			container.removeObjectWithHandle(handle);
		} catch (RemoveException ex) {
			throw ex;
		} catch (Exception ex) {
			throw ExceptionMapper.mapToRemoteException(ex);
		}
	}

	// for query service of home object.
	public Collection findWithInstantQL(String ejbQL) throws FinderException, RemoteException {
		return null;
	}

	public Collection __findWithInstantQL(String ejbQL) throws FinderException, RemoteException {
		return null;
	}

}
