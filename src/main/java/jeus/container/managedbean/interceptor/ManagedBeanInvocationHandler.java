/*
 * Serves as the dynamic-proxy handler for a managed bean interface. Each business call becomes a
 * BUSINESS_METHOD request on the bean-class method matching the interface method, wrapped in a
 * ManagedBeanInvocation with the bean's business-method interceptors and run through invokeNext,
 * while Object methods skip this path. While a call runs, its invocation sits on a per-thread
 * stack, pushed before and popped after, so nested proxy calls on one thread stack up in call
 * order.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Stack;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanObject;
import jeus.ejb.util.InvocationHandlerUtil;

/**
 * It is InvocationHandler for ManangedBean.
 * 
 */
public class ManagedBeanInvocationHandler implements InvocationHandler
{
	protected static ThreadLocal<Stack<ManagedBeanInvocation>> invocationStack = new ThreadLocal<Stack<ManagedBeanInvocation>>();

	private ManagedBeanInfo managedBeanInfo;

	private ManagedBeanObject managedBeanObject;

	private Class managedBeanIFClass;
	private Class managedBeanCls;

	private Object managedBeanInstance;

	private boolean isCalledPostConstruct = false;

	public ManagedBeanInvocationHandler(ManagedBeanInfo managedBeanInfo, ManagedBeanObject managedBeanObject,
			Class managedBeanIFClass, Class managedBeanCls)
	{
		this.managedBeanObject = managedBeanObject;
		this.managedBeanInfo = managedBeanInfo;
		this.managedBeanIFClass = managedBeanIFClass;
		this.managedBeanCls = managedBeanCls;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
			return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);

		// The instance is fetched and the bean object registered with the bean info on the first
		// business call, and again after clear resets the instance.
		if (this.managedBeanInstance == null)
		{
			this.managedBeanInstance = managedBeanObject.getManagedBeanInstance();
			managedBeanInfo.addManagedBeanObject(managedBeanObject);
		}		

		Method beanMethod = managedBeanInfo.getBeanMethodWithInterfaceMethod(method);

		ManagedBeanInvocationRequest request = ManagedBeanInvocationRequest.create(
				ManagedBeanInvocationType.BUSINESS_METHOD, this.managedBeanInstance, beanMethod, args);
		request.setCaller(this);

		ManagedBeanInvocation invocation = new ManagedBeanInvocation(request);
		ManagedBeanInterceptor[] interceptors = managedBeanInfo.getInterceptorTable().get(request.getType());
		invocation.initInterceptors(interceptors);

		pushInvocation(invocation);

		try
		{
			return invocation.invokeNext();
		}
		catch (Exception ex)
		{
			throw (ex);
		}
		finally
		{
			// Popped in finally so the stack stays balanced even when the chain throws.
			popInvocation();
		}
	}

	private static void pushInvocation(ManagedBeanInvocation invocation)
	{
		Stack<ManagedBeanInvocation> stack = invocationStack.get();
		if (stack == null)
		{
			stack = new Stack<ManagedBeanInvocation>();
			invocationStack.set(stack);
		}

		stack.push(invocation);
	}

	private static void popInvocation()
	{
		Stack<ManagedBeanInvocation> stack = invocationStack.get();
		// Popping with nothing pushed on this thread is treated as an error.
		if (stack == null || stack.empty())
			throw new RuntimeException("there is no invocation to pop");

		stack.pop();
	}
  
	public void clear()
    {
        this.managedBeanInstance = null;
    }
	
	
}
