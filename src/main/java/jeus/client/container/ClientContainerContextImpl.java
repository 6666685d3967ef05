package jeus.client.container;

import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.util.server.DomainContext;

/**
 * Every domain lookup here returns null, so callers must handle a null domain context and null
 * directories.
 */
public class ClientContainerContextImpl
        extends ClientContextImpl
        implements ClientContainerContext {

    /**
     * User Defined DomainContext / UserDomainContext creation
     *
     * @param domainName     domain name
     * @param domainDirPath  absolute path for domain.
     * @return the DomainContext created
     */
    public DomainContext createDomainContext(String domainName, String domainDirPath) throws DomainNotExistException, MultipleDomainsException {
        return null;
    }

    /**
     * @return current domain context
     */
    public DomainContext currentDomain() {
        return null;
    }

    /**
     * @param domainName domain name
     * @return Domain name directory
     */
    public String getDomainNameDir(String domainName) {
        return null;
    }

    /**
     * @return Domain directory
     */
    public String getDomainsDir() {
        return null;
    }

}
