/*
 * Builds and manages one bean's JNDI naming environment. init merges the naming entries of the
 * bean, its user interceptors and, outside embedded deployment, the module's managed beans into
 * the bean's NamingEnvironment, and gives that environment to a new NamingEnvManager rooted at
 * envRoot. registerEntries binds those entries using the vendor descriptor mappings. The resolve
 * methods inject the bound values into the bean and interceptor instances, and unregisterEntries
 * unbinds everything. init must run first, because namingEnvManager is created only there and the
 * other methods use it without a null check.
 */
package jeus.ejb.container3;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.namingenv.DuplicateEntryException;
import jeus.container.namingenv.EnvironmentContext;
import jeus.container.namingenv.InjectionException;
import jeus.container.namingenv.JndiEnvironmentMappingGroup;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB3;
import jeus.webservices.api.EWSProvider;
import jeus.xml.binding.jeusDD.JeusBeanType;

public class EJBEnvironment {
    protected final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");
    protected BaseBeanContainer container;
    protected BeanInfo beanInfo;
    protected NamingEnvManager namingEnvManager;
    /**
     * JNDI root for this bean's entries; it goes to the naming manager and, for modules at EJB
     * version 2.1 or lower, to the web services provider.
     */
    private String envRoot;

    //for webservice
    private ClassLoader loader;

    public EJBEnvironment(BaseBeanContainer container, String envRoot) throws EJBDeploymentException {
        this.container = container;
        this.beanInfo = container.getBeanInfo();
        this.envRoot = envRoot;

        // Captured at construction and used only when the web services provider binds service
        // references.
        this.loader = container.getClassLoader();
    }

    public void init() throws EJBDeploymentException {
        ModuleInfo moduleInfo = beanInfo.getModuleInfo();
        ModuleDeployer moduleDeployer = moduleInfo.getEjbModuleDeployer();

        // Each call to init creates a fresh manager that wraps the container's local JNDI context
        // environment.
        this.namingEnvManager = new NamingEnvManager(container.getLocalJndiContextEnvironment());
        namingEnvManager.setEnvRoot(envRoot);

        try {
            NamingEnvironment namingEnv = beanInfo.getBeanNamingEnvironment();
            InterceptorInfo[] interceptors = container.getUserInterceptorManager().getInterceptorInfos();
            if (interceptors != null) {
                for (int i = 0; i < interceptors.length; i++) {
                    NamingEnvironment env = interceptors[i].getNamingEnvironment();
                    if (env != null) {
                        // Merging changes the bean's own NamingEnvironment object in place. A
                        // DuplicateEntryException from any merge aborts init and is rethrown as an
                        // EJBDeploymentException.
                        namingEnv.mergeWith(env);
                    }
                }
            }
            // Embedded deployments skip managed bean entries, which matches registerEntries
            // binding nothing when embedded.
            if (!moduleDeployer.getJ2EEDeployedObject().isEmbedded()) {
                for (ManagedBeanInfo managedBeanInfo : moduleDeployer.getManagedBeanInfoList()) {
                    NamingEnvironment env = managedBeanInfo.getNamingEnvironment();
                    if (env != null)
                        namingEnv.mergeWith(env);
                }
            }
            namingEnvManager.setNamingEnvironment(namingEnv);
        } catch (DuplicateEntryException ex) {
            throw new EJBDeploymentException("Preparing interceptors failed.", ex);
        }
    }

    public void registerEntries() throws ContainerException {
        ModuleInfo moduleInfo = beanInfo.getModuleInfo();
        ModuleDeployer moduleDeployer = moduleInfo.getEjbModuleDeployer();
        try {
            JeusBeanType jeusBean = beanInfo.getJeusBeanType();
            JndiEnvironmentMappingGroup mapping = new JndiEnvironmentMappingGroup();
            mapping.setSimpleEnvMapping(jeusBean.getEnv());
            mapping.setEjbRefMapping(jeusBean.getEjbRef());
            mapping.setResRefMapping(jeusBean.getResRef());
            mapping.setResEnvMapping(jeusBean.getResEnvRef());
            mapping.setMessageDistinationRefMapping(jeusBean.getMessageDestinationRef());

            // A version above 2.1, such as 3.0, sends service references through the mapping group
            // and bindAllEntries. At 2.1 or below they are bound by EWSProvider further down
            // instead.
            boolean isJaxWsServiceRef = (moduleInfo.getEjbVersion() > 2.1);
            if (isJaxWsServiceRef) {
                mapping.setServiceRefMapping(jeusBean.getServiceRef());
            }

            EnvironmentContext envContext = new EnvironmentContext(moduleDeployer, mapping);
            // Stored under the key "BeanInfo" so that binders can read the bean's metadata from
            // the context.
            envContext.setContextData("BeanInfo", beanInfo);
            if (!moduleDeployer.getJ2EEDeployedObject().isEmbedded()) {
                namingEnvManager.bindAllEntries(envContext);
            }

            if (!isJaxWsServiceRef && !moduleDeployer.getJ2EEDeployedObject().isEmbedded()) {
                EWSProvider provider = EWSProvider.getProvider();
                if (provider != null) {
                    // When the provider reports that it bound service references, the container is
                    // marked as a web service consumer.
                    if (provider.bindServiceRefs(envRoot, beanInfo.getServiceRefPairs(), loader)) {
                        container.setIsWebserviceConsumer(true);
                    }
                }
            }
        } catch (Throwable ex) {
            String err = "failed to register environments and resources";
            throw new ContainerException(err, ex);
        }
    }

    /**
     * Injects into the bean instance held by the context, looked up by the bean class from
     * BeanInfo rather than by the instance's runtime class.
     */
    public void resolveBeanInjections(EJBContextImpl ejbContext) throws InjectionException {
        Class beanClass = beanInfo.getBeanClass();
        Object bean = ejbContext.getBean();
        namingEnvManager.resolveInjections(beanClass, bean);

        if (logger.isLoggable(JeusMessage_EJB12._9023_LEVEL)) {
            logger.log(JeusMessage_EJB12._9023_LEVEL, JeusMessage_EJB12._9023, beanClass.getName());
        }
    }

    public void resolveInterceptorInjections(EJBContextImpl ejbContext) throws InjectionException {
        Object[] interceptors = ejbContext.getInterceptorInstances();
        if (interceptors != null) {
            for (Object interceptor : interceptors) {
                // Each interceptor is resolved against its own runtime class. A null array means
                // there is nothing to inject.
                namingEnvManager.resolveInjections(interceptor.getClass(), interceptor);
            }
        }
    }

    public void unregisterEntries() {
        try {
            // Unbind failures are only logged, so the caller's shutdown path continues without an
            // exception.
            namingEnvManager.unbindAllEntries();
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB3._2966_LEVEL)) {
                logger.logp(JeusMessage_EJB3._2966_LEVEL, "Container", "unregisterEnvironments", JeusMessage_EJB3._2966, ex);
            }
        }
    }

    public NamingEnvManager getNamingEnvManager() {
        return this.namingEnvManager;
    }
}
