/*
 * Builds and tears down one live instance of a managed bean, loading its classes by name through
 * the thread's context class loader. getBindingObject creates and injects the interceptor
 * instances, gets the bean from the AROUND_CONSTRUCT callback or its no-arg constructor, injects
 * the bean and runs POST_CONSTRUCT. It then wraps the bean in a dynamic proxy driven by
 * ManagedBeanInvocationHandler and returns a new generated-subclass instance that holds the proxy.
 * The interceptor manager comes from the shared ManagedBeanInfo, and injection hands it this
 * object. destroy runs PRE_DESTROY only if post-construct ran, then clears the handler.
 */
package jeus.container.managedbean;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptor;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorManager;
import jeus.container.managedbean.interceptor.ManagedBeanInvocationHandler;
import jeus.container.managedbean.interceptor.ManagedBeanInvocationType;
import jeus.container.namingenv.NamingEnvManager;
import jeus.ejb.generator.GeneratedInterfaceProvider;

public class ManagedBeanObject {

    private Class managedBeanClass;
    private Class subClass;
    private Class genInterface;

    // resource info
    private String managedBeanClassName;
    private String genInterfaceName;
    private String subClassName;

    private ManagedBeanInfo managedBeanInfo;
    private ManagedBeanInvocationHandler invocationHandler;

    private final Map<ManagedBeanInvocationType, ManagedBeanInterceptor[]> interceptorTable
            = new HashMap<ManagedBeanInvocationType, ManagedBeanInterceptor[]>();

    /**
     * Created per object by the interceptor manager in resolveInterceptorInjection.
     */
    private Object[] interceptorInstances;
    /**
     * Pairs the callbacks: POST_CONSTRUCT runs at most once until destroy resets it, and
     * PRE_DESTROY runs only after POST_CONSTRUCT.
     */
    private boolean isCalledPostConstruct;

    private Object managedBeanInstance;

    public ManagedBeanObject(ManagedBeanInfo managedBeanInfo, String managedBeanClassName,
                             String genInterfaceName, String subClassName){
        this.managedBeanInfo = managedBeanInfo;
        this.managedBeanClassName = managedBeanClassName;
        this.genInterfaceName = genInterfaceName;
        this.subClassName = subClassName;
    }

    /**
     * The steps run in a fixed order: interceptors are injected before the bean is constructed,
     * and the bean is injected before POST_CONSTRUCT. Any loading, construction or callback
     * failure propagates to the caller.
     */
    public Object getBindingObject() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        managedBeanClass = loader.loadClass(managedBeanClassName);
        subClass = loader.loadClass(subClassName);
        genInterface = loader.loadClass(genInterfaceName);

        // proxy interfaces: the generated interface followed by the bean's own interfaces
        Class[] managedBeanIFClass = new Class[managedBeanClass.getInterfaces().length + 1];
        // The handler is created before the bean instance exists and is given this object and the
        // bean class.
        invocationHandler = new ManagedBeanInvocationHandler(
                    managedBeanInfo, this, genInterface, managedBeanClass);

        // resolve interceptor injection
        resolveInterceptorInjection();

        ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
        // A non-null AROUND_CONSTRUCT result is used as the bean instance; null falls back to the
        // public no-arg constructor.
        managedBeanInstance = interceptorManager.invokeCallback(ManagedBeanCallbackType.AROUND_CONSTRUCT);
        if (managedBeanInstance == null) {
            managedBeanInstance = managedBeanClass.newInstance();
        }

        // resolve bean injection
        resolveBeanInjection(managedBeanInstance);

        // Only the first call on this object reaches the callback.
        postConstruct();

        // A bean implementing A and B gives the proxy the interfaces [genInterface, A, B].
        managedBeanIFClass[0] = genInterface;
        Class[] interfaces = managedBeanClass.getInterfaces();
        for (int i = 1; i <= interfaces.length; i++)
            managedBeanIFClass[i] = interfaces[i - 1];

        // The proxy is defined in the bean class's loader, not the context loader used above.
        Object proxy = Proxy.newProxyInstance(managedBeanClass.getClassLoader(),
                              managedBeanIFClass, invocationHandler);
        // The subclass must implement GeneratedInterfaceProvider or this cast throws
        // ClassCastException. The provider, not the proxy, is returned.
        GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider)subClass.newInstance();
        provider.setGeneratedIntfProxy((Proxy)proxy);
        proxy = provider;

        return proxy;
    }

    /**
     * Injects into the bean, then hands this object to the shared interceptor manager. Errors and
     * other non-Exception throwables are wrapped in an Exception.
     */
    public void resolveBeanInjection(Object managedBeanInstance) throws Exception {
        try {
            NamingEnvManager envManager = managedBeanInfo.getNamingEnvManager();
            envManager.resolveInjections(managedBeanClass, managedBeanInstance);
            //set resolved managed bean object
            ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.setManagedBeanObject(this);
        } catch (Throwable t) {
            if(t instanceof Exception){
                throw (Exception) t;
            } else{
                throw new Exception(t);
            }
        }
    }

    /**
     * Each interceptor instance gets injections for its own runtime class. A null array from the
     * manager means there is nothing to inject.
     */
    public void resolveInterceptorInjection() throws Exception {
        try{
            NamingEnvManager envManager = managedBeanInfo.getNamingEnvManager();
            ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorInstances = interceptorManager.createInterceptorInstances();

            if (interceptorInstances != null) {
                for (Object interceptor : interceptorInstances) {
                    envManager.resolveInjections(interceptor.getClass(), interceptor);
                }
            }
        } catch (Throwable t) {
            if(t instanceof Exception){
                throw (Exception) t;
            } else{
                throw new Exception(t);
            }
        }
    }

    public void postConstruct() throws Exception {
        if (!isCalledPostConstruct) {
            isCalledPostConstruct = true;

            ManagedBeanInterceptorManager interceptorManager
                    = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.invokeCallback(ManagedBeanCallbackType.POST_CONSTRUCT);
        }
    }

    /**
     * Resetting the flag keeps a second destroy from repeating PRE_DESTROY. The handler is cleared
     * on every call once it exists.
     */
    public void destroy() throws Exception {
        if (isCalledPostConstruct) {
            isCalledPostConstruct = false;

            ManagedBeanInterceptorManager interceptorManager
                    = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.invokeCallback(ManagedBeanCallbackType.PRE_DESTROY);
        }

        if (invocationHandler != null) {
            invocationHandler.clear();
        }
    }

    public Object getManagedBeanInstance() {
        return managedBeanInstance;
    }

    public Object[] getInterceptorInstances() {
        return interceptorInstances;
    }
}
