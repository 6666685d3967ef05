/*
 * Builds, for one bean, a flat ordered list of interceptor methods paired with the slot of the
 * instance each runs on, which ManagedBeanInvocationContextImpl.proceed walks by position. The two
 * lists always grow together, so one position indexes both. Methods declared by the bean class
 * itself get index -1, while methods of separate interceptor classes get their slot from the
 * manager's index map. Entries keep the order of the add calls, so callers must add them in the
 * order they should run.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagedBeanInvocationChain {
	ManagedBeanInterceptor manager;
	/**
	 * Maps each interceptor to its slot in the bean object's interceptor instance array.
	 */
	Map<ManagedBeanInterceptorInfo, Integer> indexMap;

	List<Method> interceptMethods;
	List<Integer> interceptorIndices;

	public ManagedBeanInvocationChain(
			ManagedBeanInterceptorManager manager) {
		interceptMethods = new ArrayList<Method>();
		interceptorIndices = new ArrayList<Integer>();
		this.manager = manager;
		indexMap = manager.getInterceptorIndexMap();
	}

	public void addBeanAroundInvokes(ManagedBeanInterceptorInfo interceptor) {
		if (interceptor == null || !interceptor.hasAroundInvokeMethods())
			return;

		for (Method m : interceptor.getOrderedAroundInvokeMethods()) {
			interceptorIndices.add(-1);
			interceptMethods.add(m);
		}

	}

	public void addBeanCallbacks(ManagedBeanCallbackType type,
			ManagedBeanInterceptorInfo interceptor) {
		if (interceptor == null || !interceptor.hasCallbackMethods(type))
			return;

		for (Method m : interceptor.getOrderedCallbackMethods(type)) {
			interceptorIndices.add(-1);
			interceptMethods.add(m);
		}
	}

	public void addAllAroundInvokes(List<ManagedBeanInterceptorInfo> interceptors) {
		if (interceptors == null)
			return;

		for (ManagedBeanInterceptorInfo i : interceptors) {
			if (!i.hasAroundInvokeMethods())
				continue;
			// Each interceptor passed here must be a key in the index map, since the Integer is
			// unboxed to int.
			int index = indexMap.get(i);
			for (Method m : i.getOrderedAroundInvokeMethods()) {
				interceptorIndices.add(index);
				interceptMethods.add(m);
			}
		}
	}


	public void addAllCallbacks(ManagedBeanCallbackType type,
			List<ManagedBeanInterceptorInfo> interceptors) {
		if (interceptors == null)
			return;

		for (ManagedBeanInterceptorInfo itc : interceptors) {
			if (!itc.hasCallbackMethods(type))
				continue;

			int index = indexMap.get(itc);
			for (Method m : itc.getOrderedCallbackMethods(type)) {
				interceptorIndices.add(index);
				interceptMethods.add(m);
			}
		}
	}

	public int getInterceptorIndex(int position) {
		return this.interceptorIndices.get(position);
	}

	public Method getMethod(int position) {
		return this.interceptMethods.get(position);
	}

	public int size() {
		return this.interceptorIndices.size();
	}
}
