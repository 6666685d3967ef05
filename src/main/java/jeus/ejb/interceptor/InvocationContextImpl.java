/*
 * Drives the javax.interceptor chain of one bean call and serves as the base for the callback
 * contexts. For each position, the InvocationChain supplies a method and an index into the
 * interceptor instances, where -1 means the bean itself. proceed calls the entry at pos with this
 * context and moves pos for the duration of that call. After the last entry it either hands the
 * current parameters to the system Invocation and calls its invokeNext, or invokes the method on
 * the bean directly. setParameters checks replacement arguments against the method's signature.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.interceptor.InvocationContext;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.AbstractContainer;
import jeus.util.ClassUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;

import org.jboss.weld.Container;

/**
 * An InvocationContext implementation that drives the interceptor
 * chain of a bean invocation.
 */
public class InvocationContextImpl implements InvocationContext {

    protected static JeusLogger logger = EJBLoggers.logger;
    /**
     * Key under which this context is stored in the ExecutionContext before bean-declared methods
     * and direct target calls run.
     */
    public static final String CTX_INVOCATION_CTX_INSTANCE = "ejbInvocationContextImpl";
	/**
	 * Key read from the Invocation's context to supply getTimer.
	 */
	public static final String CTX_TIMER_INSTANCE = "ejbTimerImpl";
    
	/**
	 * Target instance; it may be null when the EJB context has no bean yet, and then method is
	 * kept as given.
	 */
	protected Object bean;
	protected Method method;
	protected Object [] parameters;
	protected Map<String, Object> contextData;
	protected Constructor<?> constructor;
	protected InvocationChain invChain;
	/**
	 * Chain size fixed at construction; entries added to the chain afterwards are not walked.
	 */
	protected int invocationLength;
	protected EJBContextImpl beanContext;
	protected Object [] interceptorInstances;
	/**
	 * Chain position of the entry that the next proceed call will run; starts at 0.
	 */
	protected int pos;
	protected Invocation systemInvocation;
	private Object timerObject;

	protected InvocationContextImpl() {
	}
	
	/**
	 * Sets up construction-time state only: the chain, the interceptor instances and the bean
	 * class's public no-argument constructor. Bean, method and parameters stay unset, and a bean
	 * class without that constructor makes this throw NoSuchMethodException.
	 */
	public InvocationContextImpl(InvocationChain chain, EJBContextImpl ejbContext)
		throws NoSuchMethodException
	{
		assert ejbContext != null;
        invChain = chain;
        invocationLength = invChain.size();
        beanContext = ejbContext;		
		interceptorInstances = ejbContext.getInterceptorInstances();
		
		Class<?> [] empty = new Class[0];
		constructor = ejbContext.getContainer().getBeanInfo().getBeanClass().getConstructor(empty);
	}
	
	/**
	 * When a bean exists, the given method is replaced by the bean class's declared method of the
	 * same name and parameter types. The context data map is the invocation's message context, so
	 * entries written through getContextData land in that map. For CDI applications the
	 * application ID is also stored there.
	 */
	public InvocationContextImpl(InvocationChain chain, Invocation invocation, EJBContextImpl ejbContext, Method method, Object [] params) {
		assert ejbContext != null;
		beanContext = ejbContext;
		this.bean = ejbContext.getBean();
		if ( this.bean == null ) {
			this.method = method;
		}
		else {
			this.method = getActualBeanMethod(this.bean.getClass(), method, params);
		}
        this.parameters = params;
		invChain = chain;
		systemInvocation = invocation;
		if(invocation != null) {
			contextData = invocation.getMessageContext();
			timerObject = invocation.getContext(CTX_TIMER_INSTANCE);
		}
		invocationLength = invChain.size();
		interceptorInstances = ejbContext.getInterceptorInstances();
		// Weld's session bean interceptor finds the application's container under its context id
		if (ejbContext.getContainer() instanceof AbstractContainer) {
			EJBModuleDeployer deployer = ((AbstractContainer) ejbContext.getContainer()).getModuleDeployer();
			if (deployer != null && deployer.isCDIApplication()) {
				getContextData().put(Container.CONTEXT_ID_KEY, deployer.getApplicationID());
			}
		}
	}

	/**
	 * Managed-bean variant: takes the bean and the interceptor instances from the
	 * ManagedBeanObject, and sets neither a timer nor a context id.
	 */
	public InvocationContextImpl(InvocationChain chain, Invocation invocation, ManagedBeanObject managedBeanObject, Method method, Object [] params) {
		this.bean = managedBeanObject.getManagedBeanInstance();
		this.method = getActualBeanMethod(this.bean.getClass(), method, params);
		this.parameters = params;
		invChain = chain;
		systemInvocation = invocation;
		if(invocation != null) {
			contextData = invocation.getMessageContext();
		}
		invocationLength = invChain.size();
		interceptorInstances = managedBeanObject.getInterceptorInstances();
	}
	
	public Object getTarget() {
		return bean;
	}

	public Object getTimer() {
		return timerObject;
	}

	public Method getMethod() {
		return method;
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}

	public Object [] getParameters() {
		return parameters;
	}

	/**
	 * Accepts null only for a zero-parameter method, and then changes nothing. Otherwise the
	 * counts must match, and null is refused for primitive slots. Boxed values must pass
	 * ClassUtil.checkSafePrimitiveTypeConversion for primitive slots, and objects must be
	 * assignable. For a method (int, String), {5, null} passes while {null, "a"} throws.
	 * parameters is replaced only after every check passes, and method is then resolved again
	 * against the bean's class.
	 */
	public void setParameters(Object []params) {
		/*
		 * Checks the new parameters against the signature of the business method
		 * before replacing them.
		 */
		Class [] paramsBizMethod = method.getParameterTypes();
		if(params == null) {
			if (paramsBizMethod.length == 0) {
				return;
			} else {
				throw new IllegalArgumentException(
					"The number of parameters is incorrect. [method : " + method.getName()+"]");
			}
		} else if ( params.length != paramsBizMethod.length ) {
			throw new IllegalArgumentException(
							"The number of parameters is incorrect. [method : " + method.getName()+"]");
		}
		int i =0;

		for(Class typeBizMethod : paramsBizMethod) {
			if( params[i] == null ) {
				if( typeBizMethod.isPrimitive() ) {
					// 둘이 달라도 되는데, 기본형 타입의 경우에는
					throw new IllegalArgumentException(
						ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8057, new Object[] { method.getName(), i,
								typeBizMethod.getName() }));
				} else {
					// 여기는 parameter type 이 기본형이 아닌 경우에, 즉 object 일 경우
					// null 은 어디에 대입되도 상관이 없다.(NPE 를 일으키기도 하지만)
				}
			} else {
				Class actual = params[i].getClass();
				assert !actual.isPrimitive();
				if( typeBizMethod.isPrimitive() ) {
					if(!ClassUtil.checkSafePrimitiveTypeConversion(actual, typeBizMethod)) {
						final String err =
							"Parameter type mismatch [method : " + method.getName() + "] : params[" +
							i + "] is " + actual.getName() + ", but the expected type is " + typeBizMethod.getName();
						throw new IllegalArgumentException(err);
					}
				} else {
					if(!typeBizMethod.isAssignableFrom(actual)) {
						final String err =
							"Parameter type mismatch [method : " + method.getName() + "] : params[" +
							i + "] is " + actual.getName() + ", but the expected type is " + typeBizMethod.getName();
						throw new IllegalArgumentException(err);
					}
				}
			}
			i++;
		}
		this.parameters = params;
		
		/*
		 * Re-resolve the bean method that matches the new parameter types.
		 */
		this.method = getActualBeanMethod(this.bean.getClass(), this.method, this.parameters);
	}

	/**
	 * Created on first use when no invocation, or no message context, was supplied.
	 */
	public Map<String, Object> getContextData() {
		if (contextData == null) {
			contextData = new HashMap<String, Object>();
		}
		return contextData;
	}

	/**
	 * Invoke the next interceptor method in the invocation chain or the
	 * business method if there are no more interceptors.
	 *
	 * @return The result of invoking the next method call.
	 *
	 * @throws Exception to propagate to the client.
	 */
	public Object proceed() throws Exception {

		if(pos < invocationLength) {

			int index = invChain.getInterceptorIndex(pos);

			Object interceptor;

			// index -1 marks an interceptor method declared on the bean itself
			if(index == -1) {
				interceptor = bean;
				// add invocation info to execution ctx
				putInvocationContextInstance();
			} else {
				interceptor = interceptorInstances[index];
			}

			assert interceptor != null;			

            Method method = invChain.getMethod(pos);

            try {
                // pos moves ahead only while the interceptor method runs, so that method's call to
                // proceed reaches the next entry. The finally block restores it, so each call
                // leaves pos as it found it.
                pos++;

                if( !method.isAccessible() )
                    ReflectionUtils.setAccessible(method, true);
                
				if(logger.isLoggable(JeusMessage_EJB12._9064_LEVEL))
					logger.log(JeusMessage_EJB12._9064_LEVEL, JeusMessage_EJB12._9064, method.toString());
                
				// The interceptor's return value is passed back to whoever called proceed.
				return method.invoke(interceptor, this);

            } catch(InvocationTargetException ex) {
                Throwable th = ex.getTargetException();
                if(th instanceof Exception) {
                    throw (Exception) th;
                } else if(th instanceof Error) {
                    throw (Error) th;
                } else {
                    th.printStackTrace();
					return null;
                }

            } catch(Exception ex) {
                // Only reflection failures reach here and are wrapped; exceptions rethrown from
                // the catch block above pass through unchanged.
                throw new EJBException("A system exception occurred while calling the interceptor method.", ex);
            } finally {
                pos--;
            }

		} else {
			if (systemInvocation != null) {
				// Pushes the parameters, possibly replaced by setParameters, into the request so
				// that the remaining system interceptors and the target see them.
				systemInvocation.setParameters(parameters);
				return systemInvocation.invokeNext();
			} else {
				try {
					if(logger.isLoggable(JeusMessage_EJB12._9065_LEVEL))
						logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065, method.toString());
					putInvocationContextInstance();
					return method.invoke(bean, parameters);
				} catch (InvocationTargetException ex) {
					Throwable t = ex.getTargetException();
					if (t instanceof Exception) {
						throw (Exception) t;
					} else if (t instanceof Error) {
						throw (Error) t;
					} else {
						t.printStackTrace();
						// Unlike the interceptor path, a throwable that is neither Exception nor
						// Error is wrapped in a RuntimeException instead of yielding null.
						throw new RuntimeException(t);
					}
				}
			}
		}
	}

	/**
	 * Replaces whatever context was stored under the key before, so the most recent caller is the
	 * one found there.
	 */
	void putInvocationContextInstance() {
		ExecutionContext ec = ExecutionContext.getExecutionContext();
		assert ec != null;
		ec.put(CTX_INVOCATION_CTX_INSTANCE, this);
	}
	
	/**
	 * Picks the declared method with the same name whose parameter types equal those of the given
	 * method. Inherited methods are not searched, and without a match the given method is returned.
	 */
	private static Method getActualBeanMethod(Class beanClass, Method method, Object[] parameters) {
		// Without a method or parameters there is nothing to match, so the method is returned as
		// given.
		if ( method == null || parameters == null ) {
			return method;
		}
		Class[] wantedParams = method.getParameterTypes();
		// For example, a bar(String) obtained from an interface resolves to the bean class's own
		// declared bar(String); a declared bar(Object) would not match, because the types must be
		// equal.
		for ( Method beanMethod : beanClass.getDeclaredMethods() ) {
			if ( method.getName().equals(beanMethod.getName()) ) {
				Class[] methodParams = beanMethod.getParameterTypes();
				if ( methodParams.length == wantedParams.length ) {
					boolean isSame = true;
					for ( int i = 0; i < methodParams.length; i++ ) {
						// The comparison is exact equality of the declared parameter types.
						if ( !methodParams[i].equals(wantedParams[i]) ) {
							isSame = false;
							break;
						}
					}
					if ( isSame ) {
						return beanMethod;
					}
				}
			}
		}
		return method;
	}
}
