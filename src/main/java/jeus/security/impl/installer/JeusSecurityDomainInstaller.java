package jeus.security.impl.installer;

import java.io.File;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.SecurityException;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.impl.atnrep.XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService;
import jeus.security.impl.aznrep.XMLPersistedDistributedMemoryAuthorizationRepositoryService;
import jeus.security.management.SecurityDomainMo;
import jeus.security.management.SecurityMo;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.SecurityConstants;
import jeus.xml.binding.jeusDD.ConfigFileType;
import jeus.xml.binding.jeusDD.RepositoryServiceType;
import jeus.xml.binding.jeusDD.SecurityDomainType;

/**
 * Installs the security of a server: each security domain of the environment gets the services its
 * security-domain configuration in domain.xml names (authentication and authorization, each over a
 * repository: the domain's accounts.xml and policies.xml unless another is named), and a master
 * answers the security requests of other processes on the server's listener.
 */
public class JeusSecurityDomainInstaller extends SecurityInstaller {

    @Override
    protected void doInstallSecurity(Environment env) throws ServiceException, SecurityException {
        // Without a configuration map every domain gets the default services.
        Map domainsInfo = env.getDomainsInfoMap();
        for (String name : env.domains) {
            Domain domain = new Domain(name);
            addServices(domain, domainsInfo == null ? null : (SecurityDomainType) domainsInfo.get(name));
            // The domain is registered before its services are created, so it stays listed even
            // when createAll throws.
            Domain.addDomain(domain);
            // the repositories read their files as services of the current domain
            Domain.setCurrentDomain(domain);
            try {
                domain.createAll();
            } finally {
                // Unset in finally so that a failing domain does not stay current for the next one
                // or the caller.
                Domain.unsetCurrentDomain();
            }
        }
        // Exported only after every domain's services exist, so requests from other processes
        // reach a complete environment.
        if (env.master) {
            SecurityNetworkServer.getNetworkService().export();
        }
    }

    /**
     * Adds the services of one domain; a domain without configuration gets the default ones.
     */
    protected void addServices(Domain domain, SecurityDomainType config) throws ServiceException {
        String authentication = SecurityConstants.DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME;
        String authorization = SecurityConstants.DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME;
        RepositoryServiceType accounts = null;
        RepositoryServiceType policies = null;
        // The repository configuration is read whether or not a custom service class is named; the
        // default class is kept when none is.
        if (config != null && config.isSetAuthentication()) {
            if (config.getAuthentication().isSetCustomAuthenticationService())
                authentication = config.getAuthentication().getCustomAuthenticationService().getClassname();
            accounts = config.getAuthentication().getRepositoryService();
        }
        if (config != null && config.isSetAuthorization()) {
            if (config.getAuthorization().isSetCustomAuthorizationService())
                authorization = config.getAuthorization().getCustomAuthorizationService().getClassname();
            policies = config.getAuthorization().getRepositoryService();
        }

        domain.addService(newService(authentication));
        domain.addService(newService(authorization));
        domain.addService(repository(accounts,
                XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService.class.getName(), "filename-accounts"));
        domain.addService(repository(policies,
                XMLPersistedDistributedMemoryAuthorizationRepositoryService.class.getName(), "filename-policies"));
    }

    /**
     * The repository a custom class names, or the XML one reading the configured file; a
     * configured file that does not exist leaves the domain's own folder to the repository.
     */
    private static Service repository(RepositoryServiceType config, String xmlClassName, String fileProperty)
            throws ServiceException {
        // A custom repository class wins; any XML file settings beside it are ignored.
        if (config != null && config.isSetCustomRepository())
            return newService(config.getCustomRepository());
        Service service = newService(xmlClassName);
        if (config != null && config.isSetXmlFileRepository() && config.getXmlFileRepository().isSetConfigFile()) {
            ConfigFileType file = config.getXmlFileRepository().getConfigFile();
            // Without a filepath the filename alone is used, which a relative name resolves
            // against the working directory.
            String path = file.isSetFilepath() ? file.getFilepath() : "";
            String jeusHome = System.getProperty("jeus.home");
            if (jeusHome != null)
                path = path.replace("${JEUS_HOME}", jeusHome);
            File configured = path.isEmpty() ? new File(file.getFilename()) : new File(path, file.getFilename());
            // A path that is missing or names a directory sets no property, leaving the repository
            // to its own folder.
            if (configured.isFile())
                service.setProperty(fileProperty, configured.getPath());
        }
        return service;
    }

    static Service newService(String className) throws ServiceException {
        try {
            // The class needs an accessible no-argument constructor; a missing class, constructor
            // or a class that is not a Service all end in the same ServiceException with the cause
            // attached.
            return (Service) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._105), e);
        }
    }

    @Override
    protected void doUninstallSecurity() {
        // Every domain's services are destroyed before the registry is cleared.
        for (Domain domain : Domain.getDomains()) {
            domain.destroyAll();
        }
        Domain.clearDomains();
    }

    @Override
    protected void doCreate() {
    }

    @Override
    protected void doDestroy() {
    }

    /**
     * The security service under the given parent, a managed object for each security domain of
     * the environment under it, and the managed objects of each domain's services under their
     * domain.
     */
    @Override
    public void doRegisterMBean(ObjectName parent) {
        try {
            ObjectName security = SecurityMo.createMBean(parent).getObjectName();
            // Domains are looked up by the environment's names, which doInstallSecurity
            // registered.
            for (String name : getEnvironment().domains) {
                Domain domain = Domain.getDomain(name);
                ObjectName domainName = SecurityDomainMo.createMBean(security, domain).getObjectName();
                for (Service service : domain.getServices()) {
                    service.doRegisterMBean(domainName);
                }
            }
        } catch (InstanceAlreadyExistsException | ServiceException e) {
            // The level check skips building the log record when the level is off.
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }
}
