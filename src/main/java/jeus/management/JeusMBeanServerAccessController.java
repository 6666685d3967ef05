/*
 * Wraps an MBeanServer so that each forwarded MBeanServer operation runs between a login to the
 * JEUS security service and a matching logout. Each forwarded method calls login(), delegates to
 * the server returned by getMBeanServer(), and calls logout() in a finally block. login() and
 * logout() pick the identity the same way: the Subject given to the constructor if there is one,
 * otherwise the JAAS Subject bound to the caller's AccessControlContext. With neither, they do
 * nothing. When no SecurityManager is installed, createMBean refuses ClassLoader instances and
 * invoke refuses the URL-loading operations of MLet MBeans.
 */
package jeus.management;

import java.io.ObjectInputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;
import javax.management.remote.MBeanServerForwarder;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * The delegate must be supplied, through the two-argument constructor or setMBeanServer, before
 * any forwarded call. Otherwise getMBeanServer() returns null and the delegate call fails after
 * login() has already run.
 */
public class JeusMBeanServerAccessController implements MBeanServerForwarder {
	/**
	 * When set, every forwarded call logs in as this Subject. When null, the identity is looked up
	 * again on each call from the calling thread's AccessControlContext, so different callers can
	 * act under different identities.
	 */
	private Subject subject;
	
	/**
	 * The server that all calls are forwarded to. It can be set only once, by the constructor or
	 * by setMBeanServer.
	 */
	private MBeanServer mbs;
	
	/**
	 * A non-null server passed here counts as initialized, so a later setMBeanServer call throws.
	 * A null server leaves room for setMBeanServer to supply one.
	 */
	public JeusMBeanServerAccessController(Subject subject, MBeanServer server) {
		mbs = server;
		this.subject = subject;
	}
	
	/**
	 * Leaves both fields null: the identity comes from each caller's context, and the server must
	 * be given through setMBeanServer.
	 */
	public JeusMBeanServerAccessController() {
	}
	
	@Override
	public MBeanServer getMBeanServer() {
		return mbs;
	}
	
	@Override
	public void setMBeanServer(MBeanServer mbs) {
		// Null is refused so that a later forwarded call cannot reach a missing delegate.
		if (mbs == null)
			throw new IllegalArgumentException("MBeanServer is null");
		// The delegate cannot be replaced once set, whether it came from here or from the
		// constructor.
		if (this.mbs != null)
			throw new IllegalArgumentException("MBeanServer already initialized");
		
		this.mbs = mbs;
	}
	
	/**
	 * Logins to Jeus Domain.
	 * 
	 * if subject field is null then get subject from AccessControlContext.<br>
	 * if login needed, login.<br>
	 * else do nothing. (already loggedin.)
	 */
	private void login() {
		// Stays null when no identity is found; needLogin is then false, so loginDefault is never
		// reached with a null subject.
		Subject s = null;
		boolean needLogin;
		
		if (subject == null) {
			// The assignment inside the condition records whether the context carries a JAAS
			// Subject. getSubjectFromAcc() is called again on the next line to fetch it for
			// conversion.
			if (needLogin = (getSubjectFromAcc() != null))
				try {
					s = Subject.fromJAASSubject(getSubjectFromAcc());
				} catch (ServiceException e) {
					// A ServiceException from converting the JAAS Subject is reported as a login
					// failure. It carries no cause.
					throw new JeusRuntimeException(JeusMessage_JMXRemote.JMX_45);
				} catch (Throwable e) {
					// Any other failure during conversion is wrapped with its cause, so that the
					// caller sees only JeusRuntimeException.
					throw new JeusRuntimeException(JeusMessageBundles
							.getMessage(JeusMessage_JMXRemote._230), e);
				}
		} else {
			s = subject;
			// An explicit subject always forces a login, regardless of what the calling context
			// holds.
			needLogin = true;
		}
		
		if (needLogin)
			try {
				SecurityCommonService.loginDefault(s, true);
			} catch (jeus.security.base.SecurityException e) {
				// Only the message of the security exception is kept. Other throwables below are
				// wrapped whole as the cause.
				throw new JeusRuntimeException(JeusMessage_JMXRemote.JMX_45, e.getMessage());
			} catch (Throwable e) {
				throw new JeusRuntimeException(JeusMessageBundles
						.getMessage(JeusMessage_JMXRemote._230), e);
			}
	}
	
	/**
	 * Returns the JAAS Subject associated with the current AccessControlContext, or null when none
	 * is bound.
	 */
	private javax.security.auth.Subject getSubjectFromAcc() {
		final AccessControlContext acc = AccessController.getContext();
		javax.security.auth.Subject s = null;
		
		// Without a SecurityManager no permission check applies, so the lookup is made directly.
		if (System.getSecurityManager() == null)
			s = javax.security.auth.Subject.getSubject(acc);
		else
			s = (javax.security.auth.Subject) AccessController
			.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					return javax.security.auth.Subject.getSubject(acc);
				}
			});
		
		return s;
	}
	
	/**
	 * Uses the same test as login(), so a logout happens exactly when login() would have attempted
	 * one.
	 */
	private void logout() {
		boolean needLogout;
		
		if (this.subject == null)
			needLogout = (getSubjectFromAcc() != null);
		else
			needLogout = true;
		
		if (needLogout)
			try {
				// Any exception here is wrapped. Because logout() runs inside finally blocks, such
				// an exception replaces whatever the forwarded call returned or threw.
				SecurityCommonService.logout();
			} catch (Exception e) {
				throw new JeusRuntimeException(JeusMessageBundles
						.getMessage(JeusMessage_JMXRemote._230), e);
			}
	}
	
	@Override
	public void addNotificationListener(ObjectName name,
			NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException {
		try {
			// login() sits inside the try, so the finally still calls logout() when login() itself
			// throws.
			login();
			// The listener is registered while the caller's identity is logged in. Later
			// notification delivery does not pass back through login().
			getMBeanServer().addNotificationListener(name, listener, filter,
					handback);
		} finally {
			logout();
		}
	}
	
	@Override
	public void addNotificationListener(ObjectName name, ObjectName listener,
			NotificationFilter filter, Object handback)
			throws InstanceNotFoundException {
		try {
			login();
			getMBeanServer().addNotificationListener(name, listener, filter,
					handback);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance createMBean(String className, ObjectName name)
			throws ReflectionException, InstanceAlreadyExistsException,
			MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException {
		try {
			login();
			
			// The branch is chosen per call, so installing or removing a SecurityManager at
			// runtime changes which path is used on the next call.
			SecurityManager sm = System.getSecurityManager();
			if (sm == null) {
				// Next code fragment is only performed is no security manager.
				//
				// -begin
				// If security manager is active (== not null), instantiate is
				// done in createMBean() internally.
				Object object = getMBeanServer().instantiate(className);
				// Instantiating first lets a ClassLoader object be refused before it is ever
				// registered. Without this step, registerMBean would add it to the server.
				checkClassLoader(object);
				return getMBeanServer().registerMBean(object, name);
				// -end
			} else
				return getMBeanServer().createMBean(className, name);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance createMBean(String className, ObjectName name,
			Object[] params, String[] signature) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanRegistrationException,
			MBeanException, NotCompliantMBeanException {
		try {
			login();
			
			SecurityManager sm = System.getSecurityManager();
			if (sm == null) {
				// Refer to createMBean(String, ObjectName)
				Object object = getMBeanServer().instantiate(className, params,
						signature);
				// Same check as in the two-argument form: constructor arguments are applied by
				// instantiate, and only the resulting object is inspected.
				checkClassLoader(object);
				return getMBeanServer().registerMBean(object, name);
			} else
				return getMBeanServer().createMBean(className, name, params,
						signature);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance createMBean(String className, ObjectName name,
			ObjectName loaderName) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanRegistrationException,
			MBeanException, NotCompliantMBeanException,
			InstanceNotFoundException {
		try {
			login();
			
			SecurityManager sm = System.getSecurityManager();
			if (sm == null) {
				// Refer to createMBean(String, ObjectName)
				Object object = getMBeanServer()
				.instantiate(className, loaderName);
				// The class is loaded through the MBean named by loaderName, but the object it
				// produces still must not be a ClassLoader.
				checkClassLoader(object);
				return getMBeanServer().registerMBean(object, name);
			} else
				return getMBeanServer().createMBean(className, name, loaderName);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance createMBean(String className, ObjectName name,
			ObjectName loaderName, Object[] params, String[] signature)
					throws ReflectionException, InstanceAlreadyExistsException,
					MBeanRegistrationException, MBeanException,
					NotCompliantMBeanException, InstanceNotFoundException {
		try {
			login();
			
			SecurityManager sm = System.getSecurityManager();
			if (sm == null) {
				// Refer to createMBean(String, ObjectName)
				Object object = getMBeanServer().instantiate(className,
						loaderName, params, signature);
				checkClassLoader(object);
				return getMBeanServer().registerMBean(object, name);
			} else
				return getMBeanServer().createMBean(className, name, loaderName,
						params, signature);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInputStream deserialize(ObjectName name, byte[] data)
			throws InstanceNotFoundException, OperationsException {
		try {
			login();
			// Only the call is wrapped. The returned stream is used by the caller after logout()
			// has already run.
			return getMBeanServer().deserialize(name, data);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInputStream deserialize(String className, byte[] data)
			throws OperationsException, ReflectionException {
		try {
			login();
			return getMBeanServer().deserialize(className, data);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInputStream deserialize(String className,
			ObjectName loaderName, byte[] data) throws InstanceNotFoundException,
			OperationsException, ReflectionException {
		try {
			login();
			return getMBeanServer().deserialize(className, loaderName, data);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object getAttribute(ObjectName name, String attribute)
			throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException {
		try {
			login();
			return getMBeanServer().getAttribute(name, attribute);
		} finally {
			logout();
		}
	}
	
	@Override
	public AttributeList getAttributes(ObjectName name, String[] attributes)
			throws InstanceNotFoundException, ReflectionException {
		try {
			login();
			// The delegate decides which of the requested attributes appear in the list, and
			// missing ones do not raise here.
			return getMBeanServer().getAttributes(name, attributes);
		} finally {
			logout();
		}
	}
	
	@Override
	public ClassLoader getClassLoader(ObjectName loaderName)
			throws InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().getClassLoader(loaderName);
		} finally {
			logout();
		}
	}
	
	@Override
	public ClassLoader getClassLoaderFor(ObjectName mbeanName)
			throws InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().getClassLoaderFor(mbeanName);
		} finally {
			logout();
		}
	}
	
	@Override
	public ClassLoaderRepository getClassLoaderRepository() {
		try {
			login();
			return getMBeanServer().getClassLoaderRepository();
		} finally {
			logout();
		}
	}
	
	@Override
	public String getDefaultDomain() {
		try {
			login();
			return getMBeanServer().getDefaultDomain();
		} finally {
			logout();
		}
	}
	
	@Override
	public String[] getDomains() {
		try {
			login();
			return getMBeanServer().getDomains();
		} finally {
			logout();
		}
	}
	
	@Override
	public Integer getMBeanCount() {
		try {
			login();
			// Counts whatever the delegate reports. The count is read under the caller's login,
			// like every other query here.
			return getMBeanServer().getMBeanCount();
		} finally {
			logout();
		}
	}
	
	@Override
	public MBeanInfo getMBeanInfo(ObjectName name)
			throws InstanceNotFoundException, IntrospectionException,
			ReflectionException {
		try {
			login();
			return getMBeanServer().getMBeanInfo(name);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance getObjectInstance(ObjectName name)
			throws InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().getObjectInstance(name);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object instantiate(String className) throws ReflectionException,
			MBeanException {
		try {
			login();
			// Unlike createMBean, the instantiate forms return the object without the ClassLoader
			// check, since nothing is registered here.
			return getMBeanServer().instantiate(className);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object instantiate(String className, Object[] params,
			String[] signature) throws ReflectionException, MBeanException {
		try {
			login();
			return getMBeanServer().instantiate(className, params, signature);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object instantiate(String className, ObjectName loaderName)
			throws ReflectionException, MBeanException,
			InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().instantiate(className, loaderName);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object instantiate(String className, ObjectName loaderName,
			Object[] params, String[] signature) throws ReflectionException,
			MBeanException, InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().instantiate(className, loaderName, params,
					signature);
		} finally {
			logout();
		}
	}
	
	@Override
	public Object invoke(ObjectName name, String operationName,
			Object[] params, String[] signature)
					throws InstanceNotFoundException, MBeanException,
					ReflectionException {
		try {
			login();
			// The MLet check runs after login and before the delegate call, so a refused operation
			// never reaches the MBean, and logout() still follows.
			checkMLetAddURL(name, operationName);
			return getMBeanServer().invoke(name, operationName, params, signature);
		} finally {
			logout();
		}
	}
	
	@Override
	public boolean isInstanceOf(ObjectName name, String className)
			throws InstanceNotFoundException {
		try {
			login();
			return getMBeanServer().isInstanceOf(name, className);
		} finally {
			logout();
		}
	}
	
	@Override
	public boolean isRegistered(ObjectName name) {
		try {
			login();
			return getMBeanServer().isRegistered(name);
		} finally {
			logout();
		}
	}
	
	@Override
	public Set queryMBeans(ObjectName name, QueryExp query) {
		try {
			login();
			// The name pattern and query are passed unchanged, and the returned Set is the
			// delegate's own result.
			return getMBeanServer().queryMBeans(name, query);
		} finally {
			logout();
		}
	}
	
	@Override
	public Set queryNames(ObjectName name, QueryExp query) {
		try {
			login();
			return getMBeanServer().queryNames(name, query);
		} finally {
			logout();
		}
	}
	
	@Override
	public ObjectInstance registerMBean(Object object, ObjectName name)
			throws InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException {
		try {
			login();
			// The object is registered as given. The ClassLoader check applies only on the
			// createMBean paths.
			return getMBeanServer().registerMBean(object, name);
		} finally {
			logout();
		}
	}
	
	@Override
	public void removeNotificationListener(ObjectName name,
			NotificationListener listener) throws InstanceNotFoundException,
			ListenerNotFoundException {
		try {
			login();
			getMBeanServer().removeNotificationListener(name, listener);
		} finally {
			logout();
		}
	}
	
	@Override
	public void removeNotificationListener(ObjectName name,
			NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException,
			ListenerNotFoundException {
		try {
			login();
			getMBeanServer().removeNotificationListener(name, listener,
					filter, handback);
		} finally {
			logout();
		}
	}
	
	@Override
	public void removeNotificationListener(ObjectName name,
			ObjectName listener) throws InstanceNotFoundException,
			ListenerNotFoundException {
		try {
			login();
			getMBeanServer().removeNotificationListener(name, listener);
		} finally {
			logout();
		}
	}
	
	@Override
	public void removeNotificationListener(ObjectName name,
			ObjectName listener, NotificationFilter filter, Object handback)
					throws InstanceNotFoundException, ListenerNotFoundException {
		try {
			login();
			getMBeanServer().removeNotificationListener(name, listener,
					filter, handback);
		} finally {
			logout();
		}
	}
	
	@Override
	public void setAttribute(ObjectName name, Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException,
			ReflectionException {
		try {
			login();
			getMBeanServer().setAttribute(name, attribute);
		} finally {
			logout();
		}
	}
	
	@Override
	public AttributeList setAttributes(ObjectName name,
			AttributeList attributes) throws InstanceNotFoundException,
			ReflectionException {
		try {
			login();
			return getMBeanServer().setAttributes(name, attributes);
		} finally {
			logout();
		}
	}
	
	@Override
	public void unregisterMBean(ObjectName name)
			throws InstanceNotFoundException, MBeanRegistrationException {
		try {
			login();
			// Removal happens under the caller's login; any exception from the delegate passes
			// through after logout().
			getMBeanServer().unregisterMBean(name);
		} finally {
			logout();
		}
	}
	
	/**
	 * Throws java.lang.SecurityException, which is unchecked and therefore leaves createMBean
	 * without any declaration. Objects of any other type pass unchanged.
	 */
	private void checkClassLoader(Object object) throws SecurityException {
		if (object instanceof ClassLoader) {
			throw new SecurityException(JeusMessageBundles
					.getMessage(JeusMessage_JMXRemote._233));
		}
	}
	
    /**
     * Refuses addURL and getMBeansFromURL when the target MBean is an MLet, which blocks class
     * loading from new URLs through invoke.
     */
    private void checkMLetAddURL(ObjectName name, String operationName) throws InstanceNotFoundException {
        SecurityManager sm = System.getSecurityManager();
        // With a SecurityManager installed, the check is skipped and the decision is left to the
        // delegate.
        if (sm != null)
            return;
        
        // The operation name is compared first, so isInstanceOf is queried only for addURL and
        // getMBeansFromURL calls.
        // A null operationName throws NullPointerException here.
        if (!operationName.equals("addURL") && !operationName.equals("getMBeansFromURL"))
            return;
        
        // If name is not registered, isInstanceOf throws InstanceNotFoundException. invoke then
        // propagates it before the delegate call.
        if (getMBeanServer().isInstanceOf(name,
                "javax.management.loading.MLet"))
            throw new SecurityException(JeusMessageBundles
                    .getMessage(JeusMessage_JMXRemote._234));
    }
}
