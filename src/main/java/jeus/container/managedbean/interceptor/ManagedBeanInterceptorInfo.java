package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;

/**
 * Each instance of this class represents an ManagedBean interceptor
 * with interceptor callback information
 */
public class ManagedBeanInterceptorInfo {
	private Class interceptorClass;

	/**
	 * the naming environment to look up the injected resources
	 */
	private NamingEnvironment namingEnvironment;

	/**
	 * collected callback methods on this interceptor class
	 */
	private Map<ManagedBeanCallbackType, Set<Method>> callbackMethods = new HashMap<ManagedBeanCallbackType, Set<Method>>();
	/**
	 * Lazily filled cache of ordered methods per callback type; methods added after a type is
	 * first ordered are not reflected.
	 */
	private Map<ManagedBeanCallbackType, List<Method>> orderedCallbackMethods = new HashMap<ManagedBeanCallbackType, List<Method>>();

	/**
	 * collected around invoke methods on this interceptor class
	 */
	private Set<Method> aroundInvokeMethods;
	/**
	 * Cached on first ordering; later adds to aroundInvokeMethods do not update it.
	 */
	private List<Method> orderedAroundInvokeMethods;

	/**
	 * This contains the incoming bean class's post-construct/predestroy method
	 */
	private Method postConstructMethod = null;
	private Method preDestroyMethod = null;

	/**
	 * This field contains the incoming bean class's around-construct method
	 */
	private Method aroundConstructMethod = null;

	private int boundCount;
	
	public ManagedBeanInterceptorInfo(Class interceptorClass) {
		this.interceptorClass = interceptorClass;
	}

	public Class getInterceptorClass() {
		return interceptorClass;
	}

	public void setPostConstructOnBeanClass(Method method) {
		postConstructMethod = method;
	}

	public void setPreDestroyOnBeanClass(Method method) {
		preDestroyMethod = method;
	}

	public Method getPostConstructMethod() {
		return postConstructMethod;
	}

	public Method getPreDestroyMethod() {
		return preDestroyMethod;
	}

	public void addAroundInvokeMethod(Method method) {
		Set<Method> aroundInvokes = getAroundInvokeMethods();
		aroundInvokes.add(method);
	}

	public Set<Method> getAroundInvokeMethods() {
		if (aroundInvokeMethods == null) {
			aroundInvokeMethods = new HashSet<Method>();
		}

		return aroundInvokeMethods;
	}

	public boolean hasAroundInvokeMethods() {
		return (aroundInvokeMethods != null && aroundInvokeMethods.size() > 0);
	}

	public List<Method> getOrderedAroundInvokeMethods() {
		if (orderedAroundInvokeMethods == null) {
			orderedAroundInvokeMethods = orderMethods(getAroundInvokeMethods());
		}

		return Collections.unmodifiableList(orderedAroundInvokeMethods);
	}

	public void addCallbackMethod(ManagedBeanCallbackType type, Method method) {
		Set<Method> callbacks = getCallbackMethods(type);
		callbacks.add(method);
	}

	/**
	 * Creates and stores an empty set on first access, so a getter call alone makes the type
	 * present in the map.
	 */
	public Set<Method> getCallbackMethods(ManagedBeanCallbackType type) {
		Set<Method> callbacks = callbackMethods.get(type);
		if (callbacks == null) {
			callbacks = new HashSet<Method>();
			callbackMethods.put(type, callbacks);
		}

		return callbacks;
	}

	public boolean hasCallbackMethods(ManagedBeanCallbackType type) {
		Set<Method> callbacks = callbackMethods.get(type);
		return (callbacks != null && callbacks.size() > 0);
	}

	public List<Method> getOrderedCallbackMethods(ManagedBeanCallbackType type) {
		List<Method> ordered = orderedCallbackMethods.get(type);
		if (ordered == null) {
			ordered = orderMethods(getCallbackMethods(type));
			orderedCallbackMethods.put(type, ordered);
		}

		return Collections.unmodifiableList(ordered);
	}

	/**
	 * This helper method takes set of interceptor 'around invoke' or callback
	 * methods and returns ordered list of methods such that the sorting order
	 * is from least derived class to most derived (ie.. following inheritance).
	 * At most one method per declaring class is kept.
	 */
	private List<Method> orderMethods(Set<Method> methods) {
		LinkedList<Method> list = new LinkedList<Method>();

		// With several methods on one declaring class, only the last one iterated survives in the
		// map.
		if (methods.size() == 0)
			return list;

		// first, build mapping of declaring class to annotated method.
		Map<Class, Method> map = new HashMap<Class, Method>();
		Iterator<Method> itr = methods.iterator();
		while (itr.hasNext()) {
			Method m = itr.next();
			map.put(m.getDeclaringClass(), m);
		}

		// determine ordering based on class inheritance of interceptor
		Class next = interceptorClass;
		// Walks from the interceptor class up to Object, prepending, so superclass methods come
		// first; a method declared on a class outside this hierarchy is dropped.
		while (next != Object.class) {
			Method m = map.get(next);
			if (m != null)
				list.addFirst(m);

			next = next.getSuperclass();
		}

		return list;
	}
	
	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment namingEnv) {
		this.namingEnvironment = namingEnv;
	}
	
	public boolean isBound() {
		return (boundCount > 0);
	}
	
	/**
	 * Counts bindings rather than storing a flag; unbalanced false calls would make the count
	 * negative.
	 */
	public void setIsBound(boolean isBound) {
		if (isBound) {
			boundCount ++;
		} else {
			boundCount --;
		}
		assert boundCount >= 0;
	}
	
	/**
	 * Identity is the interceptor class, so two infos for one class collide as map keys and in
	 * contains checks.
	 */
	public int hashCode() {
		return interceptorClass.hashCode();
	}
	
	public boolean equals(Object that) {
		if (that instanceof ManagedBeanInterceptorInfo) 
			return interceptorClass == ((ManagedBeanInterceptorInfo) that).interceptorClass;

		return false;
	}

	public String toString() {
		return interceptorClass.getName();
	}

	/**
	 * this method is called when an 'around-construct' callback is defined:
	 * <ul>
	 * <li> for validation
	 * <li> for generate better error message
	 * </ul>
	 */
	public void setAroundConstructMethod(Method method)
			throws ValidationException {
		// Only one around-construct method is allowed per class; a second one fails validation
		// naming both methods.
		if (aroundConstructMethod != null) {
			throw new ValidationException(ErrorMsgManager
					.getErrorStringMessage(
							JeusMessage_EJB._8201,
							new Object[] { aroundConstructMethod.getName(),
									method.getName() }));
		} else {
			aroundConstructMethod = method;
		}
	}

	public Method getAroundConstructMethod() {
		return aroundConstructMethod;
	}
}
