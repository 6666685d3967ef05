/*
 * Builds and runs the interceptor chains for one managed bean type. The constructor gathers
 * interceptor infos from the default, class and method bindings into a deduplicated,
 * index-numbered array, and createInterceptorInstances creates one instance per slot in that same
 * order. invoke dispatches on the invocation type: business methods go through a per-method
 * around-invoke chain, and lifecycle events through a per-type callback chain. Each chain is built
 * on first use and cached in a concurrent map. Every context created here receives whatever bean
 * object setManagedBeanObject last stored.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanObject;

/**
 * Interceptor invocation handler class for managed beans.
 */
@SuppressWarnings("unchecked")
public class ManagedBeanInterceptorManager implements ManagedBeanInterceptor {
    /**
     * Supplies the default, class and method bindings, the bean class and the bean class's own
     * interceptor info.
     */
    private ManagedBeanInfo managedBeanInfo;

    /**
     * Passed to every invocation context created here; it stays null until setManagedBeanObject is
     * called.
     */
    private ManagedBeanObject managedBeanObject;

    /**
     * cached interceptor chain per callback type.
     */

    private ConcurrentMap<ManagedBeanCallbackType, ManagedBeanInvocationChain> callbackChainMap = new ConcurrentHashMap<ManagedBeanCallbackType, ManagedBeanInvocationChain>();

    /**
     * Keyed by bean method; methods without a method binding all map to the same shared
     * commonAroundInvokeChain.
     */
    private ConcurrentMap<Method, ManagedBeanInvocationChain> aroundInvokeChainMap = new ConcurrentHashMap<Method, ManagedBeanInvocationChain>();

    /**
     * interceptor list contained in this info.
     */
    protected ManagedBeanInterceptorInfo interceptorInfos[];

    /**
     * map which maps ManagedBeanInterceptorInfo to interceptor id
     */
    protected Map<ManagedBeanInterceptorInfo, Integer> interceptorIndexMap;

    /**
     * class level interceptor list from all hierarchy.
     */
    protected List<ManagedBeanInterceptorInfo> classLevelInterceptorList;

    /**
     * common around-invoke invocation chain for all bean class method This
     * supports performance optimization by avoiding similar data structure
     * creation per call.
     */
    protected ManagedBeanInvocationChain commonAroundInvokeChain;

    public ManagedBeanInterceptorManager(ManagedBeanInfo info) {
        managedBeanInfo = info;
        // Interceptors are collected once here, so interceptorInfos and the index map reflect the
        // bindings as they stood at construction.
        initInterceptors();
    }

    private void initInterceptors() {
        // collect default, class and method level interceptor infos
        LinkedHashMap<ManagedBeanInterceptorInfo, ManagedBeanInterceptorInfo> interceptors = new LinkedHashMap<ManagedBeanInterceptorInfo, ManagedBeanInterceptorInfo>();
        // The class-level list leaves out method-only interceptors; it feeds the common
        // around-invoke chain and every callback chain.
        List<ManagedBeanInterceptorInfo> classLevelList = new LinkedList<ManagedBeanInterceptorInfo>();
        ManagedBeanInterceptorBindingInfo defaultBinding = managedBeanInfo.getDefaultInterceptorBinding();
        ManagedBeanInterceptorBindingInfo clsBinding = managedBeanInfo.getClassInterceptorBinding();

        // An exclude-default flag on the class binding drops default interceptors from the
        // class-level list.
        boolean excludeExpectedDefault = (clsBinding != null && clsBinding.isExcludeDefaultInterceptors());

        // With full order on the class binding, default interceptors are also left out here, so
        // the class list alone sets the class-level order.
        boolean isFullOrderFromDD = (clsBinding != null && clsBinding.isFullOrder());

        if (!excludeExpectedDefault && !isFullOrderFromDD && defaultBinding != null) {
            for (ManagedBeanInterceptorInfo itc : defaultBinding.getInterceptorList()) {
                interceptors.put(itc, itc);
                classLevelList.add(itc);
            }
        }

        if (clsBinding != null) {
            // This represents 'interceptor classes' and
            // 'fully qualified class interceptors' ones
            for (ManagedBeanInterceptorInfo itc : clsBinding.getInterceptorList()) {
                interceptors.put(itc, itc);
                classLevelList.add(itc);
            }
        }
        // Method-bound interceptors are only registered for indexing here; they are not added to
        // classLevelList.
        Map<Method, ManagedBeanInterceptorBindingInfo> methodBinding = managedBeanInfo.getMethodInterceptorBindingMap();
        for (ManagedBeanInterceptorBindingInfo methodItcBindings : methodBinding.values()) {

            for (ManagedBeanInterceptorInfo itc : methodItcBindings.getInterceptorList()) {
                // Keying the LinkedHashMap by the info removes duplicates by interceptor class,
                // because equals compares classes, and an entry keeps its first position. For
                // example, default A, class B and A, and method C give indices A=0, B=1, C=2.
                interceptors.put(itc, itc);
            }
        }

        // With no interceptors at all, interceptorInfos, interceptorIndexMap and
        // classLevelInterceptorList stay null.
        if (interceptors.size() > 0) {
            // create interceptor instance list
            interceptorInfos = new ManagedBeanInterceptorInfo[interceptors.size()];
            interceptorIndexMap = new HashMap<ManagedBeanInterceptorInfo, Integer>();

            int index = 0;
            for (ManagedBeanInterceptorInfo itc : interceptors.values()) {
                // The array slot and the map value agree, so one index addresses both
                // interceptorInfos and the array returned by createInterceptorInstances.
                interceptorInfos[index] = itc;
                interceptorIndexMap.put(itc, index++);
            }
            classLevelInterceptorList = classLevelList;
        }
    }

    public void setManagedBeanObject(ManagedBeanObject obj) {
        managedBeanObject = obj;
    }

    public String getName() {
        return "ManagedBean Interceptor Handler";
    }

    public Object invoke(ManagedBeanInvocation invocation) throws Exception {
        switch (invocation.getType()) {
            case BUSINESS_METHOD:
                return invokeBusinessMethod(invocation);

            // Post-construct and pre-destroy results are discarded; only around-construct returns
            // a value, the constructed bean.
            case POSTCONSTRUCT_METHOD:
                invokeCallback(ManagedBeanCallbackType.POST_CONSTRUCT);
                return null;

            case PREDESTROY_METHOD:
                invokeCallback(ManagedBeanCallbackType.PRE_DESTROY);
                return null;

            case AROUNDCONSTRUCT_METHOD:
                return invokeCallback(ManagedBeanCallbackType.AROUND_CONSTRUCT);

            // Any other type returns null without running an interceptor or the target.
            default:
                return null;
        }
    }

    private Object invokeBusinessMethod(ManagedBeanInvocation invocation)
    	throws Exception
    {
    	Method method = invocation.getMethod();
    	Object[] params = invocation.getParameters();

    	ManagedBeanInvocationContextImpl invContext =
    			getAroundInvokeInvocationContext(invocation, method, params);

    	// A null context means the chain is empty, so the call goes straight on through
    	// invokeNext.
    	if (invContext != null) {
    		return invContext.proceed();
    	}

    	return invocation.invokeNext();
    }

    public Object invokeCallback(ManagedBeanCallbackType type) throws Exception {
        // If chain doesn't contain any element, it just returns.
        ManagedBeanInvocationChain chain = callbackChainMap.get(type);
        // Two threads may build the chain at once. putIfAbsent keeps the first one stored, while
        // the other thread uses its own equal chain for this call only.
        if (chain == null) {
            chain = getCallbackInvocationChain(type);
            callbackChainMap.putIfAbsent(type, chain);
        }

        // With an empty chain nothing runs, and around-construct also returns null here instead of
        // a new instance.
        if (chain.size() == 0) {
            return null;
        }

        try {
            ManagedBeanInvocationContextImpl invocation;

            // Around-construct needs the bean class so that the context can create the instance
            // once the chain is exhausted.
            if (type == ManagedBeanCallbackType.AROUND_CONSTRUCT) {
                invocation = new ManagedBeanAroundConstructCallbackInvocationContextImpl(
                        chain, managedBeanInfo.getManagedBeanClass(),
                        managedBeanObject);
            } else {
                invocation = new ManagedBeanCallbackInvocationContextImpl(
                        managedBeanObject, chain);
            }
            return invocation.proceed();
        } catch (Throwable ex) {
            // Any failure, including Errors and the EJBException raised inside the context, is
            // wrapped in a plain Exception with the original as its cause.
            throw new Exception("exception during callback", ex);
        }
    }

    public Map<ManagedBeanInterceptorInfo, Integer> getInterceptorIndexMap() {
        return interceptorIndexMap;
    }

    private ManagedBeanInvocationContextImpl getAroundInvokeInvocationContext(
        ManagedBeanInvocation invocation, Method method, Object[] params)
    {
        // make a chain of interceptors
        ManagedBeanInvocationChain chain = aroundInvokeChainMap.get(method);
        // Same first-use caching as the callback chains, keyed by method.
        if (chain == null) {
            chain = getAroundInvokeChain(method);
            aroundInvokeChainMap.putIfAbsent(method, chain);
        }

        if (chain.size() == 0) {
            return null;
        }

        // A new context per call carries its own position and parameters while sharing the cached
        // chain.
        return new ManagedBeanInvocationContextImpl(chain, invocation, managedBeanObject, method, params);
    }

    /**
     * Calculate around-invoke invocation chain. This method uses common
     * invocation chain for all bean class method calls, which do not have any
     * method interceptor binding information.
     */
    private ManagedBeanInvocationChain getAroundInvokeChain(Method method) {
        // A null binding means the method has no method-level interceptor binding and can share
        // the common chain.
        ManagedBeanInterceptorBindingInfo methodBinding = managedBeanInfo.getMethodInterceptorBinding(method);
        ManagedBeanInvocationChain c;

        if (methodBinding == null) {
            // just return common interceptor chain.
            if (commonAroundInvokeChain != null) {
                // Once built below, the common chain is reused by every method without a binding.
                return commonAroundInvokeChain;
            }

            c = new ManagedBeanInvocationChain(this);
            c.addAllAroundInvokes(classLevelInterceptorList);

        } else {
            c = new ManagedBeanInvocationChain(this);

            // Full order at method level replaces default and class interceptors entirely with the
            // method's own list.
            if (methodBinding.isFullOrder()) {
                List<ManagedBeanInterceptorInfo> sublist = methodBinding.getInterceptorList();
                // directly apply method interceptor chain only.
                c.addAllAroundInvokes(sublist);

            } else {
                // merge details based on their inclusion flags.
                boolean excludeDefault = methodBinding.isExcludeDefaultInterceptors();
                boolean excludeClasses = methodBinding.isExcludeClassInterceptors();

                ManagedBeanInterceptorBindingInfo defBinding = managedBeanInfo.getDefaultInterceptorBinding();
                ManagedBeanInterceptorBindingInfo classBinding = managedBeanInfo.getClassInterceptorBinding();

                // A class-level exclude-default flag overrides the method's own setting.
                if (classBinding != null && classBinding.isExcludeDefaultInterceptors()) {
                    // class case force to have excludedefault
                    excludeDefault = true;
                }

                // When both kinds are excluded, only the method's interceptors and the bean's own
                // methods remain.
                if (!(excludeDefault && excludeClasses)) {
                    if (excludeDefault) {
                        // apply 'class interceptors' only
                        if (classBinding != null && classBinding.hasInterceptors()) {
                            List<ManagedBeanInterceptorInfo> classOnes = classBinding.getInterceptorList();
                            // A full-order class list may also name default interceptors, and
                            // those are filtered out because defaults are excluded. For example,
                            // class order [D1, C1] with defaults [D1] gives [C1].
                            if (classBinding.isFullOrder() && defBinding != null) {
                                List<ManagedBeanInterceptorInfo> defOnes = defBinding
                                        .getInterceptorList();
                                List<ManagedBeanInterceptorInfo> sublist = new LinkedList<ManagedBeanInterceptorInfo>();
                                // this sublist has only the class interceptor
                                // information which are not the same one in
                                // default order information.
                                for (ManagedBeanInterceptorInfo itc : classOnes) {
                                    if (!defOnes.contains(itc)) {
                                        sublist.add(itc);
                                    }
                                }
                                c.addAllAroundInvokes(sublist);
                            } else {
                                // directly apply original class information.
                                c.addAllAroundInvokes(classOnes);
                            }
                        }
                    } else if (excludeClasses) {
                        // apply 'default interceptors' only
                        if (defBinding != null && defBinding.hasInterceptors()) {
                            List<ManagedBeanInterceptorInfo> defOnes = defBinding
                                    .getInterceptorList();
                            // Default interceptors are taken in the class full-order sequence. For
                            // example, class order [C1, D2, D1] with defaults [D1, D2] gives [D2,
                            // D1].
                            if (classBinding != null && classBinding.isFullOrder()) {
                                List<ManagedBeanInterceptorInfo> sublist = new LinkedList<ManagedBeanInterceptorInfo>();
                                // this sublist has only the default interceptor
                                // information, in the order given by the
                                // class level full order information.
                                for (ManagedBeanInterceptorInfo itc : classBinding.getInterceptorList()) {
                                    if (defOnes.contains(itc))
                                        sublist.add(itc);
                                }
                                c.addAllAroundInvokes(sublist);
                            } else {
                                // directly apply original default information.
                                c.addAllAroundInvokes(defOnes);
                            }
                        }
                    } else {
                        // apply class level interceptors with
                        // from 'default-class-method orderring'
                        c.addAllAroundInvokes(classLevelInterceptorList);
                    }
                }

                // followed by method interceptor chain
                if (methodBinding.hasInterceptors()) {
                    // Method interceptors are appended after any default and class ones.
                    c.addAllAroundInvokes(methodBinding.getInterceptorList());
                }
            }
        }

        // The bean class's own around-invoke methods are added after every interceptor, so they
        // run innermost.
        ManagedBeanInterceptorInfo beanInterceptorInfo = managedBeanInfo.getBeanClassInterceptorInfo();
        // add bean interceptor (it must be the last one)
        c.addBeanAroundInvokes(beanInterceptorInfo);

        if (methodBinding == null) {
            // Only chains for methods without a binding are stored as the shared common chain.
            commonAroundInvokeChain = c;
        }

        return c;
    }

    /**
     * Callback chains use class-level interceptors (defaults, then class ones) followed by the
     * bean class callbacks; method bindings play no part.
     */
    private ManagedBeanInvocationChain getCallbackInvocationChain(ManagedBeanCallbackType type) {
        // class level interceptor callbacks followed by the bean class
        // callbacks; an empty chain means there is nothing to invoke

        ManagedBeanInvocationChain c = new ManagedBeanInvocationChain(this);

        c.addAllCallbacks(type, classLevelInterceptorList);

        ManagedBeanInterceptorInfo beanInterceptor = managedBeanInfo
                .getBeanClassInterceptorInfo();
        c.addBeanCallbacks(type, beanInterceptor);

        return c;
    }

    /**
     * Creates one new instance per info, in index order, and returns null when no interceptors
     * exist.
     */
    public Object[] createInterceptorInstances() throws IllegalAccessException,
            InstantiationException {
        if (interceptorInfos == null)
            return null;

        Object[] interceptors = new Object[interceptorInfos.length];
        for (int i = 0; i < interceptors.length; i++) {
            Class cls = interceptorInfos[i].getInterceptorClass();
            // Class.newInstance needs a no-argument constructor that the caller can access.
            interceptors[i] = cls.newInstance();
        }

        return interceptors;
    }

    /**
     * Returns the internal array itself, indexed the same way as the instances and the index map.
     */
    public ManagedBeanInterceptorInfo[] getInterceptorInfos() {
        return interceptorInfos;
    }
}
