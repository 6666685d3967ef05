/*
 * Holds the mutable state of one managed bean call: what to invoke and on what, who called,
 * optional extra interceptors and two separate maps. ManagedBeanInvocation reads and writes it
 * through delegating accessors, and ManagedBeanInvocationContextImpl pushes changed parameters
 * back into it before the system chain resumes. Instances come from the static create factory, and
 * the protected constructor sets only type, instance, method and parameters.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ManagedBeanInvocationRequest {
	public final static String classname = ManagedBeanInvocationRequest.class.getName();
	
	protected ManagedBeanInvocationType type;
	protected Object instance;
	protected Method method;
	protected Object[] parameters;

	protected Object caller;
	protected Class invokedInterface;

	/**
	 * ManagedBeanInvocation.initInterceptors puts these before the interceptor-table interceptors
	 * and postInterceptors after them; null means none.
	 */
	protected ManagedBeanInterceptor[] preInterceptors;
	protected ManagedBeanInterceptor[] postInterceptors;

	/**
	 * Created with each request, so getContext and setContext never meet a null map; values stay
	 * scoped to this request.
	 */
	protected Map context = new HashMap();

	/**
	 * getMessageContext()의 리턴값에 쓰일 map. getContext()/setContext()로
	 * 넘겨지는 map과는 별개로 관리됨.
	 */
	protected Map messageContext;

	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean isRemoveMethod;
	
	public static ManagedBeanInvocationRequest create(ManagedBeanInvocationType type,
			Object instance, Method method, Object[] parameters)
	{
		return new ManagedBeanInvocationRequest(type, instance, method, parameters);
	}

	protected ManagedBeanInvocationRequest(ManagedBeanInvocationType type,
			Object instance, Method method, Object[] parameters)
	{
		this.type = type;
		this.instance = instance;
		this.method = method;
		this.parameters = parameters;
	}

	public ManagedBeanInvocationType getType() {
		return type;
	}

	public void setType(ManagedBeanInvocationType type) {
		this.type = type;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		// The array reference is stored as given, so later changes to the caller's array are seen
		// through this request.
		this.parameters = parameters;
	}

	public Object getCaller() {
		return this.caller;
	}

	public void setCaller(Object caller) {
		this.caller = caller;
	}

	public Class getInvokedInterface() {
		return this.invokedInterface;
	}

	public void setInvokedInterface(Class invokedInterface) {
		this.invokedInterface = invokedInterface;
	}

	public ManagedBeanInterceptor[] getPreInterceptors() {
		return this.preInterceptors;
	}

	public void setPreInterceptors(ManagedBeanInterceptor[] preInterceptors) {
		this.preInterceptors = preInterceptors;
	}

	public ManagedBeanInterceptor[] getPostInterceptors() {
		return this.postInterceptors;
	}

	public void setPostInterceptors(ManagedBeanInterceptor[] postInterceptors) {
		this.postInterceptors = postInterceptors;
	}

	public Object getContext(Object key) {
		return context.get(key);
	}

	public void setContext(Object key, Object value) {
		context.put(key, value);
	}

	public Map getMessageContext() {
		return this.messageContext;
	}

	public void setMessageContext(Map messageContext) {
		this.messageContext = messageContext;
	}

	public boolean isRemoveMethod() {
		return isRemoveMethod;
	}

	public void setRemoveMethod(boolean removeMethod) {
		isRemoveMethod = removeMethod;
	}
}
