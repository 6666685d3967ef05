/*
 * Carries one container call through an ordered array of Interceptor objects and finally to the
 * target method. The accessors delegate to the InvocationRequest; besides the request, the object
 * holds the interceptor array and the cursor next. initInterceptors must run before invokeNext.
 * Each interceptor passes control on by calling invokeNext, which moves the cursor for the
 * duration of that call. Once the array is exhausted, the web services provider may take the call;
 * otherwise the method is invoked on the instance.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.PriorityQueue;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.util.logging.JeusLogger;
import jeus.webservices.spi.EWSProvider;

/**
 * Invocation encapsulates a method invocation for interceptors ejb3.0.
 * Interceptor 를 위해서 만든 것이기 때문에 field 가 final 이 아니고,
 * setter/getter 가 있다.
 *
 */
public class Invocation {
    public static final String classname = Invocation.class.getName();
    
    protected static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");
    
    protected InvocationRequest request;
    

	protected Interceptor[]	interceptors;
	/**
	 * Index of the interceptor that the next invokeNext call will run.
	 */
	protected int 		next;

    public boolean isRemoveMethod;
    
    public Invocation(InvocationRequest request) {
        this.request = request;
    }
    
    public InvocationType getType() {
        return request.getType();
    }

	/**
	 * If the request has neither pre- nor post-interceptors, bc is sorted by priority. Otherwise
	 * the array is pre, then bc, then post, kept in the given order and not sorted. For example,
	 * one pre, two bc and one post interceptor give four slots, with bc at 1 and 2. If bc and both
	 * request arrays are null, interceptors stays null and invokeNext goes straight to the target.
	 */
	public void initInterceptors(Interceptor []bc)
	{
		Interceptor [] pre = request.getPreInterceptors();
		Interceptor [] post = request.getPostInterceptors();

		if(pre == null && post == null)
			this.interceptors = sortByPriority(bc);
		else {
			int prenum = pre == null ? 0 : pre.length;
			int postnum = post == null ? 0 : post.length;
			int bcnum = bc == null ? 0 : bc.length;

			interceptors = new Interceptor[prenum + postnum + bcnum];
			if(prenum > 0)
				System.arraycopy(pre, 0, interceptors, 0, prenum);
			if(bcnum > 0)
				System.arraycopy(bc, 0, interceptors, prenum, bcnum);
			if(postnum > 0)
				System.arraycopy(post, 0, interceptors, prenum + bcnum, postnum);
		}
		
		next = 0;
	}

    
    /**
     * Orders by ascending getPriority through compareTo, so priorities 200, 0, 100 come out as 0,
     * 100, 200; equal priorities have no fixed order. Null, empty and one-element arrays are
     * returned as they are.
     */
    private static Interceptor[] sortByPriority(Interceptor[] interceptors) {
    	if(interceptors != null && interceptors.length > 1) {
    		PriorityQueue<Interceptor> pq = new PriorityQueue<Interceptor>(interceptors.length);
    		for(Interceptor i : interceptors) {
    			pq.offer(i);
    		}
    		// poll in priority order; the queue's array view is not sorted
    		Interceptor[] sorted = new Interceptor[interceptors.length];
    		for(int idx = 0; idx < sorted.length; idx++) {
    			sorted[idx] = pq.poll();
    		}
    		return sorted;
    	}
    	return interceptors;
    }

    public void setInstance(Object instance) {
        request.setInstance(instance);
    }
    
	public Object getInstance()
	{
        return request.getInstance();
	}

	public Method getMethod()
	{
        return request.getMethod();
	}

	public Object [] getParameters()
	{
        return request.getParameters();
	}
    
    public void setParameters(Object [] args) {
       request.setParameters(args);
    }

	public Object getContext(Object k)
	{
        return request.getContext(k);
	}

	public void setContext(Object k, Object v)
	{
        request.setContext(k, v);
	}    
    
    public EJBContextImpl getEJBContext() {
        return request.getEJBContext();
    }

    public void setEJBContext(EJBContextImpl ctx) {
        request.setEJBContext(ctx);
    }
    
	public MethodInterfaceType getMethodInterfaceType()
	{
        return request.getMethodInterfaceType(); 
	}

	/**
	 * Returns the caller of the EJB Object.
	 */
	public Object getCaller()
	{
        return request.getCaller();
	}

	/**
	 * Returns the interface type used by the client to invoke the bean
	 */
	public Class getInvokedInterface()
	{
		return request.getInvokedInterface();
	}

	public Map getMessageContext()
	{
		return request.getMessageContext();
	}
	
    public boolean isRemoveMethod() {
        return request.isRemoveMethod();        
    }

    public boolean isAsync() {
        return request.isAync();
    }
    
    public boolean isAsyncCancelCalled() {
        return request.getAsyncWork().getCancelFlagIfRunning();
    }
    
    public boolean isDeactive() {        
        return request.isDeactive();
    }
    
    public void setDeactive() {
        request.setDeactive();
    }
	/**
	 * Passes the call to the next interceptor, or invokes the target
	 * method when no interceptors remain.
	 */
	public Object invokeNext() throws Exception
	{
		if(interceptors != null && next < interceptors.length) {

			// next is advanced so that an interceptor's own invokeNext reaches the following one,
			// and it is restored afterwards. Calling invokeNext twice from the same interceptor
			// therefore reaches the same successor both times.
			int current = next++;

			try {
				return interceptors[current].invoke(this);
			} finally {
				next = current;
			}

		} else {
			
			try {
                Object caller = getCaller();
                EWSProvider provider = EWSProvider.getProvider();
                // When the web services provider handles the call, no method is invoked and null
                // is returned.
                if(provider != null && provider.invokeJeusEjbProvider(caller, this)){
                    return null;
                }
                
                if (getMethod() == null) {
                    return null;
                }
				return getMethod().invoke(getInstance(), getParameters());
			} catch(InvocationTargetException ex) {
				// Unwraps the target's exception so that callers see what the bean threw; a
				// throwable that is neither Exception nor Error is printed and yields null.
				Throwable th = ex.getTargetException();
				if(th instanceof Exception) {
					throw (Exception)th;

				} else if(th instanceof Error) {
					throw (Error)th;

				} else {
					th.printStackTrace();
					return null;
				}
			}
		}
	}

}
