package jeus.ejb.baseimpl;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.objectbase.IIOPHandleImpl;
import jeus.ejb.bean.objectbase.RMIHandleImpl;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB1;

/**
 * Base class of the generated remote EJB 2 objects of stateless session beans: a generated business
 * method hands its call to _invoke, which runs it in the container on a bean of its pool.
 */
public abstract class EJBStatelessSessionObjectBase extends EJBObjectBase implements EJBSessionIfObject {
	public final static String classname = EJBStatelessSessionObjectBase.class.getName();

	protected transient SessionContainer sessionContainer;

	/**
	 * Kept for the shared session interface; the handles of this class never carry it.
	 */
	protected transient String sessionID;

	protected EJBStatelessSessionObjectBase() {
	}

	public String _getSessionID() {
		return sessionID;
	}

	public void _setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Binds this object to the session and lets it be invoked.
	 */
	public void _activate(SessionContainer container, String sessionID) {
		assert (container != null && sessionID != null);
		_setContainer(container);
		sessionContainer = container;
		this.sessionID = sessionID;
		isRemoved = false;
	}

	/**
	 * Detaches the session from this object, so that it can't be invoked any more.
	 */
	public void _deactivate() {
		// Marked removed before unexporting, so a call that arrives meanwhile fails in _invoke.
		isRemoved = true;
		unexport();
		sessionID = null;
	}

	/**
	 * Runs a business method of the bean through the container.
	 */
	public Object _invoke(InvocationRequest inv) throws Exception {
		checkState();
		// A removed object answers with NoSuchObjectException even though no session state is
		// lost.
		if (isRemoved)
			throw new java.rmi.NoSuchObjectException("Removed object");
		inv.setType(InvocationType.BUSINESS_METHOD);
		inv.setCaller(this);
		inv.setMethodInterfaceType(MethodInterfaceType.Remote);
		return sessionContainer.invoke(inv);
	}

	/**
	 * A stateless stub needs no key: any bean of the cluster can serve it.
	 */
	protected void setKey(EJBObject stub) throws Exception {
	}

	Handle getRMIHandle() throws RemoteException {
		// No session ID: any pooled bean can serve the object this handle leads to.
		return new RMIHandleImpl(getRMIStub(), (String) null, container.getHomeHandle());
	}

	Handle getIIOPHandle() throws RemoteException {
		return new IIOPHandleImpl(getIIOPStub(), container.getEJBObjectName(), (String) null);
	}

	/**
	 * A session object has no primary key.
	 */
	public Object getPrimaryKey() throws RemoteException {
		checkState();
		throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
	}

	/**
	 * All stateless session objects of one home are identical: their stubs are of the same class.
	 */
	public boolean isIdentical(EJBObject obj) throws RemoteException {
		checkState();
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Class comparison, not equality: any stub of this home's object class counts as
		// identical, whichever object it came from.
		return obj.getClass() == getRMIStub().getClass();
	}

	public void remove() throws RemoveException, RemoteException {
		checkState();
		try {
			sessionContainer.removeObject(this);
		} catch (RemoveException re) {
			// Rethrown as is; any other failure becomes a RemoteException.
			throw re;
		} catch (Exception ex) {
			throw ExceptionMapper.mapToRemoteException(ex);
		}
	}
}
