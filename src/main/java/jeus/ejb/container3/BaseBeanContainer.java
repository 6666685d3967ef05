/*
 * Common base for EJB 3 bean containers. The constructor gathers naming, logger, loader and
 * deployment values into executionContextMap, which is pushed as the ExecutionContext around
 * start, undeploy and bean instance creation. start moves the status from DEPLOYED to STARTING,
 * registers security and environment entries, and runs the pre-start and start service hooks;
 * postStart then runs postStartService and sets RUNNING. Each call through invoke pushes an
 * Invocation on a stack kept in EJBRunningContext under key, runs the interceptor chain for its
 * type and pops it again. newBeanInstance builds a bean either from a CDI-managed instance or
 * through interceptors, the around-construct callback and plain construction.
 */
package jeus.ejb.container3;

import jeus.util.server.JeusEnvironment;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionTarget;
import javax.transaction.Transaction;

import jeus.application.CompareModuleNameHelper;
import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.InjectionException;
import jeus.context.EJBRunningContext;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.interceptor.CallbackException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.interceptor.UserInterceptorManager;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.timer.TimerImpl;
import jeus.management.j2ee.DeploymentContext;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.ExecutionContext;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.message.JeusMessage_EJB4;

import org.jboss.weld.manager.api.WeldManager;

public abstract class BaseBeanContainer extends AbstractContainer {
    /**
     * Interceptor chains keyed by invocation type; invoke hands the array it finds to
     * Invocation.initInterceptors, and a type with no entry hands over null.
     */
    protected final Map<InvocationType, Interceptor[]> interceptorTable= new HashMap<InvocationType, Interceptor[]>();
    protected UserInterceptorManager userInterceptorManager;
    /**
     * Context values pushed with ExecutionContext.push during start, undeploy and instance
     * creation, and wrapped by getExecutionContext; they are filled in the constructor.
     */
    protected final Map executionContextMap= new HashMap();
    protected EJBEnvironment beanEnvironment;
    /**
     * Set by initEJBTimerService only for container-managed transactions, and only when a timeout
     * method exists; it stays null otherwise.
     */
    protected TransactionAttributeType ejbTimeoutTxType;

    /**
     * Gets the current invocation for the current thread.
     * @return Correspond invocation.
     */
    public static Invocation getCurrentInvocation()
    {
        // The stack lives in the running context under key; a null or empty stack means no
        // invocation is in progress, so null is returned.
        Stack<Invocation> stack= (Stack<Invocation>)EJBRunningContext.getCurrentContext(key); 
        if (stack== null || stack.empty()) return null;
        return stack.peek();
    }
    
    protected static void pushInvocation(Invocation inv) {
        Stack<Invocation> stack= (Stack<Invocation>) EJBRunningContext.getCurrentContext(key);
        // The stack is created on the first push and stored in the running context, so later
        // pushes and pops reuse it.
        if (stack == null) {
            stack= new Stack<Invocation>();
            EJBRunningContext.setContext(key, stack);
        }
        stack.push(inv);
    }
    
    protected static void popInvocation() {
        Stack<Invocation> stack= (Stack<Invocation>) EJBRunningContext.getCurrentContext(key);
        // A pop with no matching push fails with a RuntimeException.
        if (stack == null || stack.empty())  
            throw new RuntimeException("There are no invocations to pop.");
        stack.pop();
    }
    
    /**
     * The execution key for current invocation.
     */
    public static final String key= "jeus.ejb.invocation.stack";
    
    protected BaseBeanContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomainName)
    throws EJBDeploymentException {
        super(beanInfo, loader, securityDomainName);

        String appName= null;
        boolean isEJBEmbedMode= false;

        // Embeddable mode and an embeddable application name are read only when a deployment
        // context is current; without one, the mode stays false and the name stays null.
        DeploymentContext ctx = DeploymentContext.currentContext();
        if (ctx != null){
            Object data = ctx.getContextData("EmbeddableEJBContainerMode");
            if(data != null) {
                // The context value is expected to be a Boolean; the cast fails for any other
                // type.
                isEJBEmbedMode = (Boolean)data;
            }
            appName = (String) ctx.getContextData("javax.ejb.embeddable.appName");
        }

        //build the environment while adding entries.
        String envRoot= "_" + moduleId + "/" + beanName;
        if (isEJBEmbedMode) {
            executionContextMap.put("EmbeddableEJBContainerMode", true);
        }
        // An application name supplied through the deployment context overrides the container's
        // own applicationName.
        if(appName == null)
            executionContextMap.put("jeus.jndi.app.name", applicationName);
        else
            executionContextMap.put("jeus.jndi.app.name", appName);

        executionContextMap.put("jeus.jndi.module.name", this.moduleName);
        executionContextMap.put("jeus.logger", logger);
        executionContextMap.put("jeus.jndi.component.name", beanName);
        executionContextMap.put("jeus.contextloader", loader);

        EJBModuleDeployer ejbModuleDeployer= beanInfo.getModuleInfo().getEjbModuleDeployer();
        // The application index is stored only when the deployer has one, so a lookup of that key
        // can return null.
        if(ejbModuleDeployer.getApplicationIndex() != null)
            executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());
        executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
        // Marked as an EAR deployment when the module belongs to an EAR, or when an embeddable
        // application name was given.
        if(ejbModuleDeployer.isBelongToEAR() || appName != null) {
            executionContextMap.put("jeus.jndi.ear", Boolean.TRUE);
        }
        // Embedded deployments let the component namespace refer to the module namespace.
        if (ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded())
            executionContextMap.put("jeus.compnamespace.refer.modulenamespace", true);

        // The environment is created here, initialized in postConstruct and has its entries
        // registered in start.
        this.beanEnvironment= new EJBEnvironment(this, envRoot);
        ApplicationNamingEnvManager appNamingEnvManager= ejbModuleDeployer.getAppNamingEnvManager();
        // The application naming manager is added only when the deployer provides one.
        if (appNamingEnvManager != null) {
            executionContextMap.put("jeus.jndi.app.naming.environment", appNamingEnvManager);
        }

        // beanClass must be set before initEJBTimerService, which checks it against TimedObject
        // and looks up its ejbTimeout method.
        isClustered= beanInfo.isClustered();
        beanClass= beanInfo.getBeanClass();

        initEJBTimerService();

        // Created last, after the environment and timer setup, with this container as its owner.
        userInterceptorManager= new UserInterceptorManager(this);
    }

    /**
     * Initialize any instance data.
     * @exception EJBDeploymentException contains the cause.
     */
    protected void postConstruct()
    throws EJBDeploymentException {
        // Runs after construction; the entries are registered later, when start runs.
        beanEnvironment.init();
    }

    /**
     * {@inheritDoc}
     */
    public final synchronized void start()
    throws ContainerException {
        // compareAndSet lets start proceed only from DEPLOYED, so a second start, or a start after
        // a failure, gets a ContainerException before any work is done.
        if (!status.compareAndSet(EJBStatus.DEPLOYED, EJBStatus.STARTING))
            throw new ContainerException("The EJBContainer is not in the deployed state.");

        // Pushed so that registration and the service hooks see this bean's naming and loader
        // values; the finally block pops it on success and on failure.
        ExecutionContext.push(executionContextMap);
        try {
            registerSecurities();
            
            // Environment entries are registered after the run-as subject is set and before any
            // service hook runs.
            beanEnvironment.registerEntries();
            
            preStartService();
            
            // preStartService always runs before startService; an exception in either skips what
            // follows and goes to the catch.
            startService();
        }
        catch (Throwable ex) {
            // Any Throwable, Errors included, sets START_FAILED and is logged; a
            // ContainerException is rethrown as it is, anything else is wrapped.
            status.set(EJBStatus.START_FAILED);
            if (logger.isLoggable(JeusMessage_EJB11._8002_LEVEL))
                logger.log(JeusMessage_EJB11._8002_LEVEL, JeusMessage_EJB11._8002, moduleId, beanName, ex);
            if (ex instanceof ContainerException) throw (ContainerException) ex;
            throw new ContainerException("Starting failed.", ex);
        }
        finally {
            ExecutionContext.pop();
        }
    }

    /**
     * {@inheritDoc}
     * post-start 서비스를 수행한 뒤 상태를 RUNNING으로 변환한다.
     */
    public void postStart()
    throws ContainerException {
        // RUNNING is set only after postStartService returns; if it throws, the status is left as
        // it was.
        postStartService();
        status.set(EJBStatus.RUNNING);
    }


    /**
     * 각 subclass에서 사용될 service를 시작하는 메소드이다.
     * @exception ContainerException Any occurred exception.
     * @see #startService()
     */
    protected void postStartService()
    throws ContainerException {}

    /* =========================================================================
     * EJB Timer service methods.
     * ========================================================================= */

    /**
     * EJB Timer service related stuff: initializes ejbTimeout method
     * and checks its transaction attribute.
     */
    protected void initEJBTimerService()
    throws EJBDeploymentException {
        // Starts from the timeout method recorded in the bean metadata, which may be null.
        ejbTimeoutMethod= beanInfo.getTimeoutMethod();

        /* If bean implements the TimedObject inteface. */
        if (TimedObject.class.isAssignableFrom(beanClass)) {
            try {
                // For a TimedObject bean, ejbTimeout(Timer) wins: if the metadata named a
                // different method, a warning is logged, and the metadata is updated to this
                // method.
                Method timeoutMethod= beanClass.getMethod("ejbTimeout", new Class[] { Timer.class });
                if (ejbTimeoutMethod != null && !timeoutMethod.equals(ejbTimeoutMethod)) {
                    if (logger.isLoggable(JeusMessage_EJB3._2862_LEVEL))
                        logger.log(JeusMessage_EJB3._2862_LEVEL, JeusMessage_EJB3._2862, moduleId, beanName);
                }
                ejbTimeoutMethod= timeoutMethod;
                beanInfo.setTimeoutMethod(ejbTimeoutMethod);
            }
            catch (NoSuchMethodException nse) {nse.printStackTrace();}
        }

        /* Check if given ejbTimeout callback method has a container
         * managed transaction attribute if mapped.*/
        if (ejbTimeoutMethod == null) return;
        // Made accessible so a timeout method that is not public can still be called reflectively.
        if (!ejbTimeoutMethod.isAccessible())
            ReflectionUtils.setAccessible(ejbTimeoutMethod, true);
        if (beanInfo.isContainerManagedTx()) {
            // The switch accepts REQUIRES_NEW, REQUIRED, SUPPORTS, NOT_SUPPORTED and NEVER; the
            // only other value, MANDATORY, is logged and fails deployment.
            ejbTimeoutTxType= beanInfo.getTxAttrTable().get(ejbTimeoutMethod, null);
            switch (ejbTimeoutTxType) {
            case REQUIRES_NEW:
            case REQUIRED:
            case SUPPORTS:
            case NOT_SUPPORTED:
            case NEVER:
                break;
            default:
                if (logger.isLoggable(JeusMessage_EJB3._2863_LEVEL))
                    logger.log(JeusMessage_EJB3._2863_LEVEL, JeusMessage_EJB3._2863, moduleId, beanName, ejbTimeoutTxType);
                throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB3._2863, moduleId, beanName, ejbTimeoutTxType));
            }
        }
    }

    public UserInterceptorManager getUserInterceptorManager() {
        return userInterceptorManager;
    }

    public EJBEnvironment getEJBEnvironment() {
        return beanEnvironment;
    }

    private void registerSecurities() {
        // A Subject is built in the container's security domain only when a run-as principal is
        // configured; otherwise runAsSubject keeps its current value.
        String runAsPrincipal= beanInfo.getRunAsPrincipal();
        if (runAsPrincipal != null) {
            PrincipalImpl p= new PrincipalImpl(runAsPrincipal);
            this.runAsSubject= new Subject(securityDomainName, p);
        }
    }

    public boolean isBeanManagedTx() {
        return beanInfo.isBeanManagedTx();
    }

    /** EJBHome 은 EntityBean 이나 StatefulSession Bean 과 일반적으로 사용된다. 하위 Container 에서 구현되어야 한다. */
    public EJBHome getEJBHome() { return null; }

    public EJBLocalHome getEJBLocalHome() { return null; }

    protected void getContainerInfo(ContainerInfo conInfo) {
        // Fills the given info object in place with the container id and whether it is running.
        conInfo.setContainerName(ejbId);
        conInfo.setIsRunning(isRunning());
    }

    /**
     * {@inheritDoc}
     */
    protected void undeploy() {
        // Environment entries are unregistered under this bean's execution context before the
        // superclass undeploy runs.
        ExecutionContext.push(executionContextMap);
        try {
            beanEnvironment.unregisterEntries();
        } finally {
            ExecutionContext.pop();
        }

        // A failure in super.undeploy is logged and not rethrown, so undeploy still reaches the
        // final log message.
        try {
            super.undeploy();
        }
        catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB4._3029_LEVEL))
                logger.log(JeusMessage_EJB4._3029_LEVEL, JeusMessage_EJB4._3029, moduleId, beanName);
        }
        if (logger.isLoggable(JeusMessage_EJB4._3027_LEVEL))
            logger.log(JeusMessage_EJB4._3027_LEVEL, JeusMessage_EJB4._3027, moduleId, beanName);
    }

    /* =========================================================================
     * Transaction scoped methods.
     * ========================================================================= */

    /**
     * Called by the container when the transaction "context" has
     * begun.
     */
    public void afterBegin(EJBContextImpl context, Transaction tx) {}

    /**
     * Called by the container just before the transaction will
     * be committed.
     */
    public void beforeCompletion(EJBContextImpl context, Transaction tx, boolean roleback) {}

    /**
     * Called by the container upon completition of the
     * transaction.
     */
    public void afterCompletion(EJBContextImpl context, Transaction tx, boolean status) {}

    public void flush(EJBContextImpl ctx, Transaction tx){};

    /**
     * Each transaction timeout adds one to the timed-out rollback count.
     */
    public void txTimeOut(EJBContextImpl ejbContext, Transaction tx, int status){ timeoutRolledbackCount.increase(); };

    /**
     * Counts the transaction outcome: true adds to the committed count, false adds to the
     * rolled-back count.
     */
    public void afterEJBTransaction(boolean committed) {
        if (committed) committedCount.increase();
        else rolledbackCount.increase();
    }

    /**
     * {@inheritDoc}
     */
    public void invokeTimeoutCallbackMethod(TimerImpl timer) {
        // The callback method either takes the Timer or takes no argument; args stays null for a
        // no-argument method, otherwise the timer is its only argument.
        Method timeoutMethod= timer.getTimerInfo().getCallbackMethod();
        Class<?>[] params= timeoutMethod.getParameterTypes();
        Object[] args= null;
        if (params != null && params.length != 0)
            args= new Object[] { timer };

        InvocationRequest inv= InvocationRequest.create(InvocationType.TIMEOUT_METHOD, null, timeoutMethod, args);
        // The timer is stored in the request context under ejbTimerImpl so it is available during
        // the call.
        inv.setContext("ejbTimerImpl", timer);
        // Exceptions from the timeout call are logged on the timer logger and not passed to the
        // caller.
        try {
            invoke(inv);
        }
        catch (Exception ex) {
            if (timerLogger.isLoggable(JeusMessage_EJB4._3056_LEVEL))
                timerLogger.log(JeusMessage_EJB4._3056_LEVEL, JeusMessage_EJB4._3056, timer.getModuleId(), timer.getBeanName(), timer.getFullMethodName(), ex);
        }
    }

    public void createMethodCalled() {
        createCount.increase();
    }

    public ExecutionContext getExecutionContext() {
        // Each call returns a new ExecutionContext over the same shared map.
        return new ExecutionContext(executionContextMap);
    }
    
    protected Object invokeCallback(CallbackType type, EJBContextImpl ejbContext)
    throws CallbackException {
        return userInterceptorManager.invokeCallback(type, ejbContext);
    }
    
    public EJBObjectBase getEJBObject(Object key) {return null;}

    public EJBLocalObjectBase getEJBLocalObject(Object key) {return null;}

    public BusinessObjectHandler getBusinessObjectHandler(Object handlerKey) {return null;}

    public EJBObjectHandler getEJBObjectHandler(Object handlerKey) {return null;}

    public String toString() {
        // Needs beanClass and the module deployer to be non-null, or building the string fails.
        return "EJBContainer:ejbId=" + this.ejbId
        + ",beanClass=" + this.beanClass.getName()
        + ",index=" + this.getModuleDeployer().getApplicationIndex();
    }
    
    public Object invoke(InvocationRequest ir)
    throws Exception {

        // Stores the module name from CompareModuleNameHelper in the request context under the app
        // name key before dispatch.
        ir.setContext("jeus.jndi.app.name", CompareModuleNameHelper.getModuleName());
        Object ret= null;
        // startAccess and endAccess bracket the whole call, including failures; the request count
        // rises even when the chain throws.
        startAccess();
        try {
            requestCount.increase();
            Invocation inv= new Invocation(ir);
            // The interceptor chain is chosen by the request's invocation type, so timeout and
            // business calls can run different chains.
            Interceptor[] interceptors= this.interceptorTable.get(ir.getType());
            inv.initInterceptors(interceptors);
            // Pushed before the chain runs so getCurrentInvocation sees it inside interceptors and
            // the bean, and popped in finally so nested calls unwind in order.
            pushInvocation(inv);
            try {
                ret= inv.invokeNext();
            }
            catch (Exception ex) {
                throw ex;
            }
            finally {
                popInvocation();
            }
        }
        finally {
            endAccess();
        }
        return ret;
    }

    protected void pushExecutionContext(EJBContextImpl ejbContext) {
        // The execution context goes on first and the EJB context second; popExecutionContext
        // removes them in reverse order.
        ExecutionContext.push(executionContextMap);
        pushEJBContext(ejbContext);
    }

    protected void popExecutionContext() {
        // Reverse order of pushExecutionContext: the EJB context comes off before the execution
        // context.
        popEJBContext();        
        ExecutionContext.pop();
    }


    /* =========================================================================
     * Bean instance related private methods.
     * ========================================================================= */
    protected void newBeanInstance(EJBContextImpl ejbContext)
    throws IllegalAccessException, InstantiationException,
    InjectionException, CallbackException {
        // The status is DEP_INJECTION during construction and injection and is reset to NONE in
        // finally, even on failure.
        ejbContext.setStatus(BeanState.DEP_INJECTION);
        pushExecutionContext(ejbContext);
        try {
            // A non-null result from the deployer is a CDI injection context; the bean instance is
            // taken from it and the context is kept on ejbContext.
            Object mbInstance = getModuleDeployer().findCDIManagedBean(beanClass);
            EJBModuleDeployer.EJBInjectionContext ejbInjectionContext = null;

            if (mbInstance != null) {
                ejbInjectionContext = (EJBModuleDeployer.EJBInjectionContext) mbInstance;
                mbInstance = ejbInjectionContext.getBeanInstance();
                ejbContext.setEjbInjectionContext(ejbInjectionContext);
            }

            if (logger.isLoggable(JeusMessage_EJB11._8003_LEVEL))
                logger.log(JeusMessage_EJB11._8003_LEVEL, JeusMessage_EJB11._8003, moduleId, beanName);

            // Without a CDI instance, the container creates the interceptors and resolves their
            // injections; with one, injectEJBInstance injects the bean and builds the interceptors
            // through the bean manager.
            if (mbInstance == null) {
                Object[] interceptorInstances= userInterceptorManager.createInterceptorInstances();
                ejbContext.setInterceptorInstances(interceptorInstances);
                beanEnvironment.resolveInterceptorInjections(ejbContext);
            } else {
                injectEJBInstance(ejbInjectionContext, ejbContext);
            }

            // The around-construct callback may produce the instance; the no-argument constructor
            // is used only if that callback also yields null.
            if (mbInstance == null) {
                mbInstance= invokeCallback(CallbackType.AROUND_CONSTRUCT, ejbContext);
            }
            if (mbInstance == null) {
                mbInstance= beanClass.newInstance();
                if (logger.isLoggable(JeusMessage_EJB11._8004_LEVEL))
                    logger.log(JeusMessage_EJB11._8004_LEVEL, JeusMessage_EJB11._8004, moduleId, beanName, mbInstance);
            }
            // The bean is set only when the context has none yet; resolveBeanInjections is skipped
            // for CDI-built instances, which injectEJBInstance has already injected.
            if (ejbContext.getBean() == null) {
                ejbContext.setBean(mbInstance);
                if (logger.isLoggable(JeusMessage_EJB11._8005_LEVEL))
                    logger.log(JeusMessage_EJB11._8005_LEVEL, JeusMessage_EJB11._8005, moduleId, beanName);
                if(ejbInjectionContext == null) {
                    beanEnvironment.resolveBeanInjections(ejbContext);
                }
            }
        } finally {
            popExecutionContext();
            ejbContext.setStatus(BeanState.NONE);
        }
    }

    private void injectEJBInstance(EJBModuleDeployer.EJBInjectionContext mfmbInstance, EJBContextImpl ejbContext) {
        // Injects the CDI-produced bean with its own injection target and creational context
        // before any interceptor is built.
        mfmbInstance.getIt().inject(mfmbInstance.getBeanInstance(), mfmbInstance.getCc());
        InterceptorInfo[] interceptorInfos = userInterceptorManager.getInterceptorInfos();

        // Interceptor classes are kept in the same order as the interceptor infos, so each
        // instance lines up with its info by index.
        Class[] interceptorClasses = new Class[interceptorInfos.length];
        for(int i = 0; i < interceptorInfos.length; i++) {
            InterceptorInfo interceptorInfo = interceptorInfos[i];
            Class interceptorClass = interceptorInfo.getInterceptorClass();
            interceptorClasses[i] = interceptorClass;
        }

        Object[] interceptorInstances = new Object[interceptorClasses.length];
        for(int i = 0; i < interceptorClasses.length; i++) {
            Class interceptorClass = interceptorClasses[i];
            // Each interceptor gets its own creational context and a Weld interceptor injection
            // target, which produces and injects it; the bean manager must be a WeldManager or the
            // cast fails.
            BeanManager beanManager = getModuleDeployer().getCDIBeanManager();
            CreationalContext cc = beanManager.createCreationalContext(null);
            AnnotatedType annotatedType = beanManager.createAnnotatedType(interceptorClass);
            InjectionTarget it = ((WeldManager) beanManager).getInjectionTargetFactory(annotatedType).createInterceptorInjectionTarget();
            Object interceptorInstance = it.produce(cc);
            it.inject(interceptorInstance, cc);
            interceptorInstances[i] = interceptorInstance;
        }
        // Replaces the interceptor instances on the context with the CDI-built set.
        ejbContext.setInterceptorInstances(interceptorInstances);
    }

    protected void cleanupInstance(EJBContextImpl ctx) {
        // A null context is ignored.
        if (ctx != null) ctx.cleanupInstance();
    }

    /**
     * Returns the environment used for the local JNDI context.
     */
    public Hashtable<String,String> getLocalJndiContextEnvironment() {
        // A new table on each call, so a caller that changes it does not affect other callers.
        Hashtable<String,String> localJndiContextEnv= new Hashtable<String,String>();
        localJndiContextEnv.put("jeus.jndi.jns.forcedbindings", "true");
        localJndiContextEnv.put("jeus.jndi.jns.localbindings", "true");
        localJndiContextEnv.put("jeus.jndi.jns.localcontextbindings", "false");
        // the embeddable container has no naming server: its own client binds, as in
        // SessionEntityContainer.createLocalInitialContext
        if (JeusEnvironment.isEmbeddedContainer()) {
            localJndiContextEnv.put("jeus.jndi.jns.isstandalonecontianer", "true");
        }
        return localJndiContextEnv;
    }
}
