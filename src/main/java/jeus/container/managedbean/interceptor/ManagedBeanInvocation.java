/*
 * Runs one call on a bean method through an ordered array of ManagedBeanInterceptor objects and
 * then the method itself, reading target, method and parameters from a shared
 * ManagedBeanInvocationRequest. initInterceptors must run before invokeNext. Each interceptor
 * receives this object and passes control on by calling invokeNext, whose cursor is put back as
 * each call returns.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import jeus.util.logging.JeusLogger;

public class ManagedBeanInvocation
{
	public final static String classname = ManagedBeanInvocation.class.getName();
	protected static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");
	protected ManagedBeanInvocationRequest request;
	protected ManagedBeanInterceptor[] interceptors;

	/**
	 * Index of the next interceptor to run; equal to the array length once only the target method
	 * remains.
	 */
	protected int next;

	public ManagedBeanInvocation(ManagedBeanInvocationRequest request)
	{
		this.request = request;
	}

	public ManagedBeanInvocationType getType()
	{
		return request.getType();
	}

	public void initInterceptors(ManagedBeanInterceptor[] interceptors)
	{
		ManagedBeanInterceptor[] pre = request.getPreInterceptors();
		ManagedBeanInterceptor[] post = request.getPostInterceptors();
		
		if(pre==null && post==null)
		{
			// With no extra arrays the caller's array is used as is, and a null array makes
			// invokeNext call the method directly.
			this.interceptors = interceptors;
		}
		else
		{
			int preSize = pre==null? 0 : pre.length;
			int postSize = post==null? 0 : post.length;
			int size = interceptors==null ? 0 : interceptors.length;
			// E.g. 1 pre, 2 given and 1 post interceptor give 4 slots: pre at 0, given at 1 and 2,
			// post at 3.
			this.interceptors = new ManagedBeanInterceptor[preSize + postSize + size];
			if (preSize > 0)
				System.arraycopy(pre, 0, this.interceptors, 0, preSize);
			if (size > 0)
				System.arraycopy(interceptors, 0, this.interceptors, preSize, size);
			if(postSize>0)
			System.arraycopy(post, 0, this.interceptors, preSize+size, postSize);
		}
		
		next = 0;
	}

	public void setInstance(Object bean)
	{
		this.request.setInstance(bean);
	}

	public Object getInstance()
	{
		return request.getInstance();
	}

	public Method getMethod()
	{
		return request.getMethod();
	}

	public Object[] getParameters()
	{
		return request.getParameters();
	}

	public void setParameters(Object[] parameters)
	{
		request.setParameters(parameters);
	}

	public Object getContext(Object key)
	{
		return request.getContext(key);
	}

	public void setContext(Object key, Object value)
	{
		request.setContext(key, value);
	}

	public Object getCaller()
	{
		return request.getCaller();
	}

	public Class getInvokedInterface()
	{
		return request.getInvokedInterface();
	}

	public Map getMessageContext()
	{
		return request.getMessageContext();
	}

	public Object invokeNext() throws Exception
	{
		if (interceptors != null && next < interceptors.length)
		{
			int current = next;
			next++;

			try
			{
				return interceptors[current].invoke(this);
			}
			finally
			{
				// Restoring the cursor on return or throw lets the same interceptor call
				// invokeNext again and rerun the rest of the chain.
				next = current;
			}
		}
		else
		{
			try
			{
				// With two interceptors, the second one's invokeNext sees next == 2 and lands
				// here.
				return getMethod().invoke(getInstance(), getParameters());
			}
			catch (InvocationTargetException ex)
			{
				// Unwraps the reflective wrapper so callers get the method's own exception or
				// error; any other Throwable is printed and null returned.
				Throwable th = ex.getTargetException();
				if (th instanceof Exception)
					throw (Exception) th;
				else if (th instanceof Error)
					throw (Error) th;
				else
					th.printStackTrace();
			}

			return null;
		}
	}
}
