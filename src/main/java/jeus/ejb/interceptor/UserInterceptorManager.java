package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.interceptor.InvocationContext;

import org.jboss.weld.ejb.SessionBeanInterceptor;
import jeus.ejb.BeanState;
import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * An Interceptor class containing some user-defined interceptors to invoke.
 * This interceptor will be invoked on the back-most container pool.
 */
public class UserInterceptorManager extends Interceptor {
    private static JeusLogger logger = EJBLoggers.logger;

    
    /**
     * Bean Container
     */
    private BaseBeanContainer container;

    
    /**
     * Metadata info on Bean
     */
    private BeanInfo beanInfo;
    
	/**
	 * Map for user-defined callbacks. If a key is not present, 
	 * a new chain may be created & put into the map.
	 * An InvocationChain holds a set of dependency injecting interceptors & 
	 * a method to invoke finally.
	 */
    private ConcurrentMap<CallbackType, InvocationChain> callbackChainMap = new ConcurrentHashMap<CallbackType, InvocationChain>();
	
    /**
     * For the business method invocation. 
     * If a key is not present, a new chain may be created & put into the map.
     */
	private ConcurrentMap<Method, InvocationChain> aroundInvokeChainMap = new ConcurrentHashMap<Method, InvocationChain>();
	
    /**
     * Array of the interceptors defined in this bean or module
     */
    protected InterceptorInfo[] interceptorInfos;
    
    /**
     * Map of the interceptors defined in this bean or module
     */
    protected Map<InterceptorInfo, Integer> interceptorIndexMap;
    
    /**
     * List of the interceptors defined in the class-level
     */
    protected List<InterceptorInfo> classLevelInterceptorList;  
    
    /**
     * List of the system level CDI interceptors
     */
    protected List<InterceptorInfo> systemCDIInterceptorList = new ArrayList<InterceptorInfo>();

    /**
     * Common AroundInvoke chain applied for all methods
     */
    protected InvocationChain commonAroundInvokeChain;


	/**
	 * For the Timeout method invocation.
	 * If a key is not present, a new chain may be created & put into the map.
	 */
	private ConcurrentMap<Method, InvocationChain> aroundTimeoutChainMap = new ConcurrentHashMap<Method, InvocationChain>();
	
	/**
	 * Common AroundTimeout chain applied for all methods
	 */
	protected InvocationChain commonAroundTimeoutChain;

    /**
     * @param container the bean container
     */
    public UserInterceptorManager(BaseBeanContainer container) {
        // The bean info must be set before initInterceptors runs, because that method reads
        // bindings from it.
        this.container = container;
        this.beanInfo = container.getBeanInfo();
        initInterceptors();
    }
    
    /**
     * Initializes the interceptors.
     * The interceptors associated with 
     * both class and method level are collected.
     */
    public void initInterceptors() {
        // the collection of the interceptors to be invoked on the invocation
        LinkedList<InterceptorInfo> interceptors = new LinkedList<InterceptorInfo>();
        
        // the collection of the interceptors applied in the class level.
        List<InterceptorInfo> classLevelList = new LinkedList<InterceptorInfo>(); 
        
        // The CDI system interceptor is added first, so it sits at index 0 and runs ahead of every
        // default, class and method interceptor.
        if (container.getModuleDeployer().isCDIApplication()) {
        	InterceptorInfo systemLevelCDIInterceptor = createSystemLevelCDIInterceptor();
            interceptors.add(systemLevelCDIInterceptor);
            systemCDIInterceptorList.add(systemLevelCDIInterceptor);
        }
        
        InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
        InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();

        // exclude-default-interceptors is false and full-ordered-interceptors is false
        boolean excludeDefaultInterceptors = classBinding != null && classBinding.isExcludeDefaultInterceptors();
        boolean isFullOrder = classBinding != null && classBinding.isFullOrder();
        // Full order on the class binding means its own list already gives the complete order, so
        // defaults are not added again here and would appear twice if they were.
        if (!excludeDefaultInterceptors && !isFullOrder) {
            // add all default level interceptors
            if (defaultBinding != null) {
                for (InterceptorInfo itc: defaultBinding.getInterceptorList()) {
                    interceptors.add(itc);
                    // Defaults are also kept in the class-level list because that cached list
                    // stands for "default plus class" when chains are built.
                    classLevelList.add(itc); // added in the class level interceptor list also
                }
            }
        }
        // add all class level interceptors regardless of full-ordered-interceptors
        if (classBinding != null) {
            for (InterceptorInfo itc: classBinding.getInterceptorList()) {
                interceptors.add(itc);
                classLevelList.add(itc); // added in the class level interceptor list also for the exclude-class-interceptors
            }
        }

        // method level interceptors... 
        Map<Method, InterceptorBindingInfo> methodBindings = beanInfo.getMethodInterceptorBindingMap();
        if (methodBindings != null) {
            for (InterceptorBindingInfo binding: methodBindings.values()) {
                for (InterceptorInfo itc: binding.getInterceptorList()) {
                    // Method-level interceptors go into the instance array only, not the
                    // class-level list, so they run just for the methods bound to them.
                    interceptors.add(itc);
                }
            }
        }
        
        // CDI bean interceptors
        InterceptorBindingInfo cdiInterceptors = beanInfo.getCDIIntercetorBindings();
        if (cdiInterceptors != null) {
        	for (InterceptorInfo itc : cdiInterceptors.getInterceptorList()) {
        		interceptors.add(itc);
        	}
        }
        
        // create interceptorInfo array and index map
        if (interceptors.size() > 0) {
            interceptorInfos = new InterceptorInfo[interceptors.size()];
            interceptorIndexMap = new HashMap<InterceptorInfo, Integer>();
            int index = 0;
            for (InterceptorInfo interceptorInfo: interceptors) {
                interceptorInfos[index] = interceptorInfo;
                // The index of each entry matches its slot in interceptorInfos, which lines up
                // with the array built by createInterceptorInstances. An entry that occurs twice
                // keeps only its last index in the map.
                interceptorIndexMap.put(interceptorInfo, index++);
            }
            
            classLevelInterceptorList = classLevelList;
        }
    }
    
    // Creates the system level interceptor that delegates to the CDI session bean interceptor
    private InterceptorInfo createSystemLevelCDIInterceptor() {
    	Class<SessionBeanInterceptor> weldSystemInterceptorClass = SessionBeanInterceptor.class;
		InterceptorInfo interceptorInfo = new InterceptorInfo(weldSystemInterceptorClass);
		
		try {
			Method aroundInvokeMethod = weldSystemInterceptorClass.getMethod("aroundInvoke", new Class[] {InvocationContext.class});
			// getMethod either returns a method or throws, so this test always passes; a missing
			// method is reported through the catch below.
			if (aroundInvokeMethod != null) {
				interceptorInfo.addAroundInvokeMethod(aroundInvokeMethod);
				// One method serves as around-invoke, around-timeout and post-construct, so the
				// CDI session interceptor wraps all three.
				interceptorInfo.addAroundTimeoutMethod(aroundInvokeMethod);
				interceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, aroundInvokeMethod);
				interceptorInfo.setPostConstructOnBeanClass(aroundInvokeMethod);
			}
			return interceptorInfo;
		} catch (NoSuchMethodException nsme) {
			throw new RuntimeException("Cannot find weld EJB interceptor aroundInvoke method");
		}
    }

	@Override
	public String getName() {
		return "User Interceptor Handler";
	}
    
	/**
	 * Invokes a method depending on the type.
	 * This can be one of callback methods or methods in business interfaces.
	 */
    @Override
	public Object invoke(Invocation invocation) throws Exception {
	    EJBContextImpl beanContext = invocation.getEJBContext();
		switch (invocation.getType()) {
			case BUSINESS_METHOD :
				return invokeBusinessMethod(invocation, beanContext);
			case POSTCONSTRUCT_METHOD :
				invokeCallback(CallbackType.POST_CONSTRUCT,  beanContext);
				break;
			case PREDESTROY_METHOD :				
				invokeCallback(CallbackType.PRE_DESTROY,  beanContext);
				break;
			case PREPASSIVATE_METHOD :
				invokeCallback(CallbackType.PRE_PASSIVATE,  beanContext);
				break;
			case POSTACTIVATE_METHOD :
				invokeCallback(CallbackType.POST_ACTIVATE,  beanContext);
				break;
			case AROUNDCONSTRUCT_METHOD:
				// Only around-construct hands back the callback result, which is needed because
				// that callback produces the bean; the other callbacks fall through and return
				// null.
				return invokeCallback(CallbackType.AROUND_CONSTRUCT, beanContext);
			case TIMEOUT_METHOD :
				invokeTimeoutMethod(invocation, beanContext);
				break;
		}
		return null;
    }

	@Override
	public int getPriority() {
		// This priority decides where the manager sits among the container interceptors.
		return 2000;
	}
	
	/**
	 * Invokes a business method through its around-invoke chain, if any.
	 */
	private Object invokeBusinessMethod(Invocation invocation,
	        EJBContextImpl beanContext) throws Exception {
        Method method = invocation.getMethod();
        Object[] params = invocation.getParameters();        
        InvocationContextImpl invContext = getAroundInvokeInvocationContext(invocation, beanContext, method, params);
        if(invContext != null) {
            return invContext.proceed();
        } else {
            // With no around-invoke interceptors, control goes straight on down the container
            // chain.
            return invocation.invokeNext();   // could be the last or BusinessMethodInvoker
        }
	}

	/**
	 * Invokes a timeout method through its around-timeout chain, if any.
	 */
	private void invokeTimeoutMethod(Invocation invocation,
			EJBContextImpl beanContext) throws Exception {
		Method method = invocation.getMethod();
		Object[] params = invocation.getParameters();
		
		InvocationContextImpl invContext = getAroundTimeoutInvocationContext(
				invocation, beanContext, method, params);
		
		if (invContext != null) {
			invContext.proceed();
		} else {
			invocation.invokeNext();
		}
	}	
	
    /**
     * This is for intra-module-invocations with no business-interceptor invocation.
     * But a method can be defined with around-invoke for its class level 
     * or bean level interceptors
     * 
     * This non-InvocationRequest-based method invocation does not invoke the post-interceptors.
     * 
     * @param beanContext
     * @param method
     * @param params
     * @return
     * @throws Exception
     */
    public Object invoke(EJBContextImpl beanContext, Method method, Object[] params)
            throws Exception {
    	
        // A null Invocation is passed, so the context built here has no request to continue into;
        // its chain must end at the bean method.
        InvocationContext invContext = getAroundInvokeInvocationContext(null, beanContext, method, params);
        if (invContext != null) {
            return invContext.proceed();
        }
        
        try {
            if (logger.isLoggable(JeusMessage_EJB12._9065_LEVEL)) {
                logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065,
                        method.toString());
            }
            // This path is taken only when the chain is empty; the bean method is then called
            // directly by reflection.
            return method.invoke(beanContext.getBean(), params);
        }
        catch (InvocationTargetException ex) {
            Throwable t = ex.getTargetException();
            if (t instanceof Exception) {
                // The wrapped cause is unwrapped so callers see the bean's own exception rather
                // than InvocationTargetException.
                throw (Exception)t;
            }
            if (t instanceof Error) {
                throw (Error)t;
            }
            // neither an Exception nor an Error
            t.printStackTrace();
            // A Throwable that is neither an Exception nor an Error cannot be rethrown from this
            // signature, so it is wrapped.
            throw new RuntimeException(t);
        }
    }
    
    /**
     * This is to support user-defined callback interceptor classes.
     * If no user-specified callback interceptors exist, 
     * just calling a callback method will be executed.
     * But if he specifies any interceptor classes as callbacks, 
     * these will be executed before the method call is executed. 
     */
    public Object invokeCallback(CallbackType type, EJBContextImpl ejbContext) throws CallbackException {

    	// get an invoker object holding a set of interceptors and 
    	// an actual callback method from callbackChainMap
    	InvocationChain chain = 
    		callbackChainMap.get(type);
    	
    	if (chain == null) { // can it be null ? yes, can be
    		chain = getCallbackInvocationChain(type);
    	    // Two threads may both build a chain; putIfAbsent keeps the first one stored and this
    	    // call uses its own copy, which holds the same content.
    	    callbackChainMap.putIfAbsent(type, chain);
    	}
    	
    	// With no callback methods in the chain, the bean status is not changed and nothing is
    	// logged.
    	if (chain.size() == 0) { // not to invoke anything
    		return null;
    	}
    	
    	BeanState old = ejbContext.getStatus(), state = null;
    	switch (type) {
	    	case POST_CONSTRUCT: 
	    		state = BeanState.POST_CONSTRUCT; break;
	    	case PRE_DESTROY:    
	    		state = BeanState.PRE_DESTROY;
	    		// Managed bean teardown starts before the pre-destroy chain runs and happens even
	    		// if that chain then fails.
	    		container.getModuleDeployer().destroyManagedBean();
	    		break;
	    	case POST_ACTIVATE:  
	    		state = BeanState.POST_ACTIVATE;  break;
	    	case PRE_PASSIVATE:  
	    		state = BeanState.PRE_PASSIVATE;  break;
	    	case AROUND_CONSTRUCT:
	    		state = BeanState.AROUND_CONSTRUCT; break;
	    	default:
	    		assert false;
    	}
    	
    	// The status is set for the whole callback and restored in finally, so an exception still
    	// leaves the previous status in place.
    	ejbContext.setStatus(state);
    	Object result = null;
    	try {
    	    // around-construct callback needs an invocation prepared before the object creation.
    	    InvocationContext invocationContext = null;
    	    if (type == CallbackType.AROUND_CONSTRUCT) {
    	        invocationContext = new AroundConstructCallbackInvocationContextImpl(ejbContext, chain);
    	    } else {
    	        invocationContext = new CallbackInvocationContextImpl(ejbContext, chain);
    	    }
    	    result = invocationContext.proceed();
    		
    	} catch(Throwable ex) {
    		// Every failure, Errors included, comes out as a CallbackException; the log line below
    		// is written only on success.
    		throw new CallbackException("An exception occurred during the callback.", ex);
    	} finally {
    		ejbContext.setStatus(old);
    	}

        if (logger.isLoggable(JeusMessage_EJB12._9066_LEVEL)) {
            logger.log(JeusMessage_EJB12._9066_LEVEL, JeusMessage_EJB12._9066, new Object[] {type.name(), ejbContext});
        }
    	
    	return result;
    }
    
    /**
     * This returns a context for the chain of business-interceptors and method which is linked to method invocation. 
     * If the chain is empty, it returns null.
     * 
     * @param method
     * @return User define Interceptor InvocationChain
     */
    private InvocationContextImpl getAroundInvokeInvocationContext(Invocation invocation, EJBContextImpl beanContext, Method method, Object[] params) {
        InvocationChain chain = aroundInvokeChainMap.get(method);
        if (chain == null) {
            // Map is present to serve this. There is no lock.
            chain = getAroundInvokeChain(method); 
            // safe-access to the map for the safe publication
            aroundInvokeChainMap.putIfAbsent(method, chain);
        }
        
        // An empty chain returns null so callers skip building an invocation context.
        if (chain.size() == 0) {
            return null;
        }
        
        // create an invocation context for the default interceptors and the business method
        return new InvocationContextImpl(chain, invocation, beanContext, method, params);
    }
    
    /**
     * @param method
     * @return User defined interceptor InvocationChain
     */
    private InvocationContextImpl getAroundTimeoutInvocationContext(
			Invocation invocation,
			EJBContextImpl beanContext, Method method, Object[] params) {
		
		InvocationChain chain = aroundTimeoutChainMap.get(method);
		if (chain == null) {
			chain = getAroundTimeoutChain(method);
			// A plain put is used, so on a race the last chain built wins; the chains are built
			// from the same metadata.
			aroundTimeoutChainMap.put(method, chain);
		}
		
		if (chain.size() == 0) {
			return null;
		}
		
		return new InvocationContextImpl(chain, invocation, beanContext, method, params);
	}    
    
    /**
     * This method builds the business interceptor InvocationChain according to
     * the interceptor ordering rules of the EJB spec.
     * 
     *  We implemented the InvocationChain for each method,
     *  so the exclude cases are somewhat easier than putting interceptor infos one by one.
     *   
     * @param method
     * @return InvocationChain
     */
    private InvocationChain getAroundInvokeChain(Method method) {

        // method-level-interceptor-binding filtering
        InterceptorBindingInfo methodBinding = beanInfo.getMethodInterceptorBinding(method);
        InvocationChain chain = null;
        if (methodBinding == null) {
            if (commonAroundInvokeChain != null) {
                // Every method without a method binding shares one chain, built on first use and
                // cached below.
                return commonAroundInvokeChain;
            } else {
                // this is the common around invoke chain, which does not involve any method-level binding
                chain = new InvocationChain(this);
                // all default interceptors should be invoked
                chain.addAllAroundInvokes(systemCDIInterceptorList);
                chain.addAllAroundInvokes(classLevelInterceptorList);
            }
        } else {

            // this is a complicated logic, but this results in the creation of the right interceptor.
            // this complication is strongly based on the spec's description.
            chain = new InvocationChain(this);
            // the system level interceptors are not affected by the method-level binding
            chain.addAllAroundInvokes(systemCDIInterceptorList);
            if (methodBinding.isFullOrder()) {
                List<InterceptorInfo> list = methodBinding.getInterceptorList();
                // A full-order method binding lists every interceptor in its final order, so
                // defaults and class interceptors are not added apart from it.
                chain.addAllAroundInvokes(list); // the original list for the method binding
            } else {
                // not-fully ordered & not exclude-default case
                boolean excludeDefaultInterceptors = methodBinding.isExcludeDefaultInterceptors();
                boolean excludeClassInterceptors = methodBinding.isExcludeClassInterceptors();
    
                InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
                InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();

                // apply default interceptors first except if exclude-default-interceptor is true
                if (classBinding != null && classBinding.isExcludeDefaultInterceptors()) {
                    // A class-level exclusion of defaults also holds for every method, whatever
                    // the method binding says.
                    excludeDefaultInterceptors = true;
                }
    
                if (excludeDefaultInterceptors && excludeClassInterceptors) {
                    // nothing to invoke
                } else if (excludeDefaultInterceptors) { 
                    // class bean interceptors will be added
                    if (classBinding != null && classBinding.hasInterceptors()) {
                        List<InterceptorInfo> classOnes = classBinding.getInterceptorList();
                        
                        if (classBinding.isFullOrder() && defaultBinding != null) {
                            // means that if there are common entities as like in the list for the defaultBinding of the moduleInfo,
                            // those are excluded. otherwise this full-ordered case is equivalent to the non-excluded-default-interceptors
                            List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
                            List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                            for (InterceptorInfo itc: classOnes) {
                                // Under class full order, the class list also names the defaults,
                                // so dropping them leaves only the class interceptors. For
                                // example, with class list [D1, C1, D2] and defaults [D1, D2], the
                                // result is [C1].
                                if (defaultOnes.contains(itc)) {
                                    continue; // the full order means exclusion of the duplicated items
                                }
                                list.add(itc);
                            }
                            chain.addAllAroundInvokes(list);
                        } else {
                            chain.addAllAroundInvokes(classOnes);
                        }
                    }
                } else if (excludeClassInterceptors) {
                    // default interceptors will be added
                    if (defaultBinding != null && defaultBinding.hasInterceptors()) {
                        List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
                        if (classBinding != null && classBinding.isFullOrder()) {
                            // this is the excluded-class-interceptors case, 
                            // so only the default ones are kept from the full-ordered class level binding
                            List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                            for (InterceptorInfo itc: classBinding.getInterceptorList()) {
                                // The opposite filter keeps only the defaults, in the class full
                                // order. With [D1, C1, D2] this gives [D1, D2].
                                if (defaultOnes.contains(itc) == false) {
                                    continue; // means the exclusion of new items
                                }
                                list.add(itc);
                            }
                            chain.addAllAroundInvokes(list);
                        } else {
                            // this case all default interceptors are added without the information of the class-level full order
                            chain.addAllAroundInvokes(defaultOnes);
                        }
                    }
                } else {
                    chain.addAllAroundInvokes(classLevelInterceptorList); // cached list for default and class binding
                }
                
                if (methodBinding.hasInterceptors()) {
                    chain.addAllAroundInvokes(methodBinding.getInterceptorList()); // the original list for the method binding
                }
            }
        }
        
        InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
        if (cdiBinding != null) {
        	chain.addAllAroundInvokes(cdiBinding.getInterceptorList());
        }
        // The bean's own around-invoke methods always go last, after every interceptor class.
        chain.addBeanAroundInvokes(beanInfo.getBeanClassInterceptorInfo());
        
        if (methodBinding == null) {
            this.commonAroundInvokeChain = chain;
        }
        
        return chain;
    }
    
    /**
     * Returns around timeout invocation chain for the given timeout method.
     * 
     * @param method
     * @return timeoutChain
     */
	private InvocationChain getAroundTimeoutChain(Method method) {

		// method-level-interceptor-binding filtering
		InterceptorBindingInfo methodBinding = beanInfo.getMethodInterceptorBinding(method);
		InvocationChain chain = null;
		if (methodBinding == null) {
			// all default interceptors should be invoked
			chain = new InvocationChain(this);
			chain.addAllAroundTimeouts(systemCDIInterceptorList);
			  
			// The chain made just above is thrown away when a common chain already exists.
			if (this.commonAroundTimeoutChain != null) {
				return commonAroundTimeoutChain;
			} else {				
				chain.addAllAroundTimeouts(classLevelInterceptorList);
			}
		} else {

			// this is a complicated logic, but this results in the creation of the right interceptor.
			// this complication is strongly based on the spec's description.
			chain = new InvocationChain(this);
			
			// the system level interceptors are not affected by the timeout disabling
			chain.addAllAroundTimeouts(systemCDIInterceptorList);
			
			if (methodBinding.isFullOrder()) {
				List<InterceptorInfo> list = methodBinding.getInterceptorList();
				chain.addAllAroundTimeouts(list); // the original list for the method binding				
			} else {
				// not-fully ordered & not exclude-default case
				boolean excludeDefaultInterceptors = methodBinding.isExcludeDefaultInterceptors();
				boolean excludeClassInterceptors = methodBinding.isExcludeClassInterceptors();

				InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
				InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();

				// apply default interceptors first except if exclude-default-interceptor is true
				if (classBinding != null && classBinding.isExcludeDefaultInterceptors()) {
					excludeDefaultInterceptors = true;
				}

				if (excludeDefaultInterceptors && excludeClassInterceptors) {
					// nothing to invoke
				} else if (excludeDefaultInterceptors) { 
					// class bean interceptors will be added
					if (classBinding != null && classBinding.hasInterceptors()) {
						List<InterceptorInfo> classOnes = classBinding.getInterceptorList();
						
						if (classBinding.isFullOrder() && defaultBinding != null) {
							// means that if there are common entities as like in the list for the defaultBinding of the moduleInfo,
							// those are excluded. otherwise this full-ordered case is equivalent to the non-excluded-default-interceptors
							List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
							List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
							for (InterceptorInfo itc: classOnes) {
								if (defaultOnes.contains(itc)) {
									continue; // the full order means exclusion of the duplicated items
								}
								list.add(itc);
							}
							chain.addAllAroundTimeouts(list);
						} else {
							chain.addAllAroundTimeouts(classOnes);
						}
					}
				} else if (excludeClassInterceptors) {
					// default interceptors will be added
					if (defaultBinding != null && defaultBinding.hasInterceptors()) {
						List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
						if (classBinding != null && classBinding.isFullOrder()) {
							// this is the excluded-class-interceptors case, 
							// so only the default ones are kept from the full-ordered class level binding
							List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
							for (InterceptorInfo itc: classBinding.getInterceptorList()) {
								if (defaultOnes.contains(itc) == false) {
									continue; // means the exclusion of new items
								}
								list.add(itc);
							}
							chain.addAllAroundTimeouts(list);
						} else {
							// this case all default interceptors are added without the information of the class-level full order
							chain.addAllAroundTimeouts(defaultOnes);
						}
					}
				} else {
					chain.addAllAroundTimeouts(classLevelInterceptorList); // cached list for default and class binding
				}
				
				if (methodBinding.hasInterceptors()) {
					chain.addAllAroundTimeouts(methodBinding.getInterceptorList()); // the original list for the method binding
				}
			}
		}
		
		InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
		if (cdiBinding != null) {
			chain.addAllAroundTimeouts(cdiBinding.getInterceptorList());
		}
		
		// Bean class timeout methods run last, just as in the around-invoke chain.
		chain.addBeanAroundTimeouts(beanInfo.getBeanClassInterceptorInfo());
		if (methodBinding == null) {
			this.commonAroundTimeoutChain = chain;
		}
		
		return chain;
	}  
    
    /**
     * Lifecycle callbacks are invoked in the system CDI interceptors, the class level interceptors,
     * the CDI interceptors and this bean in order.
     * @param type
     * @return InvocationChain
     */
    private InvocationChain getCallbackInvocationChain(CallbackType type) {
        InvocationChain c = new InvocationChain(this);
        
        // all default interceptors should be invoked
        c.addAllCallbacks(type, systemCDIInterceptorList);
        // Callbacks ignore method bindings; only the system, class-level, CDI and bean entries
        // take part.
        c.addAllCallbacks(type, classLevelInterceptorList);
        InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
        if (cdiBinding != null) {
        	c.addAllCallbacks(type, cdiBinding.getInterceptorList());
        }
        c.addBeanCallbacks(type, beanInfo.getBeanClassInterceptorInfo());
        
        return c;
    }


    /**
     * Create interceptor instances for interceptor info array.
     * If there is no interceptor info, null will be returned.
     * 
     * @return interceptor instances for interceptor info array.
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     */
    public Object[] createInterceptorInstances() throws IllegalAccessException, InstantiationException {
        
        if (interceptorInfos == null) {
            return null;
        }
            
        Object[] interceptors = new Object[interceptorInfos.length];
        
        for (int i = 0; i < interceptors.length; i++) {
            Class cls = interceptorInfos[i].getInterceptorClass();
            // Instances come out in the same order as interceptorInfos, so interceptorIndexMap
            // indexes can be used to pick from this array.
            interceptors[i] = cls.newInstance();
            if (logger.isLoggable(JeusMessage_EJB12._9067_LEVEL)) {
                logger.log(JeusMessage_EJB12._9067_LEVEL, JeusMessage_EJB12._9067, interceptors[i]);
            }
        }
        
        return interceptors;
            
    }
    
    /**
     * This method returns interceptor info array.
     * 
     * @return InterceptorInfo array
     */
    public InterceptorInfo[] getInterceptorInfos() {
        return this.interceptorInfos;
    }
}
