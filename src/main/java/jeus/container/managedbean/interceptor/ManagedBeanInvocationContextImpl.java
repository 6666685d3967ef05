/*
 * Implements javax.interceptor.InvocationContext for one call on a managed bean. proceed steps
 * through a ManagedBeanInvocationChain, calling each interceptor method reflectively with this
 * context, and after the last entry hands off to the system ManagedBeanInvocation or calls the
 * bean method directly. The pos field is the shared cursor: it is advanced before each interceptor
 * runs and put back afterwards, so an interceptor that calls proceed reaches the next entry. One
 * constructor serves AroundConstruct and records the public no-arg constructor, and the other
 * serves method calls with method, parameters and context map.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.interceptor.InvocationContext;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.ejb.EJBLoggers;
import jeus.util.ClassUtil;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * InvocationContextImpl class contains information about the intercepted method invocation. 
 * 
 */
public class ManagedBeanInvocationContextImpl implements InvocationContext {
	protected static JeusLogger logger = EJBLoggers.logger;

	protected Object bean;
	protected Method method;
	protected Object[] parameters;
	protected Map<String, Object> contextData;
	protected ManagedBeanInvocationChain invChain;
	/**
	 * Cached chain size; entries added to the chain after this context is built are never reached.
	 */
	protected int invocationLength;
	/**
	 * Instances indexed by the chain's interceptor indices; the bean itself stands in for index
	 * -1.
	 */
	protected Object[] interceptorInstances;

	protected int pos;
	protected ManagedBeanInvocation systemInvocation;

	private Object timerObject;
	protected Constructor<?> constructor;

    /**
     * for AroundConstruct interceptor method
     */
    protected ManagedBeanObject managedBeanObject;

	public ManagedBeanInvocationContextImpl(
			ManagedBeanInvocationChain chain, Class managedBeanClass,
			ManagedBeanObject managedBeanObject) throws NoSuchMethodException {
		this.bean = managedBeanObject.getManagedBeanInstance();
		this.invChain = chain;
		this.invocationLength = chain.size();

		Class<?>[] empty = new Class<?>[0];

		// getConstructor finds only a public no-argument constructor; without one this throws
		// NoSuchMethodException.
		this.constructor = managedBeanClass.getConstructor(empty);

		this.interceptorInstances = managedBeanObject
				.getInterceptorInstances();

		this.managedBeanObject = managedBeanObject;
	}

	protected ManagedBeanInvocationContextImpl() {
	}

	public ManagedBeanInvocationContextImpl(ManagedBeanInvocationChain chain,
			ManagedBeanInvocation invocation,
			ManagedBeanObject managedBeanObject, Method method, Object[] params) {
		this.bean = managedBeanObject.getManagedBeanInstance();
		this.method = method;
		this.parameters = params;
		this.invChain = chain;
		this.systemInvocation = invocation;

		// Context data then shares the request's message context map, so entries written by
		// interceptors land in that map.
		if (invocation != null)
			this.contextData = invocation.getMessageContext();

		this.invocationLength = chain.size();

		this.interceptorInstances = managedBeanObject
				.getInterceptorInstances();
	}

	public Object getTarget() {
		return this.bean;
	}

	public Object getTimer() {
		return this.timerObject;
	}

	public Method getMethod() {
		return method;
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}

	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * check whether types of parameters in inteceptor are compatible with type
	 * of parameters in bean method
	 */
	public void setParameters(Object[] params) {
		// Needs method to be set, as the business-method constructor does.
		Class[] paramsBizMethod = method.getParameterTypes();

		if ((params == null) && (paramsBizMethod.length != 0)) {
			throw new IllegalArgumentException(
					"Wrong number of parameters [method : " + method.getName() + "]");
		}

		if (params != null && params.length != paramsBizMethod.length) {
			throw new IllegalArgumentException(
					"Wrong number of parameters [method : " + method.getName() + "]");
		}

		int index = 0;

		// For a method taking (int, String), {null, "x"} fails at index 0 because a primitive
		// cannot take null, while a null at index 1 is accepted.
		for (Class typeBizMethod : paramsBizMethod) {
			if (params[index] == null) {
				if (typeBizMethod.isPrimitive()) {
					throw new IllegalArgumentException(
							"Parameter type mismatch [method : " + method.getName() + "] : "
									+ "params[" + index + "] is null. but the expected type is "
                                    + typeBizMethod.getName());
				}
			} else {
				Class actual = params[index].getClass();
				assert (!actual.isPrimitive());

				if (typeBizMethod.isPrimitive()) {
					if (!ClassUtil.checkSafePrimitiveTypeConversion(actual, typeBizMethod)) {
						String err = "Parameter type mismatch [method : " + method.getName() + "] : "
								+ "params[" + index + "] is " + actual.getName()
								+ ", but the expected type is " + typeBizMethod.getName();
						throw new IllegalArgumentException(err);
					}
				} else {
					if (!typeBizMethod.isAssignableFrom(actual)) {
						String err = "Parameter type mismatch [method : " + method.getName() + "] : "
								+ "params[" + index + "] is " + actual.getName()
								+ ", but the expected type is " + typeBizMethod.getName();
						throw new IllegalArgumentException(err);
					}
				}
			}
			index++;
		}

		this.parameters = params;
	}

	/**
	 * @return Context data for use by interceptors in a single business method invocation.
	 */
	public Map<String, Object> getContextData() {
		// Created lazily, so a context without a message context still gets its own map for the
		// life of this context.
		if (contextData == null) {
			contextData = new HashMap<String, Object>();
		}
		return contextData;
	}

	public Object proceed() throws Exception {
		if (pos < invocationLength) {
			int index = invChain.getInterceptorIndex(pos);
			Object interceptor;

			// -1 marks a method declared on the bean class itself.
			if (index == -1) {
				interceptor = bean;
			} else {
				interceptor = interceptorInstances[index];
			}

			assert interceptor != null;
			Method method = invChain.getMethod(pos);
			try {
				// Advanced before the call so a nested proceed from this interceptor starts at the
				// next entry.
				pos++;
				if (!method.isAccessible()) {
					ReflectionUtils.setAccessible(method, true);
				}

				if (logger.isLoggable(JeusMessage_EJB12._9064_LEVEL)) {
					logger.log(JeusMessage_EJB12._9064_LEVEL, JeusMessage_EJB12._9064, method.toString());
				}
			
				return method.invoke(interceptor, this);
			} 
			catch (InvocationTargetException ex) {
				Throwable th = ex.getTargetException();
				if (th instanceof Exception)
					throw (Exception)th;
				else if (th instanceof Error)
					throw (Error)th;
				else
					 th.printStackTrace();
			}
			 catch (Exception ex)
			{
				// Catches failures of the reflective call itself, such as access or argument
				// errors; exceptions rethrown by the catch above are not caught here and pass
				// through unwrapped.
				throw new EJBException("System exception in calling interceptor method", ex);
			}
			finally {
				// Restores the cursor on every exit so a later proceed from the same interceptor
				// reruns the rest of the chain.
				pos--;
			}		
			
			return null;
		}

	
		
		if (systemInvocation != null) {
			// Parameters changed through setParameters go into the request before the system chain
			// continues.
			systemInvocation.setParameters(this.parameters);
			return systemInvocation.invokeNext();
		} else {
			try {
				if (logger.isLoggable(JeusMessage_EJB12._9065_LEVEL)) {
					logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065, this.method.toString());
				}	
				
				return this.method.invoke(bean, parameters);				
			} catch (InvocationTargetException ex) {
				Throwable t = ex.getTargetException();
				if (t instanceof Exception)
					throw (Exception) t;
				else if (t instanceof Error)
					throw (Error)t;
				else
					t.printStackTrace();
				// Reached only when the target threw a Throwable that is neither Exception nor
				// Error.
				throw new RuntimeException(t);
			}
		}
	}
	

 
	
}
