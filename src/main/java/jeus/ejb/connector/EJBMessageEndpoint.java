/*
 * Wraps one pooled message-driven bean context as a connector message endpoint. beforeDelivery
 * asks the container to start delivery and keeps the returned inflow transaction and the method.
 * onMessage runs the listener call through the container's user interceptors. afterDelivery hands
 * the success flag and the transaction back to the container, then resets them. These calls share
 * state in instance fields, so one endpoint must see them in that order, one call at a time;
 * MessageEndpointHandler drives that order and rejects concurrent calls. release drops the inflow
 * XA resource and returns the endpoint to its factory's pool.
 */
package jeus.ejb.connector;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.interceptor.UserInterceptorManager;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ExecutionContext;

public class EJBMessageEndpoint implements MessageEndpoint {

	private final MessageDrivenContextImpl beanContext;

	private final EJBMessageEndpointFactory factory;

	private final MessageDrivenContainer container;

	/**
	 * Set only when the adapter supplied an XAResource at creation; otherwise it stays null and
	 * null is passed to the container. release clears it, so a reused pooled endpoint doesn't
	 * carry an earlier adapter's resource.
	 */
	private InflowXAResource resource;

	private Transaction inflowTx;
	
	/**
	 * Outcome of the last onMessage, read by afterDelivery so the container can decide how to
	 * finish the delivery; afterDelivery resets it to false.
	 */
	private boolean isSucceeded;
	
	private Method callingMethod;

	EJBMessageEndpoint(MessageDrivenContextImpl context,
			MessageDrivenContainer container,
			EJBMessageEndpointFactory factory) {
		beanContext = context;
		this.factory = factory;
		this.container = container;
	}

	void setInflowXAResource(XAResource xaresource,
			MessageDrivenContainer mdbContainer, String listenerName) {
		resource = new InflowXAResource(xaresource, mdbContainer, listenerName);
	}

	public Object onMessage(Method method, Object[] args) throws Throwable {
		Object returnValue = null;

		// Checked before anything is pushed or any ticket is taken, so a rejected delivery leaves
		// nothing for the finally block to undo.
		if(container.isSuspended()) {
			throw new EJBException("the container is undeployed");
		}
		
		Subject runAsName = container.getRunAsSubject();
		// push the container's execution context per invocation
		ExecutionContext.push(container.getExecutionContext());

		// The outer try makes sure the run-as clearing, the context pop and the ticket return all
		// happen, even when the inner catch rethrows.
		try { // to pop ExecutionContext
			try {
				// acquire a ticket from the current ActiveManager
				ActiveManager activeManager = ActiveManager
						.currentActiveManager();
				if (activeManager != null) {
					activeManager.getTicket();
				}

				if (runAsName != null) {
					EJBSecurity.setEJBRunAsIdentity(runAsName);
				}

				// count delivered messages
				container.messageCount.increase();

				// invoke application-level interceptors
				UserInterceptorManager interceptor = container.getUserInterceptorManager();
				returnValue = interceptor.invoke(beanContext, method, args);
				isSucceeded = true;
			} catch (Throwable e) {
				Throwable t;
				// Exceptions the listener method declares pass through unchanged; anything else is
				// wrapped in EJBException with the original as its cause. For example, a
				// NullPointerException from a method declaring only JMSException becomes an
				// EJBException.
				if(ofInvocationException(method, e)) {
					t = e;
				} else {
					t = new EJBException(e.getMessage());
					t.initCause(e);
				}
				
				container.leaveUserLog(t);
				isSucceeded = false;				
				throw t;
			}
		} finally {
			// A failure while clearing the run-as identity is swallowed, so the pop and ticket
			// return below still run.
			try {
				if (runAsName != null) {
					EJBSecurity.clearEJBRunAsIdentity();
				}
			} catch (Exception ex) {
			} finally {
				// pop per invocation
				ExecutionContext.pop();

				// return the ticket to the current ActiveManager
				ActiveManager activeManager = ActiveManager
						.currentActiveManager();

				if (activeManager != null) {
					activeManager.returnTicket();
				}
			}
		}

		return returnValue;
	}
	
	/**
	 * Checks whether the exception's class is declared by the invoked method.
	 * 
	 * @param method
	 * @param exception
	 * @return true if the exception's class is one of the method's declared exception types, otherwise false
	 */
	private boolean ofInvocationException(Method method, Throwable exception) {
		Class<?>[] exceptions = method.getExceptionTypes();
		// Matches by exact class name, so an exception whose class only extends a declared type
		// returns false and gets wrapped by onMessage.
		for(Class<?> exClass : exceptions) {
			String name = exception.getClass().getName();
			if(name.equals(exClass.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeDelivery(Method method) throws EJBException {
		// The container's returned transaction and the method are both kept, because afterDelivery
		// passes them back.
		inflowTx = container.beforeDelivery(resource, method);
		callingMethod = method;
	}

	@Override
	public void afterDelivery() {
		try {
			container.afterDelivery(resource, callingMethod, isSucceeded, inflowTx);
		} finally {
			// Reset in finally so that a failing container call doesn't leave this delivery's
			// state behind for the next use of the pooled endpoint.
			callingMethod = null;
			inflowTx = null;
			isSucceeded = false;
		}
	}

	@Override
	public void release() {
		// eliminate current message inflow xaresource
		resource = null;
		factory.release(this);
	}
}
