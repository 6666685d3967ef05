/*
 * Manages one shared bean instance for a singleton session bean deployment. Deployment rejects
 * bean classes that implement SessionSynchronization. startService loads metadata, and
 * initInterceptors builds an interceptor chain for each invocation type. getSessionContext is the
 * entry path for calls: it fails fast if an earlier creation failed, otherwise asks the
 * SingletonInitializer to initialize when needed, then returns the shared context. The instance is
 * created lazily under double-checked locking, and undeploy runs PreDestroy before unregistering
 * the web service endpoint and delegating to the superclass.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.EJBException;
import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;
import javax.ejb.SessionSynchronization;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBStatus;
import jeus.ejb.SingletonInitializer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.CallbackException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.SingletonSessionBean;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.message.JeusMessage_EJB7;
import jeus.webservices.spi.EWSProvider;

public class SingletonSessionContainer extends SessionContainer {

    /**
     * The single shared context. It is null until creation succeeds and is reset to null when
     * creation fails or after undeploy runs PreDestroy; volatile so getSessionContext sees it
     * without locking.
     */
    private volatile SessionContextImpl beanContext;

    private SingletonInitializer initializer;
    /**
     * Set to true only after createEJB returns normally, and never reset, so beforeStatistic
     * reports one bean from then on.
     */
    private AtomicBoolean singletonInitialized = new AtomicBoolean(false);
    /**
     * Set when creation throws; from then on getSessionContext rejects every call instead of
     * retrying creation.
     */
    private boolean singletonInitializationFailed;
    
    // locks for container-managed concurrency
    private ReentrantReadWriteLock reentrantRWLock;		
    /**
     * These stay null under bean-managed concurrency, because only the container-managed branch of
     * initInterceptors creates them.
     */
    private ReentrantReadWriteLock.ReadLock readLock;
    private ReentrantReadWriteLock.WriteLock writeLock;

    public SingletonSessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain)
            throws EJBDeploymentException, ContainerException {
        super(beanInfo, loader, securityDomain);

        // Singletons cannot implement SessionSynchronization, so deployment stops here.
        if (SessionSynchronization.class.isAssignableFrom(beanClass)) {
            throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4844), moduleId, beanName);
        }
        preparePersistentTimers();
    }

    public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
        // The MBean is kept in realMBean and passed to setBeanModel, which registers the three
        // statistic counters on it.
        EJB mo = (SingletonSessionBean) SingletonSessionBean.createMBean(beanName, applicationTime, parent, this);
        realMBean = mo;
        setBeanModel(mo);
        return mo;
    }

    @Override
    protected void startService() throws ContainerException {
        super.startService();
        try {
            initializeMetaData(null, true, true);
        } catch (Throwable t) {
            // ContainerExceptions pass through unchanged, and any other throwable is wrapped with
            // the module and bean names.
            if (t instanceof ContainerException)
                throw (ContainerException) t;
            throw new ContainerException(t, JeusMessage_EJB7._4655, new String[] { moduleId, beanName });
        }
        if (logger.isLoggable(JeusMessage_EJB12._9401_LEVEL)) {
            logger.log(JeusMessage_EJB12._9401_LEVEL, JeusMessage_EJB12._9401, moduleId, beanName);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initInterceptors() throws ContainerException {
        // Business chain order: session, security, concurrency (container-managed only),
        // transaction, any web service interceptors, then user interceptors last.
        List<Interceptor> itxList = new ArrayList<Interceptor>();

        itxList.add(new SessionInterceptor(this));

        SecurityInterceptor securityItx = new SecurityInterceptor(this);
        itxList.add(securityItx);

        //for container-managed concurrency
        if (!beanInfo.isBeanManagedConcurrency()) {

            // Fair ordering grants the lock to waiting threads in approximate arrival order, so a
            // waiting writer is not starved by a stream of readers.
            reentrantRWLock = new ReentrantReadWriteLock(true);	// the fair mode
            readLock = reentrantRWLock.readLock();
            writeLock = reentrantRWLock.writeLock();

            SingletonConcurrencyInterceptor concurrencyItx = new SingletonConcurrencyInterceptor(this);
            itxList.add(concurrencyItx);
        }


        SessionTxInterceptor txItx = new SingletonTxInterceptor(this);
        itxList.add(txItx);

        //add webservice's inteceptor
        EWSProvider provider = EWSProvider.getProvider();
        if (provider != null)
            provider.addInterceptor(this, itxList);

        if (userInterceptorManager != null)
            itxList.add(userInterceptorManager);

        interceptorTable.put(InvocationType.BUSINESS_METHOD, itxList.toArray(new Interceptor[itxList.size()]));

        //Timeout := timerItx -> securityItx -> concurrencyItx -> txItx -> TimerTxItx -> userItx
        if (isTimedObject() || hasScheduledMethods()) {
            List<Interceptor> timeoutInterceptors = new ArrayList<Interceptor>();
            timeoutInterceptors.add(new SessionTimerInterceptor(this));
            timeoutInterceptors.add(securityItx);
            timeoutInterceptors.add(new SingletonConcurrencyInterceptor(this));
            timeoutInterceptors.add(txItx);
            timeoutInterceptors.add(new TimerTxHandlerInterceptor(this));
            if (userInterceptorManager != null)
                timeoutInterceptors.add(userInterceptorManager);

            interceptorTable
                    .put(InvocationType.TIMEOUT_METHOD, timeoutInterceptors.toArray(new Interceptor[timeoutInterceptors.size()]));
        }


        //add interceptor of ejb life cycle method
        List<Interceptor> lifeCycleInterceptors = new ArrayList<Interceptor>();
        // Lifecycle callbacks run only through the transaction and user interceptors, with no
        // security or concurrency step; each of the three types gets its own array copy.
        lifeCycleInterceptors.add(txItx);
        if (userInterceptorManager != null)
            lifeCycleInterceptors.add(userInterceptorManager);

        interceptorTable.put(InvocationType.POSTCONSTRUCT_METHOD,
                lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
        interceptorTable.put(InvocationType.PREDESTROY_METHOD,
                lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
        interceptorTable.put(InvocationType.AROUNDCONSTRUCT_METHOD,
                lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));

        // The superclass is called only after every chain is in the table.
        super.initInterceptors();
    }

    @Override
    protected void initializePool() throws ContainerException {
        super.initializePool();
        try {
            // The business-object pool exists only when the bean has a business view;
            // createObject's BUSINESSOBJECT case depends on it.
            if (beanInfo.hasBusinessView()) {
                bizObjectPool = new SessionIfObjectPool<BusinessObjectHandler>(this, false, BusinessObjectHandler.class);
            }

            EWSProvider provider = EWSProvider.getProvider();
            if (provider != null)
                provider.registerEJBEndpoint(this);
        } catch (Throwable ex) {
            // Any failure, including endpoint registration, is reported as a ContainerException.
            throw new ContainerException(ex, JeusMessage_EJB7._4667, new String[] { moduleId, beanName });
        }
    }

    /**
     * The first read skips the monitor once the bean is initialized. The second read inside the
     * monitor ensures only one thread calls createEJB. If createEJB throws, the flag stays false
     * and the exception reaches the caller.
     */
    public void instantiateSingletonInstance() throws NoSuchEJBException {
        if (!singletonInitialized.get()) { //optimistic check
            synchronized (this) {
                if (!singletonInitialized.get()) { //pessimistic check
                    beanContext = createEJB();
                    singletonInitialized.set(true);
                }
            }
        }
    }

    /**
     * Create bean instance. Execute postconstruct callback event.
     * 
     * @return a bean context
     * @throws NoSuchEJBException
     */
    private SessionContextImpl createEJB() throws NoSuchEJBException {
        if (logger.isLoggable(JeusMessage_EJB12._9407_LEVEL)) {
            logger.log(JeusMessage_EJB12._9407_LEVEL, JeusMessage_EJB12._9407, moduleId, beanName);
        }
        beanContext = new SessionContextImpl(this, beanInfo.getSessionType(), beanInfo.isStatefulClustered());
        try {
            newBeanInstance(beanContext);
            EWSProvider provider = EWSProvider.getProvider();
            if (provider != null)
                provider.doInjection(beanContext, beanInfo);

            // The bean's context is pushed so PostConstruct runs in it; the finally block pops it
            // even when the callback throws.
            pushExecutionContext(beanContext);
            try {
                invokeCallback(CallbackType.POST_CONSTRUCT, beanContext);
                // The counters rise only when PostConstruct completes without an exception.
                createCount.increase();

                methodReadyCount.increase();
            } finally {
                popExecutionContext();
            }

            beanContext.setStatus(BeanState.READY);
        } catch (Exception e) {
            // Any failure here marks the singleton as failed for good and clears the half-built
            // context.
            singletonInitializationFailed = true;
            beanContext = null;
            if (logger.isLoggable(JeusMessage_EJB12._9406_LEVEL)) {
                logger.log(JeusMessage_EJB12._9406_LEVEL, JeusMessage_EJB12._9406, moduleId, beanName, e);
            }
            throw new NoSuchEJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4241, moduleId, beanName), e);
        }
        if (logger.isLoggable(JeusMessage_EJB12._9408_LEVEL)) {
            logger.log(JeusMessage_EJB12._9408_LEVEL, JeusMessage_EJB12._9408, moduleId, beanName);
        }
        return beanContext;
    }

    @Override
    protected Object invokeCallback(CallbackType type, EJBContextImpl context) throws CallbackException {
        // Each case picks the bean-class callback method, a label for the logs and the chain key.
        // It then scans the class-level interceptor bindings and stops at the first interceptor
        // that declares the same callback type. The default case covers PRE_DESTROY.
        boolean doesInterceptorCallbackExist = false;
        Method callbackMethodOnBeanClass;
        String msg;
        InvocationType invocationType;
        switch (type) {
        case POST_CONSTRUCT:
            callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPostConstructMethod();
            msg = "PostConstruct";
            invocationType = InvocationType.POSTCONSTRUCT_METHOD;

            for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding())
                if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.POST_CONSTRUCT).isEmpty()) {
                    doesInterceptorCallbackExist = true;
                    break;
                }

            break;

        case AROUND_CONSTRUCT:
            callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getAroundConstructMethod();
            msg = "AroundConstruct";
            invocationType = InvocationType.AROUNDCONSTRUCT_METHOD;

            for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding())
                if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.AROUND_CONSTRUCT).isEmpty()) {
                    doesInterceptorCallbackExist = true;
                    break;
                }

            break;

        default:
            callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPreDestroyMethod();
            msg = "PreDestroy";
            invocationType = InvocationType.PREDESTROY_METHOD;

            for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding())
                if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.PRE_DESTROY).isEmpty()) {
                    doesInterceptorCallbackExist = true;
                    break;
                }
        }

        // With neither a bean-class method nor an interceptor callback, no chain runs. For
        // example, a bean with no PostConstruct anywhere gets null here.
        if (callbackMethodOnBeanClass == null && !doesInterceptorCallbackExist) {
            return null;
        }

        if (logger.isLoggable(JeusMessage_EJB12._9409_LEVEL)) {
            logger.log(JeusMessage_EJB12._9409_LEVEL, JeusMessage_EJB12._9409, new Object[] { moduleId, beanName, msg, invocationType });
        }

        // The method may be null when only interceptors declare the callback.
        InvocationRequest request = InvocationRequest.create(invocationType, context, callbackMethodOnBeanClass);

        Invocation invocation = new Invocation(request);
        Interceptor[] interceptors = interceptorTable.get(invocationType);
        invocation.initInterceptors(interceptors);

        // The invocation is pushed for the duration of the chain and popped in finally, even on
        // failure.
        pushInvocation(invocation);
        Object result = null;
        try {
            result = invocation.invokeNext();
        } catch (Exception ex) {
            // CallbackExceptions are rethrown unchanged, and anything else is wrapped, so undeploy
            // can unwrap the original through getCause.
            if (ex instanceof CallbackException) {
                throw (CallbackException) ex;
            } else {
                throw new CallbackException("An exception occurred during the callback.", ex);
            }
        } finally {
            popInvocation();
        }

        if (logger.isLoggable(JeusMessage_EJB12._9410_LEVEL)) {
            logger.log(JeusMessage_EJB12._9410_LEVEL, JeusMessage_EJB12._9410, new Object[] { moduleId, beanName, msg, invocationType });
        }
        return result;
    }

    @Override
    protected SessionContextImpl getSessionContext(EJBSessionIfObject ifObject, Invocation invocation) throws NoSuchEJBException {
        // The failure flag is checked before initialization so a failed singleton is never
        // re-created.
        if (singletonInitializationFailed) {
            throw new NoSuchEJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9428, moduleId, beanName));
        }

        // setInitializer must have been called before the first call that reaches here while the
        // bean is uninitialized.
        if (!singletonInitialized.get())
            initializer.initializeSingleton(this);

        // This throws if beanContext is still null, for example after undeploy has cleared it.
        if (beanContext == null)
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4504, moduleId, beanName));

        // Every caller receives the same context object, which records the caller's interface
        // object on each call.
        beanContext.setEJBSessionIfObject(ifObject);
        return beanContext;
    }

    /**
     * Nothing to return: the single context stays in beanContext for all callers.
     */
    @Override
    protected void putSessionContext(SessionContextImpl context) {
    }

    public EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) throws Exception {
        EJBIfObject object = null;

        // endAccess runs in finally so the access bracket closes even when creation throws.
        startAccess();
        try {
            switch (type) {
            case BUSINESSOBJECT:
                EJBIfObject ejbObject = bizObjectPool.create("");
                object = ejbObject;
                break;
            // Business objects are the only interface objects a singleton hands out.
            default:
                //other type is not allowed for singleton.
                throw new Exception("The EJB object has not been implemented." + type.name());
            }
        } finally {
            endAccess();
        }

        return object;
    }

    @Override
    protected void undeploy() {
        if (logger.isLoggable(JeusMessage_EJB12._9416_LEVEL)) {
            logger.log(JeusMessage_EJB12._9416_LEVEL, JeusMessage_EJB12._9416, moduleId, beanName);
        }

        // PreDestroy runs only if an instance was created and not already torn down.
        if (beanContext != null) {
            try {

                pushExecutionContext(beanContext);
                try {
                    invokeCallback(CallbackType.PRE_DESTROY, beanContext);
                    removeCount.increase();
                } catch (Exception ex) {
                    // invokeCallback wraps failures in CallbackException, so the cause is the
                    // original failure; an EJBException cause is rethrown as is.
                    Throwable cause = ex.getCause();
                    if (cause instanceof EJBException)
                        throw (EJBException) cause;
                    else
                        throw new EJBException((Exception) cause);
                } finally {
                    popExecutionContext();
                    // The context is cleared whether or not PreDestroy succeeded.
                    beanContext = null;
                }

                if (logger.isLoggable(JeusMessage_EJB12._9415_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9415_LEVEL, JeusMessage_EJB12._9415, moduleId, beanName);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        try {
            EWSProvider provider = EWSProvider.getProvider();
            if (provider != null)
                provider.unregisterEJBEndpoint(beanInfo);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            super.undeploy();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (logger.isLoggable(JeusMessage_EJB12._9417_LEVEL)) {
            logger.log(JeusMessage_EJB12._9417_LEVEL, JeusMessage_EJB12._9417, moduleId, beanName);
        }
    }

    //do not support remove() to client.
    public void removeObject(EJBIfObject ejbObject) throws Exception {
    }

    //do not support remove() to client.
    public void removeObjectWithHandle(Handle handle) throws Exception {
    }

    // per every getting statistic info.
    public void beforeStatistic() {
        if (logger.isLoggable(JeusMessage_EJB7._4500_LEVEL)) {
            logger.log(JeusMessage_EJB7._4500_LEVEL, JeusMessage_EJB7._4500, moduleId, beanName);
        }

        // Outside RUNNING the counters keep their previous values.
        if (getStatus() != EJBStatus.RUNNING) {
            return;
        }

        // The bean count is 1 once the singleton exists and 0 before, for example before the first
        // call triggers creation.
        totalEJBBeanCount.set(singletonInitialized.get() ? 1 : 0);
        totalThreadCount.set(beanInfo.getThreadPoolMax());
        activeThreadCount.set(getActiveThreadNum());
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public boolean isWebserviceProvider() {
        // The bean counts as a web service provider only when a service endpoint class name is
        // configured.
        return (beanInfo.getServiceEndpointClassName() != null);
    }

    public void setBeanModel(EJB mo) {
        super.setBeanModel(mo);
        mo.setStatistic(totalEJBBeanCount);
        mo.setStatistic(totalThreadCount);
        mo.setStatistic(activeThreadCount);
    }

    public void setInitializer(SingletonInitializer initializer) {
        // This must be set before business calls arrive, because getSessionContext delegates lazy
        // creation to it.
        this.initializer = initializer;
    }

    protected ReentrantReadWriteLock getReentrantRWLock() { return reentrantRWLock; }

    protected ReentrantReadWriteLock.ReadLock getReadLock() { return readLock; }

    protected ReentrantReadWriteLock.WriteLock getWriteLock() { return writeLock; }

    public String toString() {
        return "SingletonSessionContainer:module=" + moduleId + ",bean=" + beanName;
    }
}
