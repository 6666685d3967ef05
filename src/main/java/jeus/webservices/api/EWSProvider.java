/*
 * Holds one EWSProvider implementation, looked up once when the class is initialised, and hands it
 * out through getProvider. Callers use it for web-services client work without depending on the
 * implementing class: binding service references, generating stubs, building pair lists and
 * creating handler resolvers.
 */
package jeus.webservices.api;

import java.util.List;

import javax.naming.NamingException;
import javax.xml.bind.JAXBException;
import javax.xml.ws.handler.HandlerResolver;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.HandlerChainsType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;

public abstract class EWSProvider {
    /**
     * The lookup key is this class's fully qualified name, passed to ProviderFinder.find together
     * with a null second argument.
     */
    private static final String PROVIDER_PROPERTY = EWSProvider.class.getName();
    private static EWSProvider ewsProvider;

    static{
        try{
            // If the lookup or the cast throws an exception, a warning goes to standard output and
            // ewsProvider stays null; Errors are not caught here and propagate out of class
            // initialisation.
            ewsProvider = (EWSProvider) ProviderFinder.find(PROVIDER_PROPERTY,null);
        }catch(Exception ex){
            System.out.println("[Warning] Could not find a EWSProvider: "+ex.getMessage());
        }
    }
    
    /**
     * Returns null when the static lookup failed, so callers have to check the result before use.
     */
    public static EWSProvider getProvider(){
        return ewsProvider;
    }
    
    public abstract boolean bindServiceRefs(String contextPath, List serviceRefs, ClassLoader cl) throws NamingException, JAXBException;
    public abstract boolean generateWSStub(AbstractArchive archive,
                                           WebAppType webAppType,
                                           ContextType contextType,
                                           String tempLoadPath,
                                           boolean regenOnServer ,
                                           boolean overwriteAll) throws Exception;
    
    
    public abstract List makePairList(ApplicationClientType applicationClientType,
                                      JeusWebservicesClientDdType deployedJeusWebservicesClientDdType);
    /**
     * The two createHandlerResolver overloads differ only in how the handler chain is supplied,
     * either as a file name or as already parsed HandlerChainsType.
     */
    public abstract javax.xml.ws.handler.HandlerResolver createHandlerResolver(Class serviceInterface,String handlerChainFile,NamingEnvironment namingEnv) throws Exception;
    public abstract javax.xml.ws.handler.HandlerResolver createHandlerResolver(Class serviceInterface,HandlerChainsType hcTypes,NamingEnvironment namingEnv) throws Exception;
}
