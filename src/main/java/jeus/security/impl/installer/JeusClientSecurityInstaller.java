package jeus.security.impl.installer;

import jeus.security.base.Domain;
import jeus.security.impl.atn.ClientAuthenticationService;
import jeus.security.impl.atnrep.ClientAuthenticationRepositoryService;
import jeus.security.impl.azn.ClientAuthorizationService;
import jeus.security.impl.aznrep.ClientAuthorizationRepositoryService;
import jeus.xml.binding.jeusDD.SecurityDomainType;

/**
 * Installs the security of a client process: each domain gets the client services, which ask the
 * security server for what the server's services decide.
 */
public class JeusClientSecurityInstaller extends JeusSecurityDomainInstaller {

    @Override
    protected void addServices(Domain domain, SecurityDomainType config) {
        // The domain's configuration is not consulted: every domain gets these four client
        // services, whatever it names.
        domain.addService(new ClientAuthenticationService());
        domain.addService(new ClientAuthorizationService());
        domain.addService(new ClientAuthenticationRepositoryService());
        domain.addService(new ClientAuthorizationRepositoryService());
    }
}
