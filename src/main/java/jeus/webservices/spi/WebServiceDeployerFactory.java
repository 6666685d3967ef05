/*
 * Locates the web service deployer factory through ServiceLoader and offers static checks that
 * tell whether an EJB module needs web service handling. The single factory instance is created
 * lazily in a holder class on the first call to the getter. If no provider is registered or
 * loading fails, the getter returns null. The checks look for a webservices.xml descriptor in the
 * deployment archive, service-ref entries on session beans in ejb-jar, and JAX-WS or JAX-RS
 * annotations on bean classes.
 */
package jeus.webservices.spi;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import javax.jws.WebService;
import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;
import javax.xml.ws.WebServiceProvider;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.EJB3Module;
import jeus.ejb.metadata.BeanInfo;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EnterpriseBeansType;
import jeus.xml.binding.j2ee.SessionBeanType;

public abstract class WebServiceDeployerFactory {
    private static final String fs = File.separator;
    private static final String META_INF_DIR_NAME = "META-INF";
    private static final String WEB_INF_DIR_NAME = "WEB-INF";
    
    /**
     * The holder is initialized only when the getter first reads its field, so the provider lookup
     * runs once, under the JVM's class-initialization locking.
     */
    private static class LazyHolder {
        private static final WebServiceDeployerFactory webServicesDeployerFactory = newInstance();
    }

    private static WebServiceDeployerFactory newInstance() {
        try {
            ServiceLoader<WebServiceDeployerFactory> serviceLoader = ServiceLoader.load(WebServiceDeployerFactory.class);
            Iterator<WebServiceDeployerFactory> iter = serviceLoader.iterator();
            // With no registered provider the factory is null.
            if (!iter.hasNext()) {
                return null;
            }

            // Only the first provider found is used; any others are ignored.
            return iter.next();
        } catch (Error err) {
            System.out.println(err.getMessage());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return null;
    }
    
    public static WebServiceDeployerFactory getWebServicesDeployerFactory() {
        return LazyHolder.webServicesDeployerFactory;
    }
    
    public abstract EJBWebServiceDeployer createEJBWebServiceDeployer(EJB3Module module);

    public static boolean isWebServiceDescriptorPresent(EJB3Module module) {
        EJBModuleDeployer moduleDeployer = module.getEJBModuleDeployer();
        boolean isEmbedded = moduleDeployer.getJ2EEDeployedObject().isEmbedded();
        // Embedded modules look in WEB-INF and standalone ones in META-INF; with a "/" separator,
        // a standalone module checks META-INF/webservices.xml.
        String wsDescriptor = (isEmbedded ? WEB_INF_DIR_NAME : META_INF_DIR_NAME) + fs + "webservices.xml";
        return moduleDeployer.getDeploymentRootArchive().contains(wsDescriptor);
    }

    public static boolean isServiceRefPresent(EJB3Module module) {
        EJBModuleDeployer module_deployer = module.getEJBModuleDeployer();
        EjbJarType ejbJarDD = module_deployer.getEjbJarDD();
        // A module without an ejb-jar descriptor, or without an enterprise-beans section, has no
        // service refs here.
        if (ejbJarDD != null) {
            EnterpriseBeansType enterpriseBeansType = ejbJarDD.getEnterpriseBeans();
            if (enterpriseBeansType != null) {
                List<?> beanList = enterpriseBeansType.getSessionOrEntityOrMessageDriven();
                for (Object bean : beanList) {
                    // Only session beans count: other entries are skipped, and the first session
                    // bean with a service-ref ends the scan with true.
                    if (SessionBeanType.class.isInstance(bean)) {
                        if (!((SessionBeanType) bean).getServiceRef().isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean isWebServiceAnnotationPresent(EJB3Module module) {
        List<BeanInfo> beanInfoList = module.getEJBModuleDeployer().getBeanList();
        for (BeanInfo beanInfo : beanInfoList) {
            Class<?> beanClass = beanInfo.getBeanClass();
            // Either @WebService or @WebServiceProvider on any bean class is enough.
            if (beanClass.isAnnotationPresent(WebService.class) || beanClass.isAnnotationPresent(WebServiceProvider.class)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJAXRSResourceAnnotationPresent(EJB3Module module) {
        List<BeanInfo> beanInfoList = module.getEJBModuleDeployer().getBeanList();
        for (BeanInfo beanInfo : beanInfoList) {
            Class<?> beanClass = beanInfo.getBeanClass();
            // @Path marks a resource class and @Provider a JAX-RS provider; either one on any bean
            // class returns true.
            if (beanClass.isAnnotationPresent(Path.class) || beanClass.isAnnotationPresent(Provider.class)) {
                return true;
            }
        }
        return false;
    }
}
