package jeus.ejb.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.AsyncWork;

/**
 * This class is to request an invocation to jeus-interceptor framework. This
 * contains information the user wants to be invoked.
 */
public class InvocationRequest {
	
	/**
	 * Classname for debugging.
	 */
	public static final String classname = InvocationRequest.class.getName();
	
	/**
	 * This types of the invocation defined in the <code>InvocationType</code>.
	 */
	protected InvocationType type;
	
	/**
	 * An instance that the method above will be invoked on.
	 */
	protected Object instance;
	
	/**
	 * A method that will be invoked.
	 */
	protected Method method;
	
	/**
	 * Parameters that will be used at the invoking of the method passed above.
	 * If there is no parameters, this can be null.
	 */
	protected Object[] parameters;
	
	/**
	 * An invoking object. For 
	 * <code>InvocationType.EJBOBJECT_METHOD</code>, this is the name of the
	 * caller to an ejbObject. For 
	 * <code>InvocationType.BUSINESS_METHOD</code>, this is the name of the
	 * object invoked method.
	 */
	protected Object caller;
	
	/**
	 * An interface type that the ejbObject implements. Normally this is the 
	 * remote interface of the ejb bean. 
	 * This is valid only when <code>type</code> is 
	 * <code>InvocationType.BUSINESS_METHOD/EJBOBJECT_METHOD</code> 
	 */
	protected Class invokedInterface;
	
	/**
	 * MethodInterfaceType - remote/local/home/component/no_iface <br>
	 */
	protected MethodInterfaceType methodInterfaceType;
	
	/**
	 * An array of the invoking interceptors that will be invoked before the 
	 * actual method is invoked. Normally this value is originally set from
	 * the <code>InterceptorBindingInfo</code> , optionally you can change this
	 * to a different value.
	 */
	protected Interceptor[] preInterceptors;
	
	/**
	 * An array of the invoking interceptors that will be invoked after the 
	 * actual method is invoked. Normally this value is originally set from
	 * the <code>InterceptorBindingInfo</code>, optionally you can change this
	 * to a different value.
	 */
	protected Interceptor[] postInterceptors;
	
	/**
	 * This map is for passing extra informations from the invoker side. 
	 * Normally there is no information here. But if you need some additional
	 * informations you can put them here. The informations will be able to
	 * be accessed from the <code>getContext()<code/> function within the 
	 * <code>InvocationContext<code/> interface. 
	 */
	protected Map context = new HashMap();
	
	/**
	 * Bean's context info.
	 */
	protected EJBContextImpl beanContext;
	
    /**
     * map of the MessageContext for jax-rpc service
     * when soapHandlerInvocation starts, this map is set after created a messageContext.
     */
    protected Map messageContext;
    
    /**
     * For Async Isomorphic invocation. It indicates that a request is a removed method or not.
     */
    private boolean isRemoveMethod;
    
    /**
     * For Async Isomorphic invocation. It saves an insufficient informations for asynchronous invocations.
     */
    private AsyncWork asyncWork;
    
    /**
     * This is flag to ensure when this invocation can be aborted.
     * If this is true, the invocation must be aborted at once, because
     * the target container is deactivated.
     */
    private boolean deactive = false;

	/**
	 * A static factory method for creating an invocation request.
	 * All parameters must be filled.
	 * @param type a type of the invocation request
	 * @param instance an instance that the method will be invoked on
	 * @param method a method that will be invoked
	 * @param parameters parameters for the method invoking
	 * @return the created invocation request
	 */
	public static InvocationRequest create(InvocationType type,
			Object instance,
			Method method,
			Object[] parameters) {
		// Both arguments are stored as given, with no null check and no copy of the parameter
		// array, so a caller that keeps the array and later changes it also changes this request.
		return new InvocationRequest(type, instance, method, parameters);
	}

	/**
	 * A static factory method for creating an invocation request.
	 * All parameters except <code>parameters</code> must be filled. 
	 * @param type a type of the invocation request 
	 * @param beanContext the context of the bean the method will be invoked on
	 * @param method a method that will be invoked
	 * @return the created invocation request
	 */
	public static InvocationRequest create(InvocationType type,
			EJBContextImpl beanContext,
			Method method) {
		// Only the type, bean context and method are set here; instance and parameters stay null
		// until a setter fills them.
		return new InvocationRequest(type, beanContext, method);		
	}

	/**
	 * Protected contructor.
	 * @param type
	 * @param instance
	 * @param method
	 * @param parameters
	 */
	protected InvocationRequest(InvocationType type,
			Object instance,
			Method method,
			Object[] parameters) {
		this.type = type;
		this.instance = instance;
		this.method = method;
		// The array is kept by reference, so later writes to the caller's array show through
		// getParameters.
		this.parameters = parameters;
	}
	
	/**
	 * Protected contructor.
	 * @param type
	 * @param beanContext
	 * @param method
	 */
	protected InvocationRequest(InvocationType type,
			EJBContextImpl beanContext,
			Method method) {
		this.type = type;
		this.beanContext = beanContext;
		// Instance and parameters are left null; code that reads them for a request built this way
		// must set them first or cope with null.
		this.method = method;
	}
	
	/**
	 * Gets a type of the invocation request
	 * @return a type
	 */
	public InvocationType getType() {
		return type;
	}

	/**
	 * Sets a type of the invocation request. Normally this type does not need 
	 * to be changed.
	 * @param type a type
	 */
	public void setType(InvocationType type) {
		this.type = type;
	}

	/**
	 * Returns an instance that the method will be invoked on.
	 * @return an instance
	 */
	public Object getInstance() {
		return instance;
	}

	/**
	 * Sets the instance.
	 * @param instance an instance that the method will be invoked on
	 */
	public void setInstance(Object instance) {
		this.instance = instance;
	}

	/**
	 * Gets the method that will be invoked.
	 * @return a method that will be invoked
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * Sets the method. This can be changed by the user interceptor during 
	 * interceptor chain processing.
	 * @param method a method to invoke
	 */
	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * Gets parameters to pass to the method.
	 * @return parameters
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * Sets parameters. This can be changed by the user interceptor during
	 * interceptor chain processing.
	 * @param parameters
	 */
	public void setParameters(Object[] parameters) {
		// The new array replaces the old one outright; a null value is stored as is and means
		// there are no parameters.
		this.parameters = parameters;
	}
	
	/**
	 * Gets the caller or invoking object.
	 * @return caller
	 */
	public Object getCaller() {
		return caller;
	}

	/**
	 * Sets the caller.
	 * @param caller
	 */
	public void setCaller(Object caller) {
		this.caller = caller;
	}

	/**
	 * Gets the interface type that ejbObject implements. This is valid only
	 * when the <code>type</code> is <code>InvocationType.BUSINESS_METHOD</code> 
	 * @return invoked interface type
	 */
	public Class getInvokedInterface() {
		return invokedInterface;
	}

	/**
	 * Sets the interface type.
	 * @param invokedInterface
	 */
	public void setInvokedInterface(Class invokedInterface) {
		this.invokedInterface = invokedInterface;
	}
	
	/**
	 * Gets MethodInterfaceType
	 * @return the MethodInterfaceType
	 */
	public MethodInterfaceType getMethodInterfaceType() {
		return methodInterfaceType;
	}

	/**
	 * Sets MethodInterfaceType
	 * 
	 * @param methodInterfaceType
	 */
	public void setMethodInterfaceType(MethodInterfaceType methodInterfaceType) {
		this.methodInterfaceType = methodInterfaceType;
	}
	
	/**
	 * Gets Interceptor array to be invoked before method invocation
	 * @return the array of the interceptors 
	 */
	public Interceptor[] getPreInterceptors() {
		// The live array is returned, not a copy, so changing an element here changes the
		// interceptors this request will run.
		return preInterceptors;
	}

	/**
	 * Sets Interceptor array to be invoked before method invocation
	 * @param preInterceptors the array of the interceptors to set
	 */
	public void setPreInterceptors(Interceptor[] preInterceptors) {
		this.preInterceptors = preInterceptors;
	}

	/**
	 * Gets Interceptor array to be invoked after method invocation
	 * @return postInterceptors
	 */
	public Interceptor[] getPostInterceptors() {
		return postInterceptors;
	}

	/**
	 * Sets Interceptor array to be invoked after method invocation
	 * @param postInterceptors the postInterceptors to set
	 */
	public void setPostInterceptors(Interceptor[] postInterceptors) {
		this.postInterceptors = postInterceptors;
	}
	
	/**
	 * Gets data from Context
	 * @param key
	 * @return data from Context
	 */
	public Object getContext(Object key) {
		// The context map always exists, so this never fails for lack of a map; an absent key
		// gives null, the same as a key stored with a null value.
		return context.get(key);
	}

	/**
	 * Sets data to Context
	 * @param key
	 * @param value
	 */
	public void setContext(Object key, Object value) {
		// HashMap keeps the last value put for a key, so a second put with an equal key overwrites
		// the first; null keys and values are accepted.
		context.put(key,value);
	}
	
    /**
     * Gets Bean's context 
     * @return Bean's context 
     */
    public EJBContextImpl getEJBContext() {
    	return beanContext;
    }

    /**
     * Sets Bean's context
     * @param context Bean's context
     */
    public void setEJBContext(EJBContextImpl context) {
    	this.beanContext = context;
    }
    
    /**
     * Gets MessageContext for the jax-rpc service
     * @return messageContext
     */
    public Map getMessageContext() {
        // Stays null until setMessageContext is called, so callers outside the SOAP handler path
        // must expect null.
        return messageContext;
    }

    /**
     * Sets MessageContext for the jax-rpc service
     * soapHandlerInvocation starts, this map is set after created a SOAPMessageContext.
     */
    public void setMessageContext(Map messageContext) {
        this.messageContext = messageContext;
    }
    
    public boolean isRemoveMethod() {
    	return isRemoveMethod;
    }
    
    public void setRemoveMethod(boolean removeMethod) {
    	this.isRemoveMethod = removeMethod;
    }
    
    /**
     * An asynchronous request is marked only by a non-null AsyncWork; passing null to setAsyncWork
     * turns this back into a synchronous request.
     */
    public boolean isAync() {
    	return asyncWork != null;
    }
    
    public AsyncWork getAsyncWork() {
    	return asyncWork;
    }
    
    public void setAsyncWork(AsyncWork asyncWork) {
    	this.asyncWork = asyncWork;
    }
    
    public boolean isDeactive() {
    	return deactive;
    }
    
    /**
     * The flag can only be set, never cleared, so once the container is deactivated this request
     * stays marked for abort.
     */
    public void setDeactive() {
    	deactive = true;
    }	
}
