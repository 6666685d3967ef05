package jeus.container.namingenv;

import static jeus.util.message.JeusMessage_JndiENC.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionTarget;
import javax.interceptor.Interceptor;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.security.base.SecurityCommonService;
import jeus.util.ClassUtil;
import jeus.util.JeusProperties;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.util.server.JeusEnvironment;

public class NamingEnvManager {
	public final static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.enc");

    /**
     * The element which follows happens under the context of "java:comp/env/".
     * The result bindname would be "java:comp/env/envRoot"
     */
    protected String envRoot;
    
	/**
	 * Flag to identify envRoot is actually used or not.
	 */
	protected boolean isEnvRootUsed;

	/**
	 * a set of entries of environment information
	 */
	protected NamingEnvironment namingEnvironment;

	/**
	 * refers ApplicationNamingEnvManger which this manager belongs to. this is used
	 * for resolving injection resources for each class.
	 */
	private ApplicationNamingEnvManager appNamingEnvManager;

	/**
	 * this manager needs some context of JNDI to get real objects binding to
	 * environment entries for resolving injection information.
	 */
	private final Hashtable jndiContextEnv;

	/**
	 * When set, CDI bean injection through the BeanManager is skipped.
	 */
	private boolean callFromInjectionService;

	public NamingEnvManager() {
        jndiContextEnv= new Hashtable();
    }
    public NamingEnvManager(Hashtable env) {
        // A null environment becomes an empty table. Bind and unbind calls then always receive a
        // non-null map.
        if(env==null)
            env= new Hashtable();
        jndiContextEnv= env;
    }

	/**
	 * Get environment entry with the name. if not exists, return null.
	 */
	public EnvRef getEntry(String name) {
		// Returns null, not an empty result, when no environment has been assigned.
		if (namingEnvironment == null)
			return null;

		return namingEnvironment.getEntry(name);
	}

	/**
	 * Get environment entries.
	 */
	public Collection<EnvRef> entries() {
		// Callers must handle null here. bindAllEntries and resolveInjections check the
		// environment first.
		if (namingEnvironment == null)
			return null;

		return namingEnvironment.entries();
	}

	/**
	 * Get a object's environment naming root
	 *
	 */
	public String getEnvRoot() {
		return envRoot;
	}

    /**
     * Set environment naming root
     */
	public void setEnvRoot(String envRoot) {
		// Blank values such as "  " are rejected as well as null and empty.
		if (envRoot == null || envRoot.trim().length() == 0)
			throw new IllegalArgumentException("Internal Error: argument should not be null or empty string");
		this.envRoot = envRoot;
	}

	public NamingEnvironment getNamingEnvironment() {
		return namingEnvironment;
	}

	public void setNamingEnvironment(NamingEnvironment envSet) {
		this.namingEnvironment = envSet;
	}

	public void setAppNamingEnvManager(ApplicationNamingEnvManager appNamingEnvManager) {
		this.appNamingEnvManager = appNamingEnvManager;
		// The application environment is adopted only when no environment was set before. An
		// environment set earlier through setNamingEnvironment is kept.
		if(namingEnvironment == null){
			namingEnvironment = appNamingEnvManager.getAppNamingEnvironment();
		}
	}

	//method of NamingEnvManager
	//=========================================================================

	/**
	 * 
	 * @param envContext <code>EnvironmentContext</code> which contains current
	 * information for binding entries.
	 *
	 */
    public void bindAllEntries(EnvironmentContext envContext) throws NamingException, EnvironmentException {
        // With no environment there is nothing to bind. envRoot is not checked in this case.
        if (namingEnvironment == null)
            return;
        
        if (logger.isLoggable(_1_LEVEL))
            logger.log(_1_LEVEL, _1, envRoot);
        bindEntries(entries(), envContext, false);
    }

    /**
     * Bind entries which associate with given class.
     * The other way is to bindEntries method with collection of class's EnvRef.
     */
	public void rebindClassEntries(Class cls, EnvironmentContext envContext) throws NamingException, EnvironmentException {
		if (namingEnvironment == null)
			return;

        if (logger.isLoggable(_7_LEVEL))
            logger.log(_7_LEVEL, _7, new Object[]{envRoot, cls.getName()});

		// Entries of the class and of all its superclasses are collected. They use rebind, so
		// bindings made earlier, for example by bindAllEntries, are replaced rather than rejected.
		Class[] classes = ClassUtil.getAllSuperClasses(cls, Object.class);
		Collection<EnvRef> entries = new ArrayList<EnvRef>();
        ClassEnvInfo clsInfo;

		for (Class c : classes) {
			clsInfo = namingEnvironment.getClassEnvInfo(c);
			if (clsInfo != null)
				entries.addAll(clsInfo.entries());
		}

		if (entries.size() > 0)
			bindEntries(entries, envContext, true);
	}

    /**
     * Binding all entries related with naming environment.
     *
     * @param entries		EnvRefs collection which need to be binding
     * @param envContext 	Naming environment context
     * @param rebind 		flag to specify using rebind or bind
     */
    private void bindEntries(Collection<EnvRef> entries, EnvironmentContext envContext, boolean rebind) throws NamingException, EnvironmentException {
        // envRoot must be set through setEnvRoot before any bind. Otherwise every entry would lack
        // its root.
        if (envRoot == null)
            throw new RuntimeException("Internal Error: envRoot is not set before binding");

        // An empty collection returns before login, so no login or logout happens for it.
        if (entries.size() == 0) {
            if (logger.isLoggable(_2_LEVEL))
                logger.log(_2_LEVEL, _2);
            return;
        }

        // Binding runs under the code subject. A login failure aborts before any entry is touched,
        // and the finally below always logs out again.
        try {
            SecurityCommonService.loginCodeSubject();
        } catch (Exception ex) {
            throw new RuntimeException("System exception", ex);
        }
        try {
            /*
             * For resolving the env entry, it try as follows
             * 1st : binded in j2ee application
             * 2nd : a jndi name to search a object
             * 3rd : defaultResourceName
             * 4th : binded in parent naming context
             */
            for (EnvRef entry : entries) {
                Object obj = null;
                String entryName = entry.getName();
                String lookupName = entry.getLookupName();
                String bindName;
                // If there is a link to those environment information
                // (for MessageDestination and EJBLink)
                if (lookupName != null && !lookupName.equals("")) {
                    // A linked entry with no name of its own is skipped entirely. It is neither
                    // bound nor marked.
                    if(entryName==null || entryName.equals(""))
                        continue;
                    bindName = entry.getBindName();
                    // The object for a linked entry is fetched here. If it is null, the same call
                    // is made again below before falling back to the default resource name and
                    // then the parents.
                    obj = entry.getBindingObject(envContext);
                } else {
                    bindName = entry.getBindName();
                }

                try {
                    // Get a binding object
                    if (obj == null) {
                        obj = entry.getBindingObject(envContext);

                        //resolveDefaultResourceName
                        if(obj == null && entry instanceof DefinitionEnvRef){
                            DefinitionEnvRef definitionEnvRef = ((DefinitionEnvRef)entry);
                            String defaultResourceName;
                            // The default resource name is used only for DefinitionEnvRef entries,
                            // and only when it is non-null and non-empty. It is bound as a
                            // LinkRef, so it is resolved at lookup time, not now.
                            if((defaultResourceName=definitionEnvRef.getDefaultResourceName())!= null
                                    && !defaultResourceName.isEmpty()){
                                obj = new LinkRef(defaultResourceName);
                            }
                        }
                    }

                    //정상적으로 등록된 entry가 없는 경우 parent moduleNamingEnvironment에 이 entry를 받아서 resolve시도
                    NamingEnvironment parentNamingEnvironment = namingEnvironment.getParentNamingEnvironment();
                    // Walk up the parent environments until one holds an entry with the same bind
                    // name that also yields an object. A parent whose entry is missing or resolves
                    // to null is skipped, so the nearest ancestor that can resolve the entry wins.
                    while (parentNamingEnvironment != null && obj == null) {
                        EnvRef desEntry = parentNamingEnvironment.getEntry(entry.getBindName());
                        
                        if(desEntry == null){
                        	parentNamingEnvironment = parentNamingEnvironment.getParentNamingEnvironment();
                        	continue;
                        }
                        obj = desEntry.getBindingObject(envContext);
                        if(obj == null){
                        	parentNamingEnvironment = parentNamingEnvironment.getParentNamingEnvironment();
                        	continue;
                        }
                        break;
                    }

                    // An entry that no stage could resolve is not bound. It is marked not
                    // injectable, so resolveInjectionsInternal later skips it (except for
                    // interceptors) instead of failing on a missing binding.
                    if (obj == null) {
                        // Set not injectable for warning possibly
                        // user may wait to see a binding object after having
                        // passed accessing entry (at required moment)
                        entry.setInjectable(false);
                        continue;
                    }

                    // Mark that entries were bound so that unbindAllEntries unbinds them
                    isEnvRootUsed = true;

                    if (rebind) {
                        BindingLogicalNamespace.rebind(bindName, obj, jndiContextEnv);
                    } else {
                        BindingLogicalNamespace.bind(bindName, obj, jndiContextEnv);
                    }
					
                    if (logger.isLoggable(_3_LEVEL)) {
                        Object linkName;
                        if (obj instanceof LinkRef)
                            linkName = ((LinkRef) obj).getLinkName();
                        else
                            linkName = obj;
                        logger.log(_3_LEVEL, _3, new Object[]{bindName, linkName});
                    }
                } catch (Exception ex) {
                	// With CTS enabled, a failing entry is logged and skipped, and the remaining
                	// entries are still bound.
                	if (JeusProperties.CTS_ENABLED) {
                		// return simply not throwing exception in case environment entry resolving is not possible
                		logger.log(JeusMessage_JndiENC._15_LEVEL, JeusMessage_JndiENC._15, bindName + "(ignored because this may be CTS bug)", ex);
                		continue;
                	}
                	
                	// in the other case, throwing exception with complete stack trace
                	if (ex instanceof EnvironmentException) {
                		throw (EnvironmentException) ex;
                	}
                	
                    throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._15, bindName), ex);
                }
            }
        } finally {
            try {
                SecurityCommonService.logout();
            } catch (Exception ex) {
            }
        }

        if (logger.isLoggable(_4_LEVEL))
            logger.log(_4_LEVEL, _4);
    }

    /**
     * Unbind all entries for the envRoot context
     */
    public void unbindAllEntries() throws NamingException {
        // Only set once bindEntries has bound at least one entry.
        if (!isEnvRootUsed)
            return;

        try {
        	SecurityCommonService.loginCodeSubject();
        } catch (Exception ex) {
            throw new RuntimeException("System exception", ex);
        }
        
        try{
	        // Every entry is unbound, including ones bindEntries skipped as unresolved.
	        for (EnvRef envRef : entries()) {
	            //clear resources
	            envRef.clearResource();
	            BindingLogicalNamespace.unbind(envRef.getBindName(), jndiContextEnv);
	        }
        }finally{
        	// The environment is cleared even if an unbind throws. Resources cleared before the
        	// failure are not restored.
        	namingEnvironment.clear();
        	try{
        		SecurityCommonService.logout();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    }

	/**
	 * Inject resources into an instance to be managed.
	 * This instances resolves all entries binded in the
	 * <code>NamingEnvironment</code>
	 * and invokes all injection points to inject each resources into the
	 * instance by the info.
	 *
	 * @param cls   	<code>Class</code> of an object which needed to be injected
	 * @param instance <code>Object</code> to need to be injected
	 */
	public void resolveInjections(Class cls, Object instance) throws InjectionException {
		resolveInjections(cls, instance, null);
	}

    /**
     * Inject resources into an instance to be managed.
     * Different from resolvedInjection with a parameter,
     * this method should create an new InitialContext at all the time,
     * and ensure to close.
     *
     * @param cls   	<code>Class</code> of an object which needed to be injected
     * @param instance <code>Object</code> to need to be injected
     */
    public void resolveInjections(Class cls, Object instance, Collection<String> excludedTypes) throws InjectionException {
        assert cls != null;
        if (namingEnvironment == null)
            return;

        // Login as REALM server to enable for access restriction to InitialContext
        InitialContext ctx;
        try {
            SecurityCommonService.loginCodeSubject();
            // ctx is assigned null only after a successful login. The finally block can then tell
            // whether a context was created and needs closing.
            ctx = null;
        } catch (Exception ex) {
            throw new InjectionException("failed to login", ex);
        }

        try {
            Hashtable env = new Hashtable();
            // In an embedded container this property is passed to the new context.
            if (JeusEnvironment.isEmbeddedContainer())
				env.put("jeus.jndi.jns.isstandalonecontianer", "true");

            ctx = new InitialContext(env);
            resolveInjectionsInternal(ctx, cls, instance, excludedTypes);
        } catch (NamingException ex) {
            throw new InjectionException("failed to create InitialContext", ex);
        } finally {
            // Logout happens before the context is closed. A failure in either is reported or
            // ignored, so it never masks the injection result.
            try {
                SecurityCommonService.logout();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (ctx != null)
                    ctx.close();
            } catch (NamingException ne) {
            }
        }
    }

	/**
     * Invoke PostConstruct annotated methods. Annotations are processed in order of superclass -> subclass.
     * This method is to define the operation on callback method of MananagedBean etc.
     */
    public void invokePostConstructCallbacks(Class cls, Object instance) throws Throwable {
        if (namingEnvironment == null)
            return;

        // do super class first
        Class superClass = cls.getSuperclass();
        // Recursion stops at Object, so callbacks run from the topmost superclass down to cls.
        // Each class contributes at most one method.
        if (superClass != Object.class)
            invokePostConstructCallbacks(superClass, instance);
            
        ClassEnvInfo classInjectionInfo = namingEnvironment.getClassEnvInfo(cls);
        if (classInjectionInfo != null) {
            Method method = classInjectionInfo.getPostConstructMethod();
            if (method != null)
                invokeCallbackMethod(method, instance);
        }
    }

    /**
     * Invoke PreDestroy annotated methods. Annotations are processed in order of superclass -> subclass. 
     * This method is to define the operation on callback method of ManagedBean etc.
     */
    public void invokePreDestroyCallbacks(Class cls, Object instance) throws Throwable {
        if (namingEnvironment == null)
            return;

        // do super class first
        Class superClass = cls.getSuperclass();
        // Same superclass-first order as PostConstruct.
        if (superClass != Object.class)
            invokePreDestroyCallbacks(superClass, instance);

        ClassEnvInfo classInjectionInfo = namingEnvironment.getClassEnvInfo(cls);
        if (classInjectionInfo != null) {
            Method method = classInjectionInfo.getPreDestroyMethod();
            if (method != null)
                invokeCallbackMethod(method, instance);
        }
    }

    /**
     * Private helper method for resolveInjection
     */
    private void resolveInjectionsInternal(InitialContext context, Class cls, Object instance, Collection<String> excludedTypes) throws InjectionException {
        assert context != null && cls != null;
        
        // do super class first
        Class superClass = cls.getSuperclass();
        // Superclass fields are injected before subclass fields. A subclass injection therefore
        // overwrites a value injected into the same member by a superclass.
        if (superClass != Object.class)
            resolveInjectionsInternal(context, superClass, instance, excludedTypes);

        NamingEnvironment findedNamingEnvironment = null;
        ClassEnvInfo classInjectionInfo = namingEnvironment.getClassEnvInfo(cls);
        // When this environment has no info for the class, module environments are searched first
        // and then component environments. The first match decides which environment supplies
        // entries below. If this manager has its own info, or there is no application manager, its
        // own environment is used.
        if(classInjectionInfo == null && appNamingEnvManager != null){
        	for(NamingEnvironment ne : appNamingEnvManager.getModuleNamingEnvironments()){
        		classInjectionInfo = ne.getClassEnvInfo(cls);
        		if(classInjectionInfo != null){
        			findedNamingEnvironment = ne;
        			break;
        		}
        	}

        	if(classInjectionInfo == null){
            	for(NamingEnvironment ne : appNamingEnvManager.getCompNamingEnvironments()){
            		classInjectionInfo = ne.getClassEnvInfo(cls);
            		if(classInjectionInfo != null){
            			findedNamingEnvironment = ne;
            			break;
            		}
            	}
        	}
        }else{
        	findedNamingEnvironment = namingEnvironment;
        }

        if (classInjectionInfo != null) {
        	// With CDI injection needed, the BeanManager performs the entire injection for this
        	// class and the loop below is skipped. If the BeanManager cannot be looked up,
        	// an InjectionException is thrown.
        	if(classInjectionInfo.isNeedCDIInjection() && !callFromInjectionService){
        		//베리파이어 스캐닝등을 통해서, 다른 HK2서비스로부터 요청하는 경우가 아닐경우만, CDI빈 인젝션 처리를 진행한다.
        		BeanManager beanManager = null;
        		//beanManager 생성
        		try{
        			InitialContext ctx= new InitialContext();
        			beanManager = (BeanManager) ctx.lookup("java:comp/BeanManager");	
        		}catch(NamingException e){
        			throw new InjectionException("failed to look up BeanManager", e);
        		}

    	        AnnotatedType annotatedType = beanManager.createAnnotatedType(cls);
    	        InjectionTarget it = beanManager.createInjectionTarget(annotatedType);
    	        CreationalContext cc = beanManager.createCreationalContext(null);
    	        //인젝션 처리
    	        it.inject(instance, cc);
        		
        		return;
        	}
            Iterator<InjectionInfo> iterator = classInjectionInfo.getInjectionInfoIterator();
            while (iterator.hasNext()) {
                InjectionInfo injection = iterator.next();

                // inject resources except injection by beanManager
                if (excludedTypes != null
                        && injection.getTargetType() != null
                        && excludedTypes.contains(injection.getTargetType().getName())) {
                    continue;
                }

                // Get a object to bind and set binding name
                String bindName = injection.getBindName();
				// Entries of this manager take precedence over the environment where the class
				// info was found.
				EnvRef envRef = getEntry(bindName);
				if(envRef == null){
					envRef = findedNamingEnvironment.getEntry(bindName);
				}
				
				// maybe this is dynamically added environment name
                // resolve object to be binded directly from initial context.
                if (envRef== null) {
                    try {
                        // Names not declared as entries are looked up directly in JNDI. A failed
                        // lookup fails the whole injection.
                        Object value = context.lookup(bindName);
                        injection.inject(instance, value);
                    } catch (Exception ex) {
                        if (logger.isLoggable(_6_LEVEL))
                            logger.log(_6_LEVEL, _6, injection.getMember(), ex);
                        
                        // in the other case(not exists in JNDI tree), throwing exception with complete stack trace
        				throw new InjectionException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._6, injection.getMember()), ex);
                    }
                } else{
                	if (logger.isLoggable(_5_LEVEL))
                		logger.log(_5_LEVEL, _5, new Object[]{envRef, injection.toString(), envRef.isInjectable()});

                	// only injectable can be injected but if Interceptor, all entries inject either.
					if (envRef.isInjectable() || instance.getClass().isAnnotationPresent(Interceptor.class)) {
						try {
							Object value = envRef.getBoundObject(context);
							injection.inject(instance, value);
						} catch (Exception ex) {
							if (logger.isLoggable(_6_LEVEL))
								logger.log(_6_LEVEL, _6, injection.getMember(), ex);
							
		        			// in the other case(not exists in JNDI tree), throwing exception with complete stack trace
		        			throw new InjectionException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._6, injection.getMember()), ex);
						}
					}
                }
            }
        }
    }

	/**
	 * Helper method for invoking a callback method which has no argument.
	 * An exception thrown by the callback itself is unwrapped from the
	 * InvocationTargetException and rethrown; other reflection failures are
	 * wrapped in a RuntimeException.
	 */
	private void invokeCallbackMethod(Method method, Object instance) throws Throwable {
    	// Accessibility is reset only if this call changed it. A method that was already
    	// accessible stays accessible.
    	boolean turnedOn = false;
        try {
            if (! method.isAccessible()) {
            	ReflectionUtils.setAccessible(method, true);
            	turnedOn = true;
            }
            
            method.invoke(instance);
        } catch (InvocationTargetException ex) {
            // The callback's own exception is rethrown unwrapped, so callers see what the callback
            // threw.
            throw ex.getTargetException();
        } catch (Exception ex) {
            throw new RuntimeException("System exception in calling callback method", ex);
        } finally {
    		if ( turnedOn )
    			ReflectionUtils.setAccessible(method, false);  
                
        }
	}

	public boolean isCallFromInjectionService() {
		return callFromInjectionService;
	}
	/**
	 * When true, classes needing CDI injection go through the entry-based path below instead of
	 * the BeanManager.
	 */
	public void setCallFromInjectionService(boolean callFromInjectionService) {
		this.callFromInjectionService = callFromInjectionService;
	}
}
