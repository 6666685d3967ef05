/*
 * Collects, for one interceptor class, the methods to run for lifecycle callbacks, around-invoke
 * and around-timeout, plus single post-construct, pre-destroy, passivation, activation and
 * around-construct methods. Methods are added into unordered sets; the first ordered read of each
 * kind builds a superclass-first list and caches it, so methods added after that read are not in
 * the cached list. A bound counter driven by InterceptorBindingInfo reports whether any binding
 * still uses this interceptor. Equality and hashing depend only on the interceptor class.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;
import jeus.ejb.interceptor.CallbackType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;

public class InterceptorInfo {
	private Class interceptorClass;
	private NamingEnvironment namingEnvironment;

	/**
	 * Unordered callback methods per type, created lazily by getCallbackMethods.
	 */
	private Map<CallbackType, Set<Method>> callbackMethods;
	/**
	 * Cached superclass-first lists per callback type, filled on the first
	 * getOrderedCallbackMethods call for that type.
	 */
	private Map<CallbackType, List<Method>> orderedCallbackMethods;

	private Set<Method> aroundInvokeMethods;
	private List<Method> orderedAroundInvokeMethods;

	private Method aroundConstructMethod = null;

	/**
	 * Number of bindings currently holding this interceptor, changed only through setIsBound.
	 */
	private int boundCount;

	private Method postConstructMethod = null;
	private Method preDestroyMethod = null;
	private Method prePassivateMethod = null;
	private Method postActivateMethod = null;

	private Set<Method> aroundTimeoutMethods;
	private List<Method> orderedAroundTimeoutMethods;

	private boolean cdiInterceptor;

	private BeanInfo beanInfo;

	/**
	 * Null until setPriority runs; getPriority unboxes it, so calling it first throws
	 * NullPointerException.
	 */
	private Integer priority;

	public InterceptorInfo(Class cls) {
		interceptorClass = cls;

		callbackMethods = new HashMap<CallbackType, Set<Method>>();
		orderedCallbackMethods = new HashMap<CallbackType, List<Method>>();
	}

	public Class getInterceptorClass() {
		return interceptorClass;
	}

	public void setPostConstructOnBeanClass(Method m) {
	    postConstructMethod = m;
    }

	public Method getPostConstructMethod() {
		return postConstructMethod;
	}

	public void setPreDestroyOnBeanClass(Method m) {
	    preDestroyMethod = m;
    }

	public Method getPreDestroyMethod() {
		return preDestroyMethod;
	}

	public Method getPrePassivateMethod() {
		return prePassivateMethod;
	}

	public void setPrePassivateMethod(Method prePassivateMethod) {
		this.prePassivateMethod = prePassivateMethod;
	}

	public Method getPostActivateMethod() {
		return postActivateMethod;
	}

	public void setPostActivateMethod(Method postActivateMethod) {
		this.postActivateMethod = postActivateMethod;
	}

	public void addAroundInvokeMethod(Method method) {
		Set<Method> aroundInvokeMethods = getAroundInvokeMethods();

		aroundInvokeMethods.add(method);
	}

	private Set<Method> getAroundInvokeMethods() {
		if (aroundInvokeMethods == null) {
			aroundInvokeMethods = new HashSet<Method>();
		}

		return aroundInvokeMethods;
	}

	public boolean hasAroundInvokeMethods() {
		return aroundInvokeMethods != null && aroundInvokeMethods.size() > 0;
	}

	public List<Method> getOrderedAroundInvokeMethods() {
		if (orderedAroundInvokeMethods == null) {
			orderedAroundInvokeMethods = orderMethods(getAroundInvokeMethods());
		}

		return Collections.unmodifiableList(orderedAroundInvokeMethods);
	}

	public void addAroundTimeoutMethod(Method m) {
		Set<Method> aroundTimeoutMethods = getAroundTimeoutMethods();

		aroundTimeoutMethods.add(m);
	}

	private Set<Method> getAroundTimeoutMethods() {
		if (aroundTimeoutMethods == null) {
			aroundTimeoutMethods = new HashSet<Method>();
		}

		return aroundTimeoutMethods;
	}

	public boolean hasAroundTimeoutMethods() {
		// Unlike hasAroundInvokeMethods, this creates an empty set when none exists yet.
		return !getAroundTimeoutMethods().isEmpty();
	}

	public List<Method> getOrderedAroundTimeoutMethods() {
		if (orderedAroundTimeoutMethods == null) {
			orderedAroundTimeoutMethods = orderMethods(getAroundTimeoutMethods());
		}

		return Collections.unmodifiableList(orderedAroundTimeoutMethods);
	}

	public void addCallbackMethod(CallbackType type, Method method) {
		Set<Method> methods = getCallbackMethods(type);

		methods.add(method);
	}

	private Set<Method> getCallbackMethods(CallbackType type) {
		Set<Method> methods = callbackMethods.get(type);

		if (methods == null) {
			methods = new HashSet<Method>();
			callbackMethods.put(type, methods);
		}

		return methods;
	}

	public boolean hasCallbackMethods(CallbackType type) {
		Set<Method> methods = callbackMethods.get(type);

		return (methods != null && methods.size() > 0);
	}

	public List<Method> getOrderedCallbackMethods(CallbackType type) {
		List<Method> ordered = orderedCallbackMethods.get(type);

		if (ordered == null) {


			// getCallbackMethods registers an empty set for a type not seen before, so even a
			// query adds a map entry.
			ordered = orderMethods(getCallbackMethods(type));

			orderedCallbackMethods.put(type, ordered);
		}

		return Collections.unmodifiableList(ordered);
	}

	/**
	 * Keeps at most one method per declaring class, since a later method from the same class
	 * replaces the earlier one in the map. It then walks from interceptorClass up to, but not
	 * including, Object, prepending each match so the topmost superclass comes first. Example: C
	 * extends B extends A, with methods on A and C, gives [A's, C's]; a method declared outside
	 * this chain is dropped.
	 */
	private List<Method> orderMethods(Set<Method> methods) {
		LinkedList<Method> list = new LinkedList<Method>();

		if (methods.size() == 0) {
			return list;
		}

		Map<Class, Method> map = new HashMap<Class, Method>();

		//put methods on map
		for (Method m : methods) {
			map.put(m.getDeclaringClass(), m);
		}

		//order the methods, superclass methods first
		Class next = interceptorClass;

		while (next != Object.class) {
			Method m = map.get(next);

			if (m != null) {
				list.addFirst(m);
			}

			next = next.getSuperclass();
		}

		return list;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment namingEnvironment) {
		this.namingEnvironment = namingEnvironment;
	}

	public boolean isBound() {
		return boundCount > 0;
	}

	/**
	 * true increments and false decrements; with assertions enabled, more unbinds than binds fail
	 * the assert.
	 */
	public void setIsBound(boolean flag) {
		if (flag) {
			boundCount ++;
		} else {
			boundCount --;
		}

		assert boundCount >= 0;
	}

	@Override
	public int hashCode() {
		return interceptorClass.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InterceptorInfo) {
			// Compares Class objects by identity, so the same class name loaded by two class
			// loaders does not match.
			return (this.interceptorClass == ((InterceptorInfo)obj).interceptorClass);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return interceptorClass.getName();
	}

	public void setCDIInterceptor(boolean flag) {
		this.cdiInterceptor = flag;
	}

	public void setBeanInfo(BeanInfo beanInfo) {
		this.beanInfo = beanInfo;
	}

	public void setAroundConstructMethod(Method method) throws ValidationException {
		// Only one around-construct method is allowed; a second call throws ValidationException
		// naming both methods and keeps the first.
		if (aroundConstructMethod != null) {
			throw new ValidationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8201,
					new Object[]{aroundConstructMethod.getName(), method.getName()}));
		}

		aroundConstructMethod = method;
	}

	public Method getAroundConstructMethod() {
		return aroundConstructMethod;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
