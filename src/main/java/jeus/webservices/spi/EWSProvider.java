/*
 * Holds the server-side EWSProvider implementation and exposes it through getProvider; the lookup
 * runs once, at class initialisation, and only when the code runs inside the server. The abstract
 * methods are hooks for the EJB, web and application-client module deployers and the session-bean
 * container. They cover deployment, service-reference processing, endpoint registration,
 * interceptors, injection, invocation and descriptor writing. Outside the server, and whenever the
 * lookup fails, getProvider returns null.
 */
package jeus.webservices.spi;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;

import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.AppClientModuleDeployer;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.server.JeusEnvironment;
import jeus.webservices.api.ProviderFinder;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;

import org.xml.sax.SAXException;

public abstract class EWSProvider {
        
    /**
     * The lookup key is this class's fully qualified name.
     */
    private static final String PROVIDER_PROPERTY = EWSProvider.class.getName();
    private static EWSProvider ewsProvider;

    static{
        // Outside the server neither the provider lookup nor the system property below happens.
        if (JeusEnvironment.isRunningInServer()){
            try{
	        	ewsProvider = (EWSProvider) ProviderFinder.find(PROVIDER_PROPERTY,null);
            }catch(Exception ex){
                System.out.println("[Warning] Could not find a EWSProvider: "+ex.getMessage());
            }
            catch(Error err){
                System.out.println("[Warning] Could not create a EWSProvider: "+err.getMessage());
            }
            
            // Set on every server start-up, whether or not a provider was found; it names the JNDI
            // location java:wsit/TransactionManager for the transaction manager.
            System.setProperty("com.sun.xml.ws.tx.txnMgrJndiName", "java:wsit/TransactionManager");
        }
    }
    
    /**
     * May return null; see the static initialiser for when.
     */
    public static EWSProvider getProvider(){
        return ewsProvider;
    }
    
    /**
     * The two preDeploy overloads split by module kind: the EJB one receives the module's bean
     * metadata, the web one the servlet context.
     */
    public abstract boolean preDeploy(EJBModuleDeployer deployer, ModuleInfo beansInfo, boolean regenOnServer ,boolean overwriteAll) throws JeusDeploymentException;

    public abstract boolean preDeploy(ModuleDeployer deployer, ServletContext servletContext, boolean regenOnServer ,boolean overwriteAll) throws Exception;
   
    /**
     * Called with the bean containers already created for the EJB module.
     */
    public abstract boolean postDeploy(EJBModuleDeployer deployer, Collection<BeanContainer> containers);

    /**
     * The three processServiceRefs overloads cover application-client, EJB and web modules, each
     * receiving that module's JEUS descriptor and standard descriptor types.
     */
    public abstract boolean processServiceRefs(AppClientModuleDeployer deployer, boolean regenOnServer ,boolean overwriteAll, JeusClientDdType clientDd, ApplicationClientType clientType) throws Exception;

    public abstract boolean processServiceRefs(EJBModuleDeployer deployer, boolean regenOnServer ,boolean overwriteAll, JeusEjbDdType ejbDDType, EjbJarType ejbDTDType ,BeanInfo beanInfo , FileArchive tempArchive) throws EJBDescriptorValidationException, IOException, JAXBException, JeusDeploymentException;

    public abstract boolean processServiceRefs(ModuleDeployer modDep, boolean regenOnServer ,boolean overwriteAll, ContextType jeusWebAppDD, ServletContext servletContext) throws Exception;
    
    /**
     * Registration takes the whole session container, while unregistration needs only the bean's
     * metadata.
     */
    public abstract boolean registerEJBEndpoint(SessionContainer container) throws ContainerException;

    public abstract boolean unregisterEJBEndpoint(SessionBeanInfo beanInfo) throws ContainerException;

    public abstract boolean addInterceptor(SessionContainer container,List<Interceptor> chainInfo);   
    
    public abstract boolean doInjection(SessionContextImpl sci, SessionBeanInfo beanInfo);

    public abstract Object getRegisteredEndpointWrapper(HttpServletRequest request);    

    public abstract javax.xml.rpc.handler.MessageContext getMessageContext();
    
    public abstract javax.xml.soap.SOAPMessage getSOAPMessage();
    
    /**
     * Hooks for invoking a bean through the provider; isServiceEndpoint tests the target bean
     * object, whereas isWebServiceEndpoint works from descriptor metadata and can reject an
     * invalid descriptor.
     */
    public abstract boolean invokeJeusEjbProvider(Object targetBean, Invocation targetInv) throws Exception;
    
    public abstract boolean isServiceEndpoint(Object targetBean);

    /**
     * The application-client and web variants return the built JEUS web-services client
     * descriptor; the EJB variant returns nothing.
     */
    public abstract JeusWebservicesClientDdType makeJeusWebservicesclientDdFromAppModule
    (AbstractArchive archive, ApplicationClientType clientDTDType,JeusClientDdType clientDDType) throws IOException, JAXBException;

    public abstract void makeJeusWebservicesclientDdFromEjbModule(AbstractArchive archive, EjbJarType ejbDTDType, JeusEjbDdType ejbDDType) throws IOException, JAXBException;

    public abstract JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive archive, WebAppType wAppDTDType, ContextType cxtDD) throws IOException, JAXBException;
    
    public abstract boolean generateService(AbstractArchive tempArchive, ClassLoader defaultClassLoader, boolean regenOnServer,boolean overwriteAll, ServletContext jsc, ModuleInfo moduleInfo) throws Exception ;
    
    /**
     * The two writeJeusWebservicesDD overloads take either an archive or a module deployer as the
     * target.
     */
    public abstract boolean writeJeusWebservicesDD(AbstractArchive archive) throws IOException, SAXException, JAXBException;
    public abstract boolean writeJeusWebservicesDD(ModuleDeployer deployer) throws IOException, SAXException, JAXBException;
    public abstract boolean isWebServiceEndpoint(SessionBeanInfo beanInfo) throws InvalidDescriptorException;
    public abstract TransactionManager getWSITTransactionManager();
}
