/*
 * Implements the session-bean context for stateless, stateful and singleton beans. It holds
 * per-instance session state (session ID, removal flag, client-view objects or handlers, the
 * transaction and extended persistence contexts) and answers the SessionContext queries that bean
 * code makes. Most queries first call checkOperationsAllowed, which rejects a call by transaction
 * demarcation type and then by a per-session-type table of lifecycle state against operation
 * number. When no client view has been set, the getters fetch one from the container by session ID
 * and cache it in the field. reset clears the per-session fields so that the context can be given
 * to another session.
 */
package jeus.ejb.baseimpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.security.jacc.EJBRoleRefPermission;
import javax.transaction.Transaction;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;

import jeus.ejb.BeanState;
import jeus.ejb.SessionType;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB0;
import jeus.webservices.spi.EWSProvider;

public class SessionContextImpl extends EJBContextImpl implements SessionContext {
	
	private static final long serialVersionUID = 6121817687089973807L;
	
	/**
	 * Operation numbers for the session-only queries. checkOperationsAllowed compares them with
	 * the inherited OP_ constants in its state tables.
	 */
	protected final static int OP_getMessageContext			= 2001;
	
	
	protected final static int OP_getBusinessObject			= 2002;
	protected final static int OP_getInvokedBusinessInterface= 2003;
	protected static final int OP_wasCancelCalled = 2004;
	

	private SessionType sessionType;
	private String sessionID;
	/**
	 * Transient, so it is not serialized with the context; reset sets it back to false.
	 */
	private transient boolean toBeRemoved;

	/**
	 * Client-view references, each filled by its setter, by setEJBSessionIfObject, or lazily by a
	 * getter from the container using sessionID. They are transient, and reset nulls all four
	 * through setEJBSessionIfObject(null).
	 */
	protected transient EJBObjectBase ejbObjectImpl;
	protected transient EJBLocalObjectBase ejbLocalObject;
	protected transient EJBObjectHandler  ejbObjectHandler;
	protected transient BusinessObjectHandler businessObjectHandler;
	
	/**
	 * Null until addExtendedPersistenceContext first runs. While it has entries, hasExtendedPC is
	 * true and canBePassivated returns false.
	 */
	protected transient Map<PersistenceUnit, PhysicalEntityManagerWrapper> extendedPersistenceContextMap;
	/**
	 * An IdentityHashMap keys counts by object identity, so two EntityManager instances that are
	 * equal by equals() still keep separate counts.
	 */
	protected transient Map<EntityManager, AtomicInteger> extendedPersistenceContextRefCountMap;
	private boolean isStatefulClustered = false;

	// tx context
	protected transient AtomicReference<Transaction> tx;
	/**
	 * The current transaction is held in the AtomicReference tx, which setTx creates on first use;
	 * getTx treats a missing reference as no transaction.
	 */
	protected transient Transaction previousTx;
	
	/**
	 * Only stored and read through its accessors; reset does not change it.
	 */
	private boolean initailized = false;
	
	public SessionContextImpl(BaseBeanContainer container, SessionType sessionType, boolean isStatefulClustered) {
		super(container);
		this.sessionType = sessionType;
		this.isStatefulClustered = isStatefulClustered;
	}
	
	public boolean isStateful() {
		return sessionType == SessionType.STATEFUL;
	}

	public SessionType getSessionType() {
		return sessionType;
	}
	
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public boolean isToBeRemoved() {
		return toBeRemoved;
	}

	public void setToBeRemoved(boolean toBeRemoved) {
		this.toBeRemoved = toBeRemoved;
	}

	/**
	 * All three conditions must hold. For example, a READY bean with no transaction but one
	 * extended persistence context registered gets false.
	 */
	public boolean canBePassivated() {
		return state == BeanState.READY && getTx() == null && !hasExtendedPC();
	}

	public void setEJBLocalObject(EJBLocalObjectBase ejbLocalObject) {
		this.ejbLocalObject = ejbLocalObject;
	}
	
	public void setBusinessObjectHandler(BusinessObjectHandler businessObjectHandler) {
		this.businessObjectHandler = businessObjectHandler;
	}

	public void setEJBObjectHandler(EJBObjectHandler ejbObjectHandler) {
		this.ejbObjectHandler = ejbObjectHandler;
	}

	/**
	 * A null argument clears all four client-view references. Otherwise only the reference
	 * matching the object's type is replaced and the others keep their values. Both handler types
	 * are stored in ejbObjectHandler.
	 */
	public void setEJBSessionIfObject(EJBSessionIfObject ifobject) {
		if (ifobject == null) {
			this.setEJBObject(null);
			this.setEJBLocalObject(null);
			this.setEJBObjectHandler(null);
			this.setBusinessObjectHandler(null);
		} else {
			switch (ifobject._getIfObjectType()) {
		    case EJBOBJECT :
		    	this.setEJBObject((EJBObjectBase)ifobject);
		    	break;
		    case EJBLOCALOBJECT :
		    	this.setEJBLocalObject((EJBLocalObjectBase)ifobject);
		    	break;
		    case BUSINESSOBJECT :
		    	this.setBusinessObjectHandler((BusinessObjectHandler)ifobject);
		    	break;
		    case EJBOBJECTHANDLER :
		    case EJBLOCALOBJECTHANDLER :
		    	this.setEJBObjectHandler((EJBObjectHandler)ifobject);
		    	break;
		    }
		}
	}
	
	
	/**
	 * Returns null both before the first setTx and after setTx(null).
	 */
	public Transaction getTx() {
		if (tx == null) {
			return null;
		} else {
			return tx.get();
		}
	}

	/**
	 * The AtomicReference is created once and then reused, so compareAndSetNull works on the same
	 * holder that later setTx calls update.
	 */
	public void setTx(Transaction tx) {
		if (this.tx == null)  this.tx = new AtomicReference<Transaction>();
		this.tx.set(tx);
	}

	/**
	 * Clears the transaction only if the current value is the given one (compared by reference)
	 * and returns whether it did. If another transaction was set meanwhile, it returns false and
	 * leaves that transaction in place. setTx or reset must have run first, because that is where
	 * the reference is created.
	 */
	public boolean compareAndSetNull(Transaction tx) {
		return this.tx.compareAndSet(tx, null);
	}
	
	public Transaction getPreviousTx() {
		return previousTx;
	}

	public void setPreviousTx(Transaction previousTx) {
		this.previousTx = previousTx;
	}

	
	/**
	 * sessionType, isStatefulClustered and initailized are not cleared here. setTx(null) empties
	 * the existing holder rather than dropping it.
	 */
	@Override
	public void reset() {
		super.reset();
		setTx(null);
		previousTx = null;
		toBeRemoved = false;
		sessionID = null;
		setEJBSessionIfObject(null);
		extendedPersistenceContextMap = null;
		extendedPersistenceContextRefCountMap = null;
	}

	public void setEJBObject(EJBObjectBase ejbobj) {
		this.ejbObjectImpl = ejbobj;
	}
	/* @see javax.ejb.EJBContext#getEJBObject() */
	@Override
	public EJBObject getEJBObject() throws IllegalStateException {
		// Tries three sources in order. Under IIOP it returns the stub of the cached or looked-up
		// EJBObjectBase. Otherwise, with dynamic proxies, it returns a client proxy from the EJB 2
		// handler. Otherwise it returns the EJBObjectBase itself. If nothing is found, the call
		// ends in IllegalStateException.
		checkOperationsAllowed(OP_getEJBObject);

		if (AbstractContainer.isIIOP()) {
			if (ejbObjectImpl == null) ejbObjectImpl = container.getEJBObject(sessionID);
			if (ejbObjectImpl != null) {
				try {
					return ejbObjectImpl.getIIOPStub();
				} catch (ContainerException e) {
					throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1255, this), e);
				}
			}
		}
		// Also reached under IIOP when no EJBObjectBase could be found for the session ID, so the
		// remaining paths get their turn.
		if (container.getBeanInfo().useDynamicProxyForEJB2()) {
			if (ejbObjectHandler == null) {
				ejbObjectHandler = container.getEJBObjectHandler(sessionID);
			}
			if (ejbObjectHandler != null) {
				try {
					// The flag passed here is true, while getEJBLocalObject passes false to the
					// same handler.
					return (EJBObject) ejbObjectHandler.getClientProxy(true);
				} catch (IllegalArgumentException ex) {
					// An IllegalArgumentException from the proxy factory becomes
					// IllegalStateException with only its message kept. Any other exception is
					// wrapped in EJBException with the original as its cause.
					throw new IllegalStateException(ex.getMessage());
				} catch (Exception ex) {
					// InternalError
					throw new EJBException("An internal error occurred.", ex);
				}
			}
		} else {
			if (ejbObjectImpl == null) ejbObjectImpl = container.getEJBObject(sessionID);
			if (ejbObjectImpl != null) return ejbObjectImpl;
		}
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1255, this));

	}
	
	/**
	 * Returns the cached EJBObjectBase with no permission check and no lookup, so it is null until
	 * something sets or fetches it. The EJBObjectHandler field is returned by
	 * getEJBSesionObjectHandler.
	 */
	public EJBObjectBase getEJBObjectHandler() {
		return ejbObjectImpl;
	}

    @Override
    public MessageContext getMessageContext() throws IllegalStateException {
        checkOperationsAllowed(OP_getMessageContext);
        // Returns null when no web-services provider is available, rather than throwing.
        EWSProvider provider = EWSProvider.getProvider();
        return provider != null ? provider.getMessageContext() : null;
    }

	@SuppressWarnings("unchecked")
    @Override
	public <T> T getBusinessObject(Class<T> businessInterface)
			throws IllegalStateException {
		checkOperationsAllowed(OP_getBusinessObject);
		if ( businessInterface == null ) {
			throw new IllegalStateException("The argument is null.");
		}
		
		// A set EJB 2 handler marks a bean that has no business interface view, so the request is
		// refused before any lookup.
		if ( ejbObjectHandler != null ) {
			throw new IllegalStateException("SessionContext#getBusinessObject is not allowed in EJBs that do not have a business interface.");
		}
		if ( businessObjectHandler == null ) {
			businessObjectHandler = container.getBusinessObjectHandler(sessionID);
		}
		if (businessObjectHandler != null) {
			try {
				SessionBeanInfo beanInfo = (SessionBeanInfo)container.getBeanInfo();
				// asking for the bean class itself is served through the generated interface
				if( businessInterface.getName().equals(beanInfo.getBeanClassFullName()) )
					businessInterface = (Class<T>)beanInfo.getGenInterface();
				
				// The returned proxy is built for the interface resolved just above, so a request
				// for the bean class gets a proxy typed to the generated interface.
				return (T)businessObjectHandler.getClientProxy(businessInterface);
			} catch (IllegalArgumentException ex) {
				throw new IllegalStateException(ex.getMessage());
			} catch (Exception ex) {
				// InternalError
				throw new EJBException("An internal error occurred.", ex);
			}
		} else {
			// Reached when neither a set handler nor the container lookup by session ID produced a
			// business object handler.
			throw new IllegalStateException("The session context is not associated with the business object.");
		}
	}
	
	public BusinessObjectHandler getBusinessObjectHandler() {
		return businessObjectHandler;
	}
	
	public EJBObjectHandler getEJBSesionObjectHandler() {
		return ejbObjectHandler;
	}

	@Override
    @SuppressWarnings("unchecked")
	public Class getInvokedBusinessInterface() throws IllegalStateException {
		// The answer comes from the current invocation, not from this context. It needs a business
		// object handler (set or looked up) and a current invocation that reports an interface;
		// otherwise it throws. If the invoked interface is the generated one, the bean class is
		// reported instead, which mirrors the mapping in getBusinessObject.
		checkOperationsAllowed(OP_getInvokedBusinessInterface);
		
		if ( ejbObjectHandler != null ) {
			throw new IllegalStateException("SessionContext#getInvokedBusinessInterface is not allowed in EJBs that do not have a business interface.");
		}
		if ( businessObjectHandler == null ) {
			businessObjectHandler = container.getBusinessObjectHandler(sessionID);
		}
		
		
		Class interfaze = null;
		if ( businessObjectHandler != null ) {
			Invocation invocation = BaseBeanContainer.getCurrentInvocation();
			if ( invocation != null ) {
				interfaze = invocation.getInvokedInterface();
			}
		}
		
		if ( interfaze == null ) {
			throw new IllegalStateException("The bean has not been invoked through a business interface.");
		} else if( interfaze.getName().equals(((SessionBeanInfo)container.getBeanInfo()).getGenInterfaceName()) ) {
			return container.getBeanInfo().getBeanClass();
		}
		
		return interfaze;
	}
	
	@Override
	public boolean wasCancelCalled() throws IllegalStateException {
		// Does not consult checkOperationsAllowed. It throws unless called inside an asynchronous
		// business invocation on the current thread, and then reports that invocation's cancel
		// flag.
		Invocation invocation = BaseBeanContainer.getCurrentInvocation();
		if(invocation == null) {
			throw new IllegalStateException("It was not invoked during business method invocation.");
		}
		if(!invocation.isAsync()) {
			throw new IllegalStateException("It was not invoked during asynchronous business method invocation.");
		}
		
		return invocation.isAsyncCancelCalled();
	}

	
	/* @see javax.ejb.EJBContext#getEJBLocalObject() */
	@Override
	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		checkOperationsAllowed(OP_getEJBLocalObject);

		// Unlike getEJBObject, there is no IIOP branch. The choice depends only on whether the
		// bean uses dynamic proxies for EJB 2 views.
		if (container.getBeanInfo().useDynamicProxyForEJB2()) {
			if (ejbObjectHandler == null) {
				ejbObjectHandler = container.getEJBObjectHandler(sessionID);
			}
			if (ejbObjectHandler != null) {
				try {
					return (EJBLocalObject)ejbObjectHandler.getClientProxy(false);
				} catch (IllegalArgumentException ex) {
					throw new IllegalStateException(ex.getMessage());
				} catch (Exception ex) {
					// InternalError
					throw new EJBException("An internal error occurred.", ex);
				}
			}
		} else {
			if (ejbLocalObject == null) ejbLocalObject = container.getEJBLocalObject(sessionID);
			if (ejbLocalObject != null) return ejbLocalObject;
		}
		throw new IllegalStateException(
				"The session context is not associated with EJBLocalObject.");
	}
	
	public EJBLocalObjectBase getEJBLocalObjectHandler() {
		return ejbLocalObject;
	}

	/* @see javax.ejb.EJBContext#isCallerInRole(java.lang.String) */
	@Override
	public boolean isCallerInRole(String role) {
		// Works in two phases. It first installs a security context for this bean, then checks the
		// role permission under that context. Any failure in the first phase is logged and
		// rethrown as JeusRuntimeException carrying the role.
		checkOperationsAllowed(OP_isCallerInRole);
		
		try {
			EWSProvider provider = EWSProvider.getProvider();
			SOAPMessage soapMessage = provider != null ? provider.getSOAPMessage() : null;
			
			// Without a SOAP message, the context is built from the bean instance with an empty
			// argument array. With one, the message itself is passed and the arguments are null.
			if (soapMessage == null) {
				if(logger.isLoggable(JeusMessage_EJB0._1271_LEVEL)) {
					logger.logp(JeusMessage_EJB0._1271_LEVEL, "SessionContextImpl","isCallerInRole", JeusMessage_EJB0._1271);
				}
				EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), beanInstance, null_objects, null);
			} else {
				if(logger.isLoggable(JeusMessage_EJB0._1272_LEVEL)) {
					logger.logp(JeusMessage_EJB0._1272_LEVEL, "SessionContextImpl","isCallerInRole", JeusMessage_EJB0._1272);
				}
				EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), beanInstance, null, soapMessage);
			}
		} catch (Throwable e) {
			if(logger.isLoggable(JeusMessage_EJB0._1273_LEVEL)) {
				logger.logp(JeusMessage_EJB0._1273_LEVEL, "SessionContextImpl",
						"isCallerInRole", JeusMessage_EJB0._1273, role, e);
			}
			
			throw new JeusRuntimeException(JeusMessage_EJB0._1273, role, e);
		}
		
		try {
			// When the container has a run-as subject, the check is made against the run-as
			// identity instead of the caller.
			if (this.container.getRunAsSubject() == null) {
				EJBSecurity.checkEJBCallerInRole(new EJBRoleRefPermission(ejbName, role));
			} else {
				EJBSecurity.checkEJBRunasCallerInRole(new EJBRoleRefPermission(ejbName, role));
			}
		
			return true;
		} catch (jeus.security.base.SecurityException se) {
			return false;
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_EJB0._1276_LEVEL)) {
				logger.logp(JeusMessage_EJB0._1276_LEVEL, "SessionContextImpl", 
						"isCallerInRole", JeusMessage_EJB0._1276, role, t);
			}
			
			throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1276, role)+t, t);
		} finally {
			// Runs after the role check in every outcome, so the context installed above does not
			// stay on the thread.
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	/* @see jeus.ejb.baseimpl.EJBContextImpl#toString() */
	@Override
	public String toString() {
		// The localized text combines the inherited description with the session ID, which is null
		// after reset.
		return JeusMessageBundles.getMessage(JeusMessage_EJB0._1287,
				super.toString(), sessionID);
	}

	/**
	 * The implementations of SessionContext must only allow access to certain context information methods at
     * certain times.
	 *
	 * @param opnum
	 * @throws IllegalStateException
	 */
	@Override
	public void checkOperationsAllowed(int opnum)
			throws IllegalStateException {
		// The first gate depends on transaction demarcation. BMT beans may not use the
		// rollback-only methods. CMT beans may not use UserTransaction operations. The
		// session-type table below runs only after this gate passes.
		boolean bmt = this.container.isBeanManagedTx();
		if (bmt) { // BMT
			if ((opnum == OP_getRollbackOnly)
					|| (opnum == OP_setRollbackOnly)) {
				throw new IllegalStateException("It is not allowed"
						+ " in bean-managed transaction EJBs.");
			}
		} else { // CMT
			if ((opnum == OP_UserTransaction_ALL)
					|| (opnum == OP_getUserTransaction)) {
				throw new IllegalStateException(
						"UserTransaction operations are not allowed"
								+ " in container-managed transaction EJBs.");
			}
			// Under CMT, getRollbackOnly and setRollbackOnly also depend on the current method's transaction
			// attribute. With no current invocation, or no attribute in the table, this check
			// passes and the state table decides.
			if ((opnum == OP_getRollbackOnly)
					|| (opnum == OP_setRollbackOnly)) {
				BaseBeanContainer container = (BaseBeanContainer) this.container;
				Invocation currentInvocation = BaseBeanContainer.getCurrentInvocation();
				if (currentInvocation!=null) {
					// The attribute is looked up by the invoked method together with its interface
					// type, so the same method can carry different attributes on different views.
					TransactionAttributeType txAttr = this.container.getBeanInfo().getTxAttrTable().get(currentInvocation.getMethod(),currentInvocation.getMethodInterfaceType());
					if (txAttr != null) {
						switch (txAttr) {
						case NOT_SUPPORTED:
						case SUPPORTS:
						case NEVER:
							throw new IllegalStateException(
									"Session beans for which the transaction attribute is NOT_SUPPORTED, "
											+ "SUPPORTS or NEVER should not be called.");
						}
					}
				}
			}
		}
		
		// Each session type has its own table of lifecycle state against allowed operations, and a
		// listed pair returns at once. An unlisted operation, an unlisted state or an unknown
		// session type all fall through to the final throw. For example, a stateless bean in
		// POST_CONSTRUCT calling getInvokedBusinessInterface throws, while in READY it returns.
		// UserTransaction entries are reached only for BMT beans, because CMT already threw above.
		if(sessionType == SessionType.STATELESS) {
			switch (state) {
			case DEP_INJECTION:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_lookup: return;
				}
				break;
			case POST_CONSTRUCT:
			case PRE_DESTROY:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction: return;
				}
				break;
			case READY:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
				case OP_getInvokedBusinessInterface:
				case OP_wasCancelCalled:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			case WEBENDPOINT:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getMessageContext:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			case TIMEOUT:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			}
		} else if (sessionType == SessionType.STATEFUL) {
			// For stateful beans no state lists getTimerService or getMessageContext, so both
			// always fail. The rollback-only methods are allowed only in READY, AFTER_BEGIN and
			// BEFORE_COMPLETION.
			switch (state) {
			case DEP_INJECTION:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_lookup: return;
				}
				break;
			case POST_CONSTRUCT:
			case PRE_DESTROY:
			case POST_ACTIVATE:
			case PRE_PASSIVATE:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				
				break;
			case READY:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
				case OP_getInvokedBusinessInterface:
				case OP_wasCancelCalled:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			// These callbacks list no UserTransaction entries, so even a BMT bean is refused them
			// here.
			case AFTER_BEGIN:
			case BEFORE_COMPLETION:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
					return;
				}
				break;
			case AFTER_COMPLETION:
				switch (opnum) {
				case OP_getEJBHome:
				case OP_getEJBLocalHome:
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_lookup:
				case OP_getEJBLocalObject:
				case OP_getEJBObject:
				case OP_getContextData:
				case OP_getBusinessObject:
					return;
				}
				break;
			}
		} else if (sessionType == SessionType.SINGLETON) {
			// No singleton state lists getEJBHome, getEJBLocalHome, getEJBObject or
			// getEJBLocalObject, so those calls always throw for singletons.
			switch (state) {
			case DEP_INJECTION:
				switch (opnum) {
				case OP_lookup: return;
				}
				break;
			case POST_CONSTRUCT:
			case PRE_DESTROY:
				switch (opnum) {
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
					return;
				}
				break;
			case READY:
				switch (opnum) {
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
				case OP_getInvokedBusinessInterface:
				case OP_wasCancelCalled:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			case WEBENDPOINT:
				switch (opnum) {
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getMessageContext:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			case TIMEOUT:
				switch (opnum) {
				case OP_getCallerPrincipal:
				case OP_isCallerInRole:
				case OP_setRollbackOnly:
				case OP_getRollbackOnly:
				case OP_getTimerService:
				case OP_lookup:
				case OP_getContextData:
				case OP_Timer_ALL:
				case OP_getBusinessObject:
					return;
				case OP_getUserTransaction:
				case OP_UserTransaction_ALL: return;
				}
				break;
			}
		}
		// Reached for every combination of state, operation and session type not listed above.
		throw new IllegalStateException(getCheckOperationsAllowedErrorMessage());
	}

	public boolean hasExtendedPC() {
		// False both when no context was ever added and when the map exists but is empty.
		return extendedPersistenceContextMap != null && extendedPersistenceContextMap.size() != 0;
	}
	
	public Map<PersistenceUnit, PhysicalEntityManagerWrapper> getExtendedPersistenceContextMap() {
		return extendedPersistenceContextMap;
	}
	
	/**
	 * The map is created on first use. A second context for the same persistence unit replaces the
	 * first.
	 */
	public void addExtendedPersistenceContext(PersistenceUnit pu, PhysicalEntityManagerWrapper pc) {
		if (extendedPersistenceContextMap == null) {
			extendedPersistenceContextMap = new HashMap<PersistenceUnit, PhysicalEntityManagerWrapper>();
		} 
		extendedPersistenceContextMap.put(pu, pc);
	}

	public PhysicalEntityManagerWrapper getExtendedPersistenceContext(PersistenceUnit pu) {
		if (extendedPersistenceContextMap == null) return null;
		return extendedPersistenceContextMap.get(pu);
	}
	
	/**
	 * Returns null when none was ever added. Otherwise it returns the map's live values view,
	 * which reflects later additions.
	 */
	public Collection<PhysicalEntityManagerWrapper> getExtendedPersistenceContexts() {
		if (extendedPersistenceContextMap == null) return null;
		return extendedPersistenceContextMap.values();
	}

	public void addExtendedPersistenceContextRefCount(EntityManager pc, AtomicInteger refCount) {
		if (extendedPersistenceContextRefCountMap == null)
			extendedPersistenceContextRefCountMap = new IdentityHashMap<EntityManager, AtomicInteger>();
		// A second put for the same EntityManager instance replaces its counter.
		extendedPersistenceContextRefCountMap.put(pc, refCount);
	}

	public AtomicInteger getExtendedPersistenceContextRefCount(EntityManager pc) {
		// A null manager or a missing map both give null, as does a manager that was never
		// registered.
		if (pc == null || extendedPersistenceContextRefCountMap == null)
			return null;
		return extendedPersistenceContextRefCountMap.get(pc);
	}

	/**
	 * Fixed by the constructor and not changed by reset.
	 */
	public boolean isStatefulClustered() {
		return isStatefulClustered;
	}
	
	public boolean isInitailized() {
		return initailized;
	}

	public void setInitailized(boolean initailized) {
		this.initailized = initailized;
	}
	
	
}
