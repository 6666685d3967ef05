/*
 * Holds the deployment metadata of one managed bean: its class, the generated interface and
 * subclass, the application and module names, its interceptor bindings and its method lookup
 * tables. The class, archive, interface and subclass are set through setters, and initManagedBean
 * then reads the application and module names, creates the interceptor manager, runs the code
 * generator and fills the method tables. bindManagedBean puts a JNDI Reference under the global
 * name, with ManagedBeanFactory as its factory and this object plus three class names as
 * addresses, and unbindManagedBean removes that name. Instance objects recorded through
 * addManagedBeanObject are torn down together by destroy.
 */
package jeus.container.managedbean;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.container.managedbean.generator.ManagedBeanCodeGenerator;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptor;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorBindingInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorManager;
import jeus.container.managedbean.interceptor.ManagedBeanInvocationType;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.generator.CodeGenerationException;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.objectfactory.ObjectRefAddr;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class ManagedBeanInfo implements Serializable {
    private static final long serialVersionUID = 8170079748658681986L;

    private static JeusLogger logger = JeusLogger.getLogger("jeus.managedbean");

    /**
     * Bean name; it is the last segment of the app, module and global binding names.
     */
    private String name;

    private String managedBeanClassName;
    private Class managedBeanClass;

    /**
     * Both are set through setters, and their class names go into the JNDI reference, so they must
     * be set before bindManagedBean.
     */
    private Class subClass;
    private Class genInterface;

    /**
     * These three are filled only by initManagedBean, so binding names and the env root built
     * before that call contain nulls.
     */
    private boolean isEARApplication;
    private String appName;
    private String moduleName;

    /**
     * Passed to the code generator in initManagedBean; being transient, a serialized copy has no
     * archive.
     */
    private transient AbstractArchive archive;

    private transient NamingEnvironment namingEnvironment;

    /**
     * Stays null until the first addManagedBeanObject; destroy checks for that.
     */
    private transient List<ManagedBeanObject> managedBeanObjectList;

    // interceptor info
    private final transient Map<Class, ManagedBeanInterceptorInfo> interceptors = new HashMap<Class, ManagedBeanInterceptorInfo>();

    /**
     * Per-method interceptor bindings, keyed by the Method object given to
     * setMethodInterceptorBinding.
     */
    private transient Map<Method, ManagedBeanInterceptorBindingInfo> methodInterceptorBindingMap = new HashMap<Method, ManagedBeanInterceptorBindingInfo>();

    /**
     * Null until the first mergeClassInterceptorBinding; later merges mutate this same object.
     */
    private transient ManagedBeanInterceptorBindingInfo classInterceptorBinding;

    private transient ManagedBeanInterceptorBindingInfo defaultInterceptorBinding;

    private transient ManagedBeanInterceptorInfo beanClassInterceptorInfo;

    /**
     * Null until initManagedBean runs; initInterceptors leaves it out of the chain while it is
     * null.
     */
    private transient ManagedBeanInterceptorManager interceptorManager;

    // interceptor chains and bean method tables
    private final transient Map<ManagedBeanInvocationType, ManagedBeanInterceptor[]> interceptorTable
            = new HashMap<ManagedBeanInvocationType, ManagedBeanInterceptor[]>();

    /**
     * Maps each public method of the generated interface to the bean method with the same name and
     * parameter types.
     */
    protected transient Map<Method, Method> interface2beanMethodTable = new HashMap<Method, Method>();

    /**
     * Keyed by signature string; the bean method's signature and the interface method's signature
     * both map to the same bean method.
     */
    protected transient Map<String, Method> beanMethodTable = new HashMap<String, Method>();

    public ManagedBeanInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setManagedBeanClassName(String managedBeanClassName) {
        this.managedBeanClassName = managedBeanClassName;
    }

    public String getManagedBeanClassName() {
        return managedBeanClassName;
    }

    public void setManagedBeanClass(Class managedBeanClass) {
        this.managedBeanClass = managedBeanClass;
    }

    public Class getManagedBeanClass() {
        return managedBeanClass;
    }

    /**
     * managedBeanClass and the root archive must be set first, because the class loader and
     * archive are handed to the generator.
     */
    public void initManagedBean() throws CodeGenerationException {
        ExecutionContext context = ExecutionContext.getExecutionContext();
        isEARApplication = context.isEAR();
        appName = context.getApplicationName();
        moduleName = context.getModuleName();

        //initialize the interceptor manager
        interceptorManager = new ManagedBeanInterceptorManager(this);

        // Throws NullPointerException if managedBeanClass was never set.
        ClassLoader loader = managedBeanClass.getClassLoader();
        // generate generated interface
        ManagedBeanCodeGenerator generator = new ManagedBeanCodeGenerator(archive, loader, this);
        generator.generateManagedBean();
        // Gets the proxy class for genInterface from the bean's class loader; the returned class
        // is not kept. genInterface must be set by now, since it is read here.
        Proxy.getProxyClass(loader, new Class[]{genInterface});

        // Must come after generation because it walks genInterface's methods.
        prepareBeanMethodMap();
    }

    /**
     * Each call replaces the BUSINESS_METHOD chain. It holds just the interceptor manager, or an
     * empty array if initManagedBean has not run.
     */
    public void initInterceptors() {
        //business method interceptors
        List<ManagedBeanInterceptor> itxList = new ArrayList<ManagedBeanInterceptor>();
        if (interceptorManager != null) {
            itxList.add(interceptorManager);
        }
        interceptorTable.put(ManagedBeanInvocationType.BUSINESS_METHOD,
                itxList.toArray(new ManagedBeanInterceptor[itxList.size()]));
    }


    private void prepareBeanMethodMap() {
        try {
            Method[] interfaceMethods = genInterface.getMethods();
            for (Method m : interfaceMethods) {
                // getMethod finds public methods only, inherited ones included. A missing match
                // throws and ends the whole loop, so interface methods after it get no entry in
                // either table.
                Method managedBeanMethod = managedBeanClass.getMethod(m.getName(), m.getParameterTypes());
                String sig = MethodUtils.getSignature(managedBeanMethod);
                String sigOfInterface = MethodUtils.getSignature(m);
                beanMethodTable.put(sig, managedBeanMethod);
                beanMethodTable.put(sigOfInterface, managedBeanMethod);
                interface2beanMethodTable.put(m, managedBeanMethod);
            }
        } catch (NoSuchMethodException e) {
            // ignored: the bean class lacks a method of the generated interface
        }
    }

    /**
     * Module "web" and name "Cart" give "java:app/web/Cart".
     */
    public String getBindingNameInApp() {
        return "java:app/" + moduleName + "/" + name;
    }

    public String getBindingNameInModule() {
        return "java:module/" + name;
    }

    /**
     * In an EAR with app "shop", module "web" and name "Cart", the result is
     * "java:global/shop/web/Cart"; outside an EAR it is "java:global/web/Cart". Only this name is
     * bound and unbound.
     */
    private String getBindingNameInGlobal() {
        String globalBeanName;
        if (isEARApplication) {
            globalBeanName = "java:global/" + appName + "/" + moduleName + "/" + name;
        } else {
            globalBeanName = "java:global/" + moduleName + "/" + name;
        }
        return globalBeanName;
    }

    public void setNamingEnvironment(NamingEnvironment namingEnvironment) {
        this.namingEnvironment = namingEnvironment;
    }

    public NamingEnvironment getNamingEnvironment() {
        return namingEnvironment;
    }

    /**
     * Builds a fresh manager on every call. The env root is "_shop#web" in an EAR or "_web"
     * outside one; an unset naming environment is simply not passed on.
     */
    public NamingEnvManager getNamingEnvManager() {
        NamingEnvManager envManager = new NamingEnvManager();
        String uniqueModuleName;
        if (isEARApplication) {
            uniqueModuleName = "_" + appName + "#" + moduleName;
        } else {
            uniqueModuleName = "_" + moduleName;
        }
        envManager.setEnvRoot(uniqueModuleName);
        if (namingEnvironment != null) {
            envManager.setNamingEnvironment(namingEnvironment);
        }
        return envManager;
    }

    public ManagedBeanInterceptorManager getManagedBeanInterceptorManager() {
        return interceptorManager;
    }

    /**
     * Both branches add the same four addresses at positions 0 to 3. They differ only in the
     * wrapper type for this object and in the context properties used for the bind.
     */
    public void bindManagedBean(boolean remote) throws NamingException {
        if (logger.isLoggable(JeusMessage_Deploy._352_LEVEL)) {
            logger.log(JeusMessage_Deploy._352_LEVEL, JeusMessage_Deploy._352, getBindingNameInModule(), getBindingNameInGlobal());
        }
        try {
            Reference ref = new Reference(managedBeanClassName, ManagedBeanFactory.class.getName(), null);
            if (remote) {
                // Remote lookups get this object as a SerializableRefAddr; its transient fields,
                // including the interceptor data and method tables, are not part of its serialized
                // form.
                ref.add(0, new SerializableRefAddr("managed-bean-info", this));
                ref.add(1, new StringRefAddr("managed-bean-class", managedBeanClassName));
                ref.add(2, new StringRefAddr("managed-bean-genInterface", genInterface.getName()));
                ref.add(3, new StringRefAddr("managed-bean-subClass", subClass.getName()));

                Hashtable env = new Hashtable();
                env.put("jeus.jndi.jns.forcedbindings", "true");
                env.put("jeus.jndi.jns.clusterbindings", "false");
                InitialContext ctx = new InitialContext(env);
                ctx.bind(getBindingNameInGlobal(), ref);
            } else {
                // Local lookups get this object through an ObjectRefAddr instead.
                ref.add(0, new ObjectRefAddr("managed-bean-info", this));
                ref.add(1, new StringRefAddr("managed-bean-class", managedBeanClassName));
                ref.add(2, new StringRefAddr("managed-bean-genInterface", genInterface.getName()));
                ref.add(3, new StringRefAddr("managed-bean-subClass", subClass.getName()));

                Hashtable env = new Hashtable();
                env.put("jeus.jndi.jns.forcedbindings", "true");
                env.put("jeus.jndi.jns.localbindings", "true");
                env.put("jeus.jndi.jns.localcontextbindings", "false");
                InitialContext ctx = new InitialContext(env);
                ctx.bind(getBindingNameInGlobal(), ref);
            }
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            NamingException ex = new NamingException();
            ex.initCause(e);
            throw ex;
        }
    }

    public void unbindManagedBean() throws NamingException {
        if (logger.isLoggable(JeusMessage_Deploy._353_LEVEL)) {
            logger.log(JeusMessage_Deploy._353_LEVEL, JeusMessage_Deploy._353, getBindingNameInModule());
        }
        try {
            // Uses a default InitialContext, without the properties that bindManagedBean passed.
            InitialContext ctx = new InitialContext();
            ctx.unbind(getBindingNameInGlobal());
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            NamingException ex = new NamingException();
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Objects are destroyed in the order they were added. If one throws, the loop stops, the
     * exception propagates and the list is not cleared.
     */
    public void destroy() throws Exception {
        if (managedBeanObjectList != null) {
            for (ManagedBeanObject managedBeanObj : managedBeanObjectList) {
                managedBeanObj.destroy();
            }
            managedBeanObjectList.clear();
        }
    }

    public void putInterceptorInfo(Class interceptorClass, ManagedBeanInterceptorInfo info) {
        interceptors.put(interceptorClass, info);
    }

    public ManagedBeanInterceptorInfo getInterceptorInfo(Class interceptorClass) {
        return interceptors.get(interceptorClass);
    }

    /**
     * Interceptors from later bindings are appended, and each exclude flag is ORed. Existing false
     * plus incoming true gives true, while existing true stays true whatever comes in.
     */
    public void mergeClassInterceptorBinding(ManagedBeanInterceptorBindingInfo bindingInfo){
    	if(classInterceptorBinding == null){
    		classInterceptorBinding = bindingInfo;
    	} else{
    		for(ManagedBeanInterceptorInfo interceptorInfo :  bindingInfo.getInterceptorList()){
    			classInterceptorBinding.addInterceptor(interceptorInfo);
    		}
            if(!classInterceptorBinding.isExcludeClassInterceptors()){
                classInterceptorBinding.setExcludeClassInterceptors(bindingInfo.isExcludeClassInterceptors());
            }
            if(!classInterceptorBinding.isExcludeDefaultInterceptors()){
                classInterceptorBinding.setExcludeDefaultInterceptors(bindingInfo.isExcludeDefaultInterceptors());
            }
    	}
    }

    public void setDefaultInterceptorBinding(ManagedBeanInterceptorBindingInfo defaultInterceptorBinding) {
        this.defaultInterceptorBinding = defaultInterceptorBinding;
    }

    public ManagedBeanInterceptorBindingInfo  getDefaultInterceptorBinding() {
        return defaultInterceptorBinding;
    }

    public ManagedBeanInterceptorBindingInfo getClassInterceptorBinding() {
        return classInterceptorBinding;
    }

    /**
     * Created lazily from managedBeanClass on first request and reused after that.
     */
    public ManagedBeanInterceptorInfo getBeanClassInterceptorInfo() {
        if (beanClassInterceptorInfo == null) {
            beanClassInterceptorInfo = new ManagedBeanInterceptorInfo(managedBeanClass);
        }
        return beanClassInterceptorInfo;
    }

    public void setMethodInterceptorBinding(Method method, ManagedBeanInterceptorBindingInfo bindingInfo) {
        methodInterceptorBindingMap.put(method, bindingInfo);
    }

    /**
     * Returns the live map, so callers' changes alter this object's bindings.
     */
    public Map<Method, ManagedBeanInterceptorBindingInfo> getMethodInterceptorBindingMap() {
        return methodInterceptorBindingMap;
    }

    public ManagedBeanInterceptorBindingInfo getMethodInterceptorBinding(Method method) {
        return methodInterceptorBindingMap.get(method);
    }

    /**
     * Returns the live table that initInterceptors fills.
     */
    public Map<ManagedBeanInvocationType, ManagedBeanInterceptor[]> getInterceptorTable() {
        return interceptorTable;
    }

    /**
     * Keys come from genInterface.getMethods(), and Method equality includes the declaring class.
     * A method obtained from another class therefore finds nothing and yields null.
     */
    public Method getBeanMethodWithInterfaceMethod(Method businessInterfaceMethod) {
        return interface2beanMethodTable.get(businessInterfaceMethod);
    }

    public void setGenInterface(Class genInterface) {
        this.genInterface = genInterface;
    }

    public void setSubClass(Class subClass) {
        this.subClass = subClass;
    }

    public void setRootArchive(AbstractArchive rootArchive) {
        this.archive = rootArchive;
    }

    /**
     * Creates the list on first use; the list holds every object passed in, so destroy can reach
     * them.
     */
    public void addManagedBeanObject(ManagedBeanObject managedBeanObject) {
        if (managedBeanObjectList == null) {
            managedBeanObjectList = new ArrayList<ManagedBeanObject>();
        }
        managedBeanObjectList.add(managedBeanObject);
    }
}
