package jeus.ejb.interceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jeus.ejb.metadata.InterceptorInfo;

/**
 * Parallel lists: the method at position p is called on the interceptor at index p, or on the bean
 * when the index is -1. The order in which the add methods are called is the order of execution.
 */
public class InvocationChain {
	
	Interceptor manager;
	Map<InterceptorInfo, Integer> indexMap;
	
	List<Method>  interceptMethods   = new ArrayList<Method>();
	// -1 marks a method declared on the bean itself
	List<Integer> interceptorIndices = new ArrayList<Integer>();
	
	public InvocationChain(UserInterceptorManager manager) {
		this.manager = manager;
        this.indexMap = manager.interceptorIndexMap;
	}
	
	/**
	 * setup the list with @AroundInvoke methods on bean
	 * @param info
	 */
	public void addBeanAroundInvokes(InterceptorInfo info)
	{
		if(info == null || !info.hasAroundInvokeMethods())
			return;
		List<Method> methods = info.getOrderedAroundInvokeMethods();
		for(Method m : methods) {
			interceptorIndices.add(Integer.valueOf(-1));
			interceptMethods.add(m);
		}
	}
	
	/**
	 * setup the list with @AroundTimeout methods on bean
	 * @param info
	 */
	void addBeanAroundTimeouts(InterceptorInfo info)
	{
		if(info == null || !info.hasAroundTimeoutMethods())
			return;
		List<Method> methods = info.getOrderedAroundTimeoutMethods();
		for(Method m : methods) {
			interceptorIndices.add(Integer.valueOf(-1));
			interceptMethods.add(m);
		}
	}
	
	/**
	 * setup the list with PostContruct, PreDestroy, PostActivate, PrePassivate methods on bean
	 * @param type
	 * @param info
	 */
	public void addBeanCallbacks(CallbackType type, InterceptorInfo info)
	{
		if(info == null || !info.hasCallbackMethods(type))
			return;		
		List<Method> methods = info.getOrderedCallbackMethods(type);
		for(Method m : methods) {
			interceptorIndices.add(Integer.valueOf(-1));
			interceptMethods.add(m);
		}
	}
	
	public void addAllAroundInvokes(List<InterceptorInfo> interceptorInfos) {
		if (interceptorInfos == null)
			return;

		for (InterceptorInfo i : interceptorInfos) {
			if (!i.hasAroundInvokeMethods()) {
				continue;
			}

			// Unboxing throws NullPointerException if the interceptor is missing from the
			// manager's index map.
			int index = indexMap.get(i);
			List<Method> methods = i.getOrderedAroundInvokeMethods();
			for (Method m : methods) {
				interceptorIndices.add(Integer.valueOf(index));
				interceptMethods.add(m);
			}
		}
	}
	
	/**
	 * setup the list with AroundTimeouts methods in interceptors
	 * @param interceptorInfos
	 */
	void addAllAroundTimeouts(List<InterceptorInfo> interceptorInfos) {
		if (interceptorInfos == null)
			return;

		for (InterceptorInfo info : interceptorInfos) {
			if (!info.hasAroundTimeoutMethods()) {
				continue;
			}

			// Unboxing throws NullPointerException if the interceptor is missing from the
			// manager's index map.
			int index = indexMap.get(info);
			List<Method> methods = info.getOrderedAroundTimeoutMethods();
			for (Method m : methods) {
				interceptorIndices.add(Integer.valueOf(index));
				interceptMethods.add(m);
			}
		}
	}
	
	/**
	 * setup the list with PostContruct, PreDestroy, PostActivate, PrePassivate methods in interceptors
	 * @param type
	 * @param interceptorInfos
	 */
	public void addAllCallbacks(CallbackType type, List<InterceptorInfo> interceptorInfos)
	{
		if(interceptorInfos == null)
			return;
		
		for(InterceptorInfo itc : interceptorInfos) {
			if(!itc.hasCallbackMethods(type)) {
				continue;
			}
			// Unboxing throws NullPointerException if the interceptor is missing from the
			// manager's index map.
			int index = indexMap.get(itc);
			List<Method> methods = itc.getOrderedCallbackMethods(type);
			for(Method m : methods) {
				interceptorIndices.add(Integer.valueOf(index));
				interceptMethods.add(m);
			}
	   }	
	}
	
	public int getInterceptorIndex(int position) {
		return interceptorIndices.get(position).intValue();
	}
	
	public Method getMethod(int position) {
		return interceptMethods.get(position);
	}
	
	public int size() {
		return interceptorIndices.size();
	}
}
