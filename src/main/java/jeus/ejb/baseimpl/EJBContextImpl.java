/*
 * Holds the per-instance EJB context: the bean object, its interceptor instances, the owning
 * container and a lifecycle state. It answers the bean-facing context calls by delegating to the
 * container, the EJB security layer, the transaction manager and JNDI. Most caller-facing methods
 * first call checkOperationsAllowed with an operation constant, so whether a call is permitted
 * depends on that check. Role checks bind a security context, test a permission and clear the
 * context afterwards. Serialization writes ejbName by default and writes the bean and interceptors
 * as SerializableWrapper objects; every other instance field is transient.
 */
package jeus.ejb.baseimpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Identity;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.jacc.EJBRoleRefPermission;
import javax.transaction.UserTransaction;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.BeanState;
import jeus.ejb.EJBLoggers;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.interceptor.InvocationContextImpl;
import jeus.ejb.io.SerializableWrapper;
import jeus.ejb.timer.TimerServiceImpl;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.util.IdentityImpl;
import jeus.transaction.TxHelper;
import jeus.util.ExecutionContext;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB0;

public abstract class EJBContextImpl implements BeanContext, Serializable {
	private static final long serialVersionUID = -4191890554388819186L;

	protected static final JeusLogger logger = EJBLoggers.logger;

	/**
	 * Shared empty array passed as the argument list when binding the security context for a role
	 * check, where there are no call arguments.
	 */
	static final Object[] null_objects = new Object[0];

	/**
	 * The only instance field written by default serialization; it names the bean in
	 * role-permission checks and in toString.
	 */
	protected String ejbName;

	protected transient Object beanInstance;

	protected transient Object[] interceptorInstances;

	protected transient BeanContainer container;

	protected transient UserTransaction usertx;

	/**
	 * New instances start as NOT_READY. Because the field is transient and field initializers do
	 * not run on deserialization, a deserialized context has a null state until setStatus or reset
	 * is called.
	 */
	protected transient BeanState state = BeanState.NOT_READY;

	/*
	 * Whether it is in the callback process
	 */
	transient boolean isCallbackInvoking = false;

	public EJBContextImpl() {
	}

	/**
	 * Copies the bean name from the container so the name survives serialization even though the
	 * container reference does not.
	 */
	protected EJBContextImpl(BeanContainer container) {
		this.container = container;
		ejbName = container.getBeanName();
	}

	/**
	 * @return the container for this bean
	 */
	@Override
	public BeanContainer getContainer() {
		return container;
	}

	public void setContainer(BeanContainer con) {
		container = con;
	}

	/**
	 * @return a bean
	 */
	public Object getBean() {
		return beanInstance;
	}

	public void setBean(Object bean) {
		this.beanInstance = bean;
	}

	public Object[] getInterceptorInstances() {
		return interceptorInstances;
	}

	public void setInterceptorInstances(Object[] interceptorInstances) {
		this.interceptorInstances = interceptorInstances;
	}

	@Override
	public BeanState getStatus() {
		return state;
	}

	public void setStatus(BeanState status) {
		this.state = status;
	}

	/**
	 * Puts the context back into the NOT_READY state.
	 */
	public void reset() {
		state = BeanState.NOT_READY;
	}

	/**
	 * Returns an identity built from the name of the current caller principal.
	 */
	@Override
	public Identity getCallerIdentity() {
		Identity id = null;
		// Any failure is caught by the Throwable handler and rethrown as a JeusRuntimeException
		// carrying the _1008 message and the cause. This includes the missing-principal exception
		// thrown just below.
		try {
			Principal p = EJBSecurity.getEJBCallerPrincipal();
			if (p == null) {
				throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1006));
			}

			id = new IdentityImpl(p.getName());
		} catch (Throwable ex) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1008) + ex, ex);
		}
		return id;
	}

	@Override
	public java.security.Principal getCallerPrincipal() {
		checkOperationsAllowed(OP_getCallerPrincipal);
		try {
			// Any failure getting the principal is logged and surfaced as an EJBException.
			return EJBSecurity.getEJBCallerPrincipal();
		} catch (Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB0._1011_LEVEL)) {
                logger.log(JeusMessage_EJB0._1011_LEVEL, JeusMessage_EJB0._1011, ex);
            }
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1011), ex);
		}
	}

	@Override
	public EJBHome getEJBHome() {
		// When the container has no remote home, the call fails with IllegalStateException instead
		// of returning null; getEJBLocalHome does the same for the local home.
		EJBHome home = container.getEJBHome();
		if (home == null) {
            if(logger.isLoggable(JeusMessage_EJB0._1013_LEVEL)) {
                logger.log(JeusMessage_EJB0._1013_LEVEL, JeusMessage_EJB0._1013);
            }
			throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1013));
		}

		return home;
	}

	@Override
	public EJBLocalHome getEJBLocalHome() {
		EJBLocalHome localHome = container.getEJBLocalHome();
		if (localHome == null) {

            if(logger.isLoggable(JeusMessage_EJB0._1016_LEVEL)) {
                logger.log(JeusMessage_EJB0._1016_LEVEL, JeusMessage_EJB0._1016);
            }
			throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1016));
		}
		return localHome;
	}

	@Override
	public Properties getEnvironment() {
		throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1018));
	}

	@Override
	public final boolean getRollbackOnly() throws IllegalStateException {
		checkOperationsAllowed(OP_getRollbackOnly);
		return TxHelper.getTransactionManager().getRollbackOnly();
	}

	@Override
	public final void setRollbackOnly() throws IllegalStateException {
		checkOperationsAllowed(OP_setRollbackOnly);

		try {
			TxHelper.getTransactionManager().setRollbackOnly();
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB0._1031_LEVEL)) {
                logger.log(JeusMessage_EJB0._1031_LEVEL, JeusMessage_EJB0._1031, ex);
            }
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1031), ex);
		}
        // The success message is logged only when setRollbackOnly returned normally.
        if(logger.isLoggable(JeusMessage_EJB0._1032_LEVEL)) {
            logger.log(JeusMessage_EJB0._1032_LEVEL, JeusMessage_EJB0._1032);
        }
	}

	@Override
	public UserTransaction getUserTransaction() throws IllegalStateException {
		checkOperationsAllowed(OP_getUserTransaction);

		// The UserTransaction is fetched once and cached; the field is transient, so a
		// deserialized context fetches it again.
		if (usertx == null) {
			usertx = EJBServerUtils.getEJBUserTransaction();
		}

		return usertx;
	}

	@Override
	public boolean isCallerInRole(Identity identity) {
		return isCallerInRole(identity.getName());
	}

	/**
	 * Test if the caller of the bean has a certain role (for isCallerInRole(String roleName)).
	 */
	@Override
	public boolean isCallerInRole(String role) throws IllegalStateException {
		checkOperationsAllowed(OP_isCallerInRole);

		try {
			// The security context is bound to this bean's policy ID and instance with an empty
			// argument list; if binding fails, the role check answers false.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), beanInstance, null_objects, null);
		} catch (Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB0._1033_LEVEL)) {
                logger.log(JeusMessage_EJB0._1033_LEVEL, JeusMessage_EJB0._1033);
            }
			return false;
		}

		try {
			// With a run-as subject configured, the role-ref permission is checked through the
			// run-as path; otherwise it is checked against the caller. Both paths build the
			// permission from ejbName and the role name, for example bean Account and role admin.
			if (container.getRunAsSubject() == null) {

				EJBRoleRefPermission ps = new EJBRoleRefPermission(ejbName, role);
				// we are not doing a runas, just test for the role
				EJBSecurity.checkEJBCallerInRole(ps);
			} else {
				// run-as is configured, so check the role through the run-as caller
				EJBRoleRefPermission ps = new EJBRoleRefPermission(ejbName, role);
				EJBSecurity.checkEJBRunasCallerInRole(ps);
			}

			return true;
		} catch (jeus.security.base.SecurityException ex) {
            if(logger.isLoggable(JeusMessage_EJB0._1028_LEVEL)) {
                logger.log(JeusMessage_EJB0._1028_LEVEL, JeusMessage_EJB0._1028, role);
            }
			return false;
		} catch (Exception ex) {
			// any exception other than the security layer's
			// "SecurityException" becomes a RuntimeException
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1029, role), ex);
		} finally {
			// Clears the context bound above on every exit from the check, whether returning true,
			// returning false or throwing.
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public TimerService getTimerService() throws IllegalStateException {
		checkOperationsAllowed(OP_getTimerService);
		return getTimerServiceImpl();
	}

	private transient volatile TimerServiceImpl timerServiceImpl;

	public TimerService getTimerServiceImpl() {
		// Created lazily on first use with this context as owner; being transient, it is rebuilt
		// after deserialization. getTimerService adds the operations check, while this method does
		// not.
		if (timerServiceImpl == null) {
			timerServiceImpl = new TimerServiceImpl(this);
		}
		return timerServiceImpl;
	}

	@Override
	public Object lookup(String name) throws IllegalArgumentException {
		// Null and empty names are rejected before any JNDI work is done.
		if (name == null) {
			throw new IllegalArgumentException("The name is null.");
		}
		if (name.equals("")) {
			throw new IllegalArgumentException("The name is empty.");
		}

		String jndiName;

		// Names already in the java: namespace are used as given; others are resolved relative to
		// the component environment, so jdbc/ds becomes java:comp/env/jdbc/ds.
		if (name.startsWith("java:")) {
			jndiName = name;
		} else {
			jndiName = "java:comp/env/" + name;
		}
		try {
			InitialContext ctx = new InitialContext();
			Object obj = ctx.lookup(jndiName);
			ctx.close();
			return obj;

		} catch (NamingException ex) {
			// JNDI failures, including a name that is not bound, become IllegalArgumentException
			// with the naming message and cause.
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	protected String getCheckOperationsAllowedErrorMessage() {
		return JeusMessageBundles.getMessage(JeusMessage_EJB0._1052, state);
	}

	// bean and interceptor instances are written through SerializableWrapper
	private void writeObject(ObjectOutputStream stream) throws IOException {

		// defaultWriteObject writes only ejbName. readObject must read the same sequence: default
		// fields, then the bean wrapper, then the interceptor array or null.
		stream.defaultWriteObject();

		SerializableWrapper beanWrapper = new SerializableWrapper(beanInstance);
		stream.writeObject(beanWrapper);

		// A null interceptor array is written as null so readObject can restore null. Otherwise
		// each element gets its own SerializableWrapper, so three interceptors become an array of
		// three wrappers.
		if (interceptorInstances == null) {
			stream.writeObject(null);
		} else {
			Object[] interceptorWrappers = new Object[interceptorInstances.length];
			for (int i = 0; i < interceptorWrappers.length; i++) {
				interceptorWrappers[i] = new SerializableWrapper(interceptorInstances[i]);
			}
			stream.writeObject(interceptorWrappers);
		}
	}

	// bean and interceptor instances are unwrapped from SerializableWrapper
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		SerializableWrapper beanWrapper = (SerializableWrapper) stream.readObject();
		// writeObject always writes a wrapper for the bean, so this cast expects one to be
		// present.
		this.beanInstance = beanWrapper.getObject();

		Object[] interceptorWrappers = (Object[]) stream.readObject();
		if (interceptorWrappers == null) {
			interceptorInstances = null;
		} else {
			interceptorInstances = new Object[interceptorWrappers.length];
			for (int i = 0; i < interceptorWrappers.length; i++) {
				// Each element is cast back to SerializableWrapper and unwrapped, mirroring the
				// write loop.
				interceptorInstances[i] = ((SerializableWrapper) interceptorWrappers[i]).getObject();
			}
		}
	}

	@Override
	public String toString() {
		return JeusMessageBundles.getMessage(JeusMessage_EJB0._1053, ejbName, state);
	}

	@Override
	public Map<String, Object> getContextData() {
		// The invocation context is looked up in the execution context under the key
		// ejbInvocationContextImpl. When none is stored, an empty immutable map is returned
		// instead of null.
		ExecutionContext context = ExecutionContext.getExecutionContext();
		assert context != null;
		InvocationContextImpl invContext = (InvocationContextImpl) context.get("ejbInvocationContextImpl");
		if (invContext != null) {
			return invContext.getContextData();
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Transient, so it reads false after deserialization until setCallbackInvoking is called
	 * again.
	 */
	public boolean isCallbackInvoking() {
		return isCallbackInvoking;
	}

	public void setCallbackInvoking(boolean callbackInvoking){
		this.isCallbackInvoking = callbackInvoking;
	}

	public void cleanupInstance(){
		// Does nothing when no injection context was attached. Otherwise it disposes the bean
		// instance through getIt() and then calls release on getCc().
		if(ejbInjectionContext!=null){
			ejbInjectionContext.getIt().dispose(beanInstance);
			ejbInjectionContext.getCc().release();
		}
	}

	private transient EJBModuleDeployer.EJBInjectionContext ejbInjectionContext;

	public EJBModuleDeployer.EJBInjectionContext getEjbInjectionContext() {
		return ejbInjectionContext;
	}

	public void setEjbInjectionContext(EJBModuleDeployer.EJBInjectionContext ejbInjectionContext) {
		this.ejbInjectionContext = ejbInjectionContext;
	}
}
