package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBException;

import jeus.container.namingenv.NamingEnvironment;
import jeus.container.security.EjbSecurityAnnotationInfo;
import jeus.deploy.InvalidDescriptorException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBUtils;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.ReplicationMode;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.util.MethodConvertor;
import jeus.ejb.util.MethodTable;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.util.ReflectionUtils;
import jeus.util.StringUtil;
import jeus.util.properties.JeusEJBProperties;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.FindMethodPair;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.InvokeHttpType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ObjectManagementType;
import jeus.xml.binding.jeusDD.RunAsIdentityType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public abstract class BeanInfo {
    /** EJB type; session, BMP entity, CMP entity or message-driven. */
    protected EnterpriseBeanType ejbType;

    /**
     * EJB name which is globally unique Unique within the EJB file Unique among
     * other CLASS names
     */
    protected String beanName;

    /** The bean class name of this EJB. */
    private Class beanClass;

    protected ModuleInfo moduleInfo;

    /**
     * The Jeus bean type descriptor of this EJB If this EJB is deployed in JeusEJB,
     * this descriptor can be null.
     */
    protected JeusBeanType jeusBean;

    protected ObjectManagementType objectManagementType;

    /** home interface class name for this EJB */
    protected String home;

    /** localHome interface class name for this EJB */
    protected String localHome;

    /** remote interface class name for this EJB */
    protected String remote;

    /** local interface class name for this EJB */
    protected String local;

    protected String mappedJndiName;

    protected String remoteEjbHomeJndiName;
    protected String localEjbHomeJndiName;

    /** Class name of the home implement class for this EJB. */
    protected String homeImpl;

    /** Class name of the localHome implement class for this EJB. */
    protected String localHomeImpl;

    /** Class name of the object implement class for this EJB. */
    protected String objectImpl;

    /** Class name of the localObject implement class for this EJB. */
    protected String localObjectImpl;

    /** Class name of the home implement class for IIOP protocol of this EJB. */
    protected String iiopEjbHomeImplClassName;

    /**
     * Class name of the object implement class for IIOP protocol of this EJB.
     */
    protected String iiopEjbObjectImplClassName;

    /** For container-managed transaction, set the "beanManagedTx" to false. */
    protected boolean beanManagedTx;

    /** Transaction attributes for EJB */
    protected TxAttrTable txAttrTable;

    private TransactionAttributeType unspecifiedTransactionType;

    /** All of the service refernce informations for this EJB. */
    protected List<ServiceRefType> serviceRefs;

    /** Naming Environment Information for this bean */
    protected NamingEnvironment beanNamingEnv;

    protected List serviceRefPairs;

    protected List<SecurityRoleRefType> securityRoleRefs;

    /** RunAs stuff for the role set in run-as tag, if any */
    protected String runAsRole;

    /**
     * InterceptorBindingInfo that refers to class level InterceptorBinding
     */
    protected InterceptorBindingInfo classInterceptorBinding;

    /**
     * InterceptorInfo for bean class self
     */
    protected InterceptorInfo beanClassInterceptorInfo;

    /**
     * Maps a Method to an InterceptorBindingInfo which refers to method-level
     * InterceptorBinding
     */
    protected Map<Method, InterceptorBindingInfo> methodInterceptorBindingMap
            = new HashMap<>();

    /**
     * It has all bindings(may later) from javax.interceptor.Interceptors
     * annotation or javax.enterprise.inject.Intercepted("TODO: from interceptor
     * bindings")
     */
    protected InterceptorBindingInfo CDIIntercetorBindings;

    private EjbSecurityAnnotationInfo securityAnnotationInfo;

    protected MethodTable remoteIdempotentMethods;
    protected MethodTable homeIdempotentMethods;
    protected MethodTable replicationModeOfMethods;
    protected ReplicationMode replicationModeOfBean = ReplicationMode.SYNC;

    protected boolean isClustered = false;
    protected boolean useDlr = false;
    private final Map<String, Method> timeoutCallbackMethodTable = new HashMap<>();

    protected Method timeoutMethod;

    private Set<Method> scheduledMethods;

    private Set<TimerInformation> calendarTimerInformations;

    private boolean timeoutMethodDefinedByDescriptor;

    private boolean timeoutCallbackMethodProcessed;

    private boolean isSatisfySpec = true;

    protected BeanInfo(String beanName, Class beanClass, EnterpriseBeanType ejbType, ModuleInfo moduleInfo) {
        this.beanName = beanName;
        this.ejbType = ejbType;
        this.beanClass = beanClass;
        this.moduleInfo = moduleInfo;
        // Starts from the deployer's naming environment. getBeanNamingEnvironment creates a
        // per-bean one only if this turns out null.
        setBeanNamingEnvironment(moduleInfo.getEjbModuleDeployer()
                .getNamingEnvironment());
    }

    public void setSatisfySpec(boolean satisfySpec) {
        this.isSatisfySpec = satisfySpec;
    }

    public boolean getSatisfySpec() {
        return isSatisfySpec;
    }

    public void setReplicationModeOfBean(ReplicationMode replicationMode) {
        this.replicationModeOfBean = replicationMode;
    }

    public ReplicationMode getReplicationModeOfBean() {
        return replicationModeOfBean;
    }

    /**
     * @return beanId (ex)myComponent.jar#Item
     *
     * bean Id form depends on if this bean is part of an application or not.
     * If it belongs to some application, beanId is
     * ejbJarfileName+"#"+beanName as standard, if not it is just beanName
     */
    public String getBeanId() {
        // A null module name means the bean is not inside an application. Otherwise ".jar" is
        // always appended, so module "myComponent" with bean "Item" gives "myComponent.jar#Item".
        String ejbJarName = getModuleNameInApp();
        if (ejbJarName != null) {
            return ejbJarName + ".jar" + "#" + beanName;
        }
        return beanName;
    }

    public String getModuleNameInApp() {
        return moduleInfo.getModuleName();
    }

    /**
     * This method will return beanName.
     *
     * @return beanName
     */
    public String getBeanName() {
        return beanName;
    }

    public EnterpriseBeanType getEJBType() {
        return ejbType;
    }

    void setBeanClass(Class cls) {
        this.beanClass = cls;
    }

    public Class getBeanClass() {
        return beanClass;
    }

    public String getBeanClassFullName() {
        return beanClass.getName();
    }

    public String getBeanClassSimpleName() {
        return beanClass.getSimpleName();
    }

    public String getEJBHomeClassName() {
        return home;
    }

    public void setEJBHomeClassName(String className) {
        this.home = className;
    }

    public String getEJBObjectClassName() {
        return remote;
    }

    public void setEJBObjectClassName(String className) {
        this.remote = className;
    }

    public String getEJBLocalHomeClassName() {
        return localHome;
    }

    public void setEJBLocalHomeClassName(String defaultlocalhomeclassname) {
        this.localHome = defaultlocalhomeclassname;
    }

    public String getEJBLocalObjectClassName() {
        return local;
    }

    public void setEJBLocalObjectClassName(String defaultlocalobjectclassname) {
        this.local = defaultlocalobjectclassname;
    }

    public void setEJBHomeImplClassName(String homeImpl) {
        this.homeImpl = homeImpl;
    }

    public void setEJBObjectImplClassName(String objectImpl) {
        this.objectImpl = objectImpl;
    }

    public void setEJBLocalHomeImplClassName(String localHomeImpl) {
        this.localHomeImpl = localHomeImpl;
    }

    public void setEJBLocalObjectImplClassName(String localObjectImpl) {
        this.localObjectImpl = localObjectImpl;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /**
     * If this bean has an timeout method of ejb3, returns it. Returns null if
     * not exists.
     */
    public Method getTimeoutMethod() {
        return timeoutMethod;
    }

    /**
     * The method is also registered in the timeout-callback table under its unique name. A later
     * call replaces timeoutMethod, but the earlier method stays in the table.
     */
    public void setTimeoutMethod(Method timeoutMethod) {
        // TODO : if we should permit multiple timeoutMethod here?
        this.timeoutMethod = timeoutMethod;
        getTimeoutCallbackMethodTable().put(EJBUtils.makeUniqueMethodName(timeoutMethod),
                timeoutMethod);
    }

    public boolean isContainerManagedTx() {
        return !beanManagedTx;
    }

    public boolean isBeanManagedTx() {
        return beanManagedTx;
    }

    public void setBeanManagedTx(boolean isBeanManagedTx) {
        this.beanManagedTx = isBeanManagedTx;
    }

    public TxAttrTable getTxAttrTable() {
        if (txAttrTable == null) {
            // Built lazily on first use, so the default transaction type is resolved only once and
            // after the module settings are available; a table set earlier is kept as is.
            txAttrTable = new TxAttrTable(getUnspecifiedTransactionType());
        }
        return txAttrTable;
    }

    public List<ServiceRefType> getServiceRefs() {
        return serviceRefs;
    }

    public void setServiceRefs(List<ServiceRefType> serviceRefs) {
        this.serviceRefs = serviceRefs;
    }

    /**
     * Get the RoleLinkList.
     *
     * @return the RoleLinkList
     */
    public List<SecurityRoleRefType> getRoleLinkList() {
        return securityRoleRefs;
    }

    /**
     * Set the RoleLinkList to bean description.
     */
    public void setRoleLinkList(List<SecurityRoleRefType> roleLinkList) {
        this.securityRoleRefs = roleLinkList;
    }

    /**
     * Get a NamingEnvironment object for this EJB.
     *
     * @return the NamingEnvironment object for this EJB .
     */
    public NamingEnvironment getBeanNamingEnvironment() {
        // Created on first use, named after the bean, when none was supplied.
        if (beanNamingEnv == null) {
            beanNamingEnv = new NamingEnvironment(beanName);
        }
        return beanNamingEnv;
    }

    /**
     * This method will set the NamingEnv member variable.
     *
     * @param beanClassNamingEnv This method will set the NamingEnv member variable.
     */
    public void setBeanNamingEnvironment(NamingEnvironment beanClassNamingEnv) {
        beanNamingEnv = beanClassNamingEnv;
    }

    public JeusBeanType getJeusBeanType() {
        return jeusBean;
    }

    /**
     * Keeps objectManagementType in step with the descriptor. Passing null clears both, after
     * which getters that read either field directly throw NullPointerException, with
     * getDisconnectTimeout as the one exception.
     */
    public void setJeusBean(JeusBeanType jeusBean) {
        this.jeusBean = jeusBean;
        if (jeusBean != null) {
            objectManagementType = jeusBean.getObjectManagement();
        } else {
            objectManagementType = null;
        }
    }

    /**
     * Returns an empty list rather than null when no class-level binding exists.
     */
    public List<InterceptorInfo> getInterceptorInfosInClassInterceptorBinding() {
        return classInterceptorBinding == null
                ? Collections.<InterceptorInfo>emptyList() : classInterceptorBinding.getInterceptorList();
    }

    public InterceptorBindingInfo getClassInterceptorBinding() {
        return classInterceptorBinding;
    }

    public void setClassInterceptorBinding(InterceptorBindingInfo bindingInfo) {
        this.classInterceptorBinding = bindingInfo;
    }

    /**
     * Interceptors from bindingInfo are appended to the existing class binding. Each exclude flag
     * is sticky: once true it stays true, and a later binding can only turn it on, never off. A
     * null existing binding is simply replaced by bindingInfo, and bindingInfo itself must not be
     * null.
     */
    public void mergeClassInterceptorBinding(InterceptorBindingInfo bindingInfo) {
        if (classInterceptorBinding == null) {
            classInterceptorBinding = bindingInfo;
        } else {
            for (InterceptorInfo interceptorInfo : bindingInfo
                    .getInterceptorList()) {
                classInterceptorBinding.addInterceptor(interceptorInfo);
            }

            if (classInterceptorBinding.isExcludeClassInterceptors() == false) {
                classInterceptorBinding
                        .setExcludeClassInterceptors(bindingInfo.isExcludeClassInterceptors());
            }

            if (classInterceptorBinding.isExcludeDefaultInterceptors() == false) {
                classInterceptorBinding
                        .setExcludeDefaultInterceptors(bindingInfo
                                .isExcludeDefaultInterceptors());
            }
        }
    }

    public InterceptorInfo getBeanClassInterceptorInfo() {
        // The bean class must already be set, since the interceptor info is derived from it and
        // then cached.
        if (beanClassInterceptorInfo == null) {
            assert beanClass != null;
            beanClassInterceptorInfo = new InterceptorInfo(beanClass);
        }
        return beanClassInterceptorInfo;
    }

    public void setMethodInterceptorBinding(Method m,
                                            InterceptorBindingInfo bindingInfo) {
        methodInterceptorBindingMap.put(m, bindingInfo);
    }

    public InterceptorBindingInfo getMethodInterceptorBinding(Method m) {
        return methodInterceptorBindingMap.get(m);
    }

    public Map<Method, InterceptorBindingInfo> getMethodInterceptorBindingMap() {
        return methodInterceptorBindingMap;
    }

    public InterceptorBindingInfo getCDIIntercetorBindings() {
        return CDIIntercetorBindings;
    }

    public void setCDIIntercetorBindings(InterceptorBindingInfo CDIIntercetorBindings) {
        this.CDIIntercetorBindings = CDIIntercetorBindings;
    }

    public boolean isEntityBean() {
        return ejbType == EnterpriseBeanType.ENTITY;
    }

    public abstract boolean isConManagedEntityBean();

    public abstract boolean isAutoKeyGenerator();

    public boolean isInvocationWithHttp() {
        // This and the other descriptor getters dereference jeusBean directly, so they require
        // setJeusBean to have been called with a non-null value.
        return jeusBean.getInvokeHttp() != null;
    }

    /**
     * Replaces any existing HTTP invocation setting in the bean descriptor.
     */
    public void setInvocationWithHttp(String httpURL, int httpPort) throws JAXBException {
        ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
        InvokeHttpType invokeHttpType = objectFactory.createInvokeHttpType();

        invokeHttpType.setUrl(httpURL);
        invokeHttpType.setHttpPort(httpPort);

        jeusBean.setInvokeHttp(invokeHttpType);
    }

    public boolean isExportIIOP() {
        return jeusBean.getExportIiop() != null;
    }

    public ExportIiopType getExportIiopType() {
        return jeusBean.getExportIiop();
    }

    public ClusteringType getClusterDesc() {
        return jeusBean.getClustering();
    }

    /**
     * Checks if the method signiture of the specified method matches with the methodPair.
     */
    public static boolean matchMethod(FindMethodPair methodPair, Method m) {
        String methodName = methodPair.getMethodName();
        ArrayList paramList = methodPair.getMethodParams();

        // compare simple method name.
        if (!methodName.equals(m.getName()))
            return false;

        // compare parameters.

        Class[] paramClasses = m.getParameterTypes();
        if (paramClasses.length != paramList.size()) {
            return false;
        } else {
            for (int i = 0; i < paramList.size(); i++) {
                String paramValueType = (String) paramList.get(i);
                // the method parameters must have the same class types (the
                // names of the
                // classes must be used) with the same
                // array-multidimensionality.

                if (!paramValueType.equals(MethodConvertor
                        .translateToParamType(paramClasses[i]))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean matchMethod(MethodParamType methodParamType, Method m) {
        String methodName = methodParamType.getMethodName();
        // compare simple method name.
        if (!methodName.equals(m.getName()))
            return false;

        // compare parameters.

        Class[] paramClasses = m.getParameterTypes();
        // A missing method-params element is treated as zero parameters, so it matches only no-arg
        // methods.
        MethodParamsType methodParamsType = methodParamType.getMethodParams();
        List<String> paramList;
        if(methodParamsType != null)
            paramList = methodParamsType.getMethodParam();
        else
            paramList = Collections.emptyList();
        if (paramClasses.length != paramList.size()) {
            return false;
        } else {
            for (int i = 0; i < paramList.size(); i++) {
                String paramValueType = paramList.get(i);
                // the method parameters must have the same class types (the
                // names of the
                // classes must be used) with the same
                // array-multidimensionality.

                if (!paramValueType.equals(MethodConvertor
                        .translateToParamType(paramClasses[i]))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Each element must be a MethodParamType, or the cast throws. An empty list always yields
     * false.
     */
    public static boolean matchMethodInList(List ejbHomeIdempotentMethods,
                                            Method method) {
        for (int i = 0; i < ejbHomeIdempotentMethods.size(); i++) {
            MethodParamType methodParamType = (MethodParamType) ejbHomeIdempotentMethods
                    .get(i);
            if (matchMethod(methodParamType, method))
                return true;
        }
        return false;
    }

    public SecurityInteropType getEJBCSIDescriptor() {
        return jeusBean.getSecurityInterop();
    }

    public String getEJBObjectImplClassName() {
        return objectImpl;
    }

    public String getEJBHomeImplClassName() {
        return homeImpl;
    }

    /**
     * An explicit port greater than zero wins. HTTP invocation then forces 0. Otherwise the
     * default port depends on whether Jeus-RMI is in use.
     */
    public int getExportPort() {
        if (jeusBean.getExportPort() > 0) {
            return jeusBean.getExportPort();
        }
        if (isInvocationWithHttp()) {
            return 0;
        }
        if (useJeusRmi()) {
            return JeusEJBProperties.EJB_DEFAULT_EXPORT_PORT_FOR_JEUSRMI;
        }
        return JeusEJBProperties.EJB_DEFAULT_EXPORT_PORT;
    }

    public String getMappedJndiName() {
        return mappedJndiName;
    }

    public void setMappedJndiName(String mappedJndiName) {
        // Callers must pass a non-empty name; this is checked only when assertions are enabled.
        assert !(StringUtil.isNullOrEmpty(mappedJndiName));
        this.mappedJndiName = mappedJndiName;
    }

    public String getRemoteEjbHomeJndiName() {
        return remoteEjbHomeJndiName;
    }

    public void setRemoteEjbHomeJndiName(String remoteEjbHomeJndiName) {
        this.remoteEjbHomeJndiName = remoteEjbHomeJndiName;
    }

    public String getLocalEjbHomeJndiName() {
        return localEjbHomeJndiName;
    }

    public void setLocalEjbHomeJndiName(String localEjbHomeJndiName) {
        this.localEjbHomeJndiName = localEjbHomeJndiName;
    }

    /**
     * @param interfaze is the interface to get jndiName, this mustn't be null
     *                  if isRemote is null
     * @param isRemote  is the flag whether using remote or not, this mustn't be
     *                  null if interfaze is null
     * @return the corresponding jndi name, null if needed interfaze or isRemote
     * is not exist
     */
    public String getJndiName(String interfaze, Boolean isRemote) {
        // At least one selector must be given. When interfaze is non-null it is matched by class
        // name and isRemote is ignored. When interfaze is null, isRemote is unboxed and must not
        // be null.
        assert (interfaze != null || isRemote != null);

        // The remote home is checked before the local home. If both home class names were equal,
        // the remote JNDI name would win.
        if (hasRemoteEjbHome()) {
            if (interfaze != null && interfaze.equals(getEJBHomeClassName())) {
                return getRemoteEjbHomeJndiName();
            } else if (interfaze == null && isRemote) {
                return getRemoteEjbHomeJndiName();
            }
        }
        if (hasLocalEjbHome()) {
            if (interfaze != null && interfaze.equals(getEJBLocalHomeClassName())) {
                return getLocalEjbHomeJndiName();
            } else if (interfaze == null && !isRemote) {
                return getLocalEjbHomeJndiName();
            }
        }
        // Returns null when the bean has no home of the requested kind, or when interfaze names
        // neither home class.
        return null;
    }

    public String getExportName() {
        return jeusBean.getExportName();
    }

    public boolean hasRemoteEjbHome() {
        return home != null;
    }

    public boolean hasLocalEjbHome() {
        return localHome != null;
    }

    /**
     * @return true if this bean has local and/or remote ejb home
     */
    public boolean hasEjbHome() {
        return home != null || localHome != null;
    }

    /**
     * @return true if this bean has remote view.
     */
    public boolean hasRemoteView() {
        return hasRemoteEjbHome();
    }

    /**
     * @return true if this bean has local view.
     */
    public boolean hasLocalView() {
        return hasLocalEjbHome();
    }

    public boolean isLocalInvocationOptimized() {
        return true;
    }

    /**
     * The engine-wide setting can only veto dynamic proxies: an explicit false there overrides the
     * module. If the engine setting is unset or true, the module decides.
     */
    public boolean useDynamicProxyForEJB2() {
        // If doesn't have ejbEngine description, it uses default.
        EjbEngineType ejbEngineType = EJBEngine.getDefaultEngine()
                .getEjbEngineDescriptor();
        if(ejbEngineType != null &&
                ejbEngineType.isSetUseDynamicProxyForEjb2() && !ejbEngineType.getUseDynamicProxyForEjb2())
            return false;
        return moduleInfo.isUseDynamicProxyForEJB2();
    }

    public boolean isCallByReference() {
        return jeusBean.getPreferredCallByReference();
    }

    public String getLocalExportName() {
        return jeusBean.getLocalExportName();
    }

    public String getEJBLocalObjectImplClassName() {
        return localObjectImpl;
    }

    public String getEJBLocalHomeImplClassName() {
        return localHomeImpl;
    }

    public Long getPassivationTimeout() {
        return objectManagementType.getPassivationTimeout();
    }

    /**
     * This is the only object-management getter that tolerates a missing descriptor; it returns
     * null instead of throwing.
     */
    public Long getDisconnectTimeout() {
        if (objectManagementType == null) {
            return null;
        }
        return objectManagementType.getDisconnectTimeout();
    }

    public String getModuleId() {
        return moduleInfo.getModuleId();
    }

    public String getHttpURL() {
        return jeusBean.getInvokeHttp().getUrl();
    }

    public int getHttpPort() {
        return jeusBean.getInvokeHttp().getHttpPort();
    }

    public int getThreadPoolMax() {
        return jeusBean.getThreadMax();
    }

    public void setRunAsRole(String runAsRole) {
        this.runAsRole = runAsRole;
    }

    public EjbSecurityAnnotationInfo getSecurityAnnotationInfo() {
        return securityAnnotationInfo;
    }

    /**
     * The run-as role is overwritten from the annotation info, replacing any value set through
     * setRunAsRole. annotationInfo must not be null.
     */
    public void setSecurityAnnotationInfo(EjbSecurityAnnotationInfo annotationInfo) {
        this.securityAnnotationInfo = annotationInfo;
        runAsRole = securityAnnotationInfo.getRunAsRole();
    }

    /**
     * A principal named in the descriptor's run-as identity wins over the run-as role. The role is
     * resolved within this bean's security domain and policy, the policy id being the module id.
     */
    public String getRunAsPrincipal() {
        RunAsIdentityType type = jeusBean.getRunAsIdentity();
        if (type != null) {
            return type.getPrincipalName();
        }
        if (runAsRole == null) {
            return null;
        }
        return J2EESecurityUtil.getIdentityFromRunAsRole(runAsRole, getSecurityDomain(),
                getSecurityPolicyID());
    }

    public int getCapacity() {
        return objectManagementType.getCapacity();
    }

    public int getEJBBeanPoolSize() {
        return objectManagementType.getBeanPool().getPoolMin();
    }

    public int getEJBBeanPoolMax() {
        return objectManagementType.getBeanPool().getPoolMax();
    }

    public int getConnectPoolSize() {
        return objectManagementType.getConnectPool().getPoolMin();
    }

    public int getConnectPoolMax() {
        return objectManagementType.getConnectPool().getPoolMax();
    }

    public long getConnectPoolResizingPeriod() {
        return objectManagementType.getConnectPool().getResizingPeriod();
    }

    public boolean isUseAccessControl() {
        return jeusBean.getUseAccessControl();
    }

    public String getSecurityPolicyID() {
        return moduleInfo.getModuleId();
    }

    public String getSecurityDomain() {
        return moduleInfo.getSecurityDomain();
    }

    public TransactionAttributeType getUnspecifiedTransactionType() {
        // Resolved once and cached. The order is the module-level setting, then the
        // DEFAULT_EJB_TX_ATTRIBUTE property, then a version-based default. A property value that
        // matches none of the known names leaves the field null, so the version default applies.
        if (unspecifiedTransactionType == null) {
            unspecifiedTransactionType = moduleInfo
                    .getUnspecifiedTransactionType();
            if (unspecifiedTransactionType == null) {
                String property = JeusEJBProperties.DEFAULT_EJB_TX_ATTRIBUTE;
                if (property != null) {
                    unspecifiedTransactionType = getTransactionAttribute(property);
                }
            }

            if (unspecifiedTransactionType == null) {
                // For a module version of 3.0 or above every bean type defaults to REQUIRED. Below
                // that, message-driven beans get NOT_SUPPORTED and all other types get SUPPORTS.
                if (moduleInfo.ejbVersion >= 3.0) {
                    unspecifiedTransactionType = TransactionAttributeType.REQUIRED;
                } else {
                    if (ejbType == EnterpriseBeanType.MESSAGE_DRIVEN) {
                        unspecifiedTransactionType = TransactionAttributeType.NOT_SUPPORTED;
                    } else {
                        unspecifiedTransactionType = TransactionAttributeType.SUPPORTS;
                    }
                }
            }
        }
        return unspecifiedTransactionType;
    }

    /**
     * Maps the descriptor spelling of a transaction attribute, such as "RequiresNew", to its enum
     * constant. Matching is exact and case-sensitive, and any other string, including null, yields
     * null.
     */
    protected TransactionAttributeType getTransactionAttribute(String transAttr) {
        if (transAttr != null) {
            if (transAttr.equals("NotSupported")) {
                return TransactionAttributeType.NOT_SUPPORTED;
            } else if (transAttr.equals("Supports")) {
                return TransactionAttributeType.SUPPORTS;
            } else if (transAttr.equals("Required")) {
                return TransactionAttributeType.REQUIRED;
            } else if (transAttr.equals("RequiresNew")) {
                return TransactionAttributeType.REQUIRES_NEW;
            } else if (transAttr.equals("Mandatory")) {
                return TransactionAttributeType.MANDATORY;
            } else if (transAttr.equals("Never")) {
                return TransactionAttributeType.NEVER;
            }
        }
        return null;
    }

    public WebservicesPair getWebservicesPair() {
        return moduleInfo.getWebservicesPair();
    }

    public long getEJBBeanResizingPeriod() {
        return objectManagementType.getBeanPool().getResizingPeriod();
    }

    public String getIIOPEJBHomeImplClassName() {
        return iiopEjbHomeImplClassName;
    }

    public String getIIOPEJBObjectImplClassName() {
        return iiopEjbObjectImplClassName;
    }

    public void setIIOPEJBHomeImplClassName(String s) {
        iiopEjbHomeImplClassName = s;
    }

    public void setIIOPEJBObjectImplClassName(String s) {
        iiopEjbObjectImplClassName = s;
    }

    public List getServiceRefPairs() {
        return serviceRefPairs;
    }

    public void setServiceRefPairs(List serviceRefPairs) {
        this.serviceRefPairs = serviceRefPairs;
    }

    /**
     * Looks up the jeus service-client entry whose ref name equals the standard ref name, and the
     * first match wins. The result is null if the descriptor has no service-ref section or no
     * entry matches.
     */
    public jeus.xml.binding.jeusDD.ServiceClientType getWebservicesClientDD(
            ServiceRefType serviceRef)
            throws EJBDescriptorValidationException {
        String refName = serviceRef.getServiceRefName().getValue();
        JeusWebservicesClientDdType wsclientDD = jeusBean.getServiceRef();

        if (wsclientDD != null) {
            List list = wsclientDD.getServiceClient();
            for (int i = 0; i < list.size(); i++) {
                ServiceClientType serviceClient = (ServiceClientType) list
                        .get(i);
                if (refName.equals(serviceClient.getServiceRefName())) {
                    return serviceClient;
                }
            }
        }
        return null;
    }


    /**
     * Returns the export name of the first jndi-info entry whose ref name matches, or null if
     * there is none.
     */
    public String getEJBRefJndiNameFromDD(String refName) {
        JndiRefType jndiRef = jeusBean.getEjbRef();
        if (jndiRef != null) {
            List<JndiInfoType> jndiInfoList = jndiRef.getJndiInfo();
            for (JndiInfoType jndiInfo : jndiInfoList) {
                if (refName.equals(jndiInfo.getRefName())) {
                    return jndiInfo.getExportName();
                }
            }
        }
        return null;
    }

    /**
     * This method will return the classes which EJBHome Implements class should
     * implement,
     * these classes will be implemented by StubImpl of EJBHome for that of
     *
     * @return String[] the String object is the ejbHome interface class name .
     */
    public String[] getHomeImplStubInterfaces() {
        // Only the remote home interface is listed, and the entry is null if the bean has no
        // remote home.
        return new String[]{home};
    }

    public MethodTable getRemoteIdempotentMethods() {
        // Each of these method tables is created empty on first access, so callers never see null
        // unless it was set to null explicitly.
        if (remoteIdempotentMethods == null) {
            remoteIdempotentMethods = new MethodTable();
        }
        return remoteIdempotentMethods;
    }

    public void setRemoteIdempotentMethods(MethodTable remoteIdempotentMethods) {
        this.remoteIdempotentMethods = remoteIdempotentMethods;
    }

    public MethodTable getHomeIdempotentMethods() {
        if (homeIdempotentMethods == null) {
            homeIdempotentMethods = new MethodTable();
        }
        return homeIdempotentMethods;
    }

    public void setHomeIdempotentMethods(MethodTable homeIdempotentMethods) {
        this.homeIdempotentMethods = homeIdempotentMethods;
    }

    /**
     * get replication modes for all methods of the bean implementation class.
     * not specific to any bean methods or named interface method types.
     */
    public MethodTable getReplicationModeOfMethods() {
        if (replicationModeOfMethods == null) {
            replicationModeOfMethods = new MethodTable();
        }
        return replicationModeOfMethods;
    }

    public void setReplicationModeOfMethods(MethodTable table) {
        replicationModeOfMethods = table;
    }

    public boolean isClustered() {
        return isClustered;
    }

    public void setClustered(boolean clustered) {
        isClustered = clustered;
    }

    /**
     * an ejb could be invoked with EJB-RMIC, or with Jeus-RMI.
     * the bean descriptor setting is used if present, otherwise the JEUS_RMI property.
     */
    public boolean useJeusRmi() {
        // The bean descriptor's explicit setting takes precedence over the global JEUS_RMI
        // property.
        if (jeusBean.isSetJeusRmi()) {
            return jeusBean.getJeusRmi();
        }
        return JeusEJBProperties.JEUS_RMI;
    }

    /**
     * This methods returns all of @Schedule annotated methods in corresponding bean.
     *
     * @return All of @Schedule annotated methods.
     */
    public Set<Method> getAllScheduledMethods() {
        if (scheduledMethods == null) {
            scheduledMethods = new HashSet<Method>();
        }
        return scheduledMethods;
    }

    /**
     * This methods adds @schedule annotated method to all of @Schedule annotated methods.
     *
     * @param method @Schedule annotated method
     */
    public void addScheduleMethod(Method method) {
        // Made accessible before registration so the container can invoke non-public callbacks by
        // reflection. It is added both to the schedule set and to the timeout-callback table.
        if (!method.isAccessible()) {
            ReflectionUtils.setAccessible(method, true);
        }
        getAllScheduledMethods().add(method);
        getTimeoutCallbackMethodTable().put(EJBUtils.makeUniqueMethodName(method), method);
    }

    public Set<TimerInformation> getAllCalendarTimerInformations() {
        if (calendarTimerInformations == null)
            calendarTimerInformations = new HashSet<>();

        return calendarTimerInformations;
    }

    /**
     * Adds calendar timer information, making its callback method accessible.
     *
     * @param timerInfo calendar timer information to add
     * @return true if it was not already added
     */
    public boolean addCalendarTimerInformation(TimerInformation timerInfo) {
        // The callback must not be null. The result follows Set.add, so a duplicate by
        // TimerInformation equality returns false and is not stored twice.
        if (!timerInfo.getCallbackMethod().isAccessible()) {
            ReflectionUtils.setAccessible(timerInfo.getCallbackMethod(), true);
        }

        return getAllCalendarTimerInformations().add(timerInfo);
    }

    /**
     * The base class has no transactional callbacks; subclasses may report some.
     */
    public boolean isTxCallbackMethod(Method method) {
        return false;
    }

    public void setTimeoutCallbackMethodProcessed(boolean timeoutCallbackMethodProcessed) {
        this.timeoutCallbackMethodProcessed = timeoutCallbackMethodProcessed;
    }

    public boolean isTimeoutCallbackMethodProcessed() {
        return timeoutCallbackMethodProcessed;
    }

    public void setTimeoutMethodDefinedByDescriptor(boolean b) {
        this.timeoutMethodDefinedByDescriptor = b;
    }

    public boolean isTimeoutMethodDefinedByDescriptor() {
        return timeoutMethodDefinedByDescriptor;
    }

    protected void initConfig() throws InvalidDescriptorException {
    }

    /**
     * Returns the live map keyed by EJBUtils.makeUniqueMethodName. Entries added through
     * setTimeoutMethod and addScheduleMethod share it, and an equal key overwrites the earlier
     * entry.
     */
    public Map<String, Method> getTimeoutCallbackMethodTable() {
        return timeoutCallbackMethodTable;
    }

    public boolean useDlr() {
        return useDlr;
    }

    public void setUseDlr(boolean useDlr) {
        this.useDlr = useDlr;
    }
}
