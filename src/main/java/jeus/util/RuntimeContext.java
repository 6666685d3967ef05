package jeus.util;

import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.util.server.DomainContext;

/**
 * What a process of the server (a server, a client container) knows of its installation and of
 * its domain. JeusEnvironment holds the one of the current process.
 */
public interface RuntimeContext {
	/**
	 * The installation's home, below which the domains directory lies.
	 */
	String getJeusHome();

	/**
	 * The directory that holds the domains.
	 */
	String getDomainsDir();

	String getDomainNameDir(String domainName);

	/**
	 * Makes the context of the domain and makes it the current one.
	 *
	 * @param domainName    domain name
	 * @param domainDirPath absolute path of the domain, or null for the one under the domains
	 *                      directory
	 */
	DomainContext createDomainContext(String domainName, String domainDirPath) throws DomainNotExistException, MultipleDomainsException;

	/**
	 * The context that createDomainContext last made current.
	 */
	DomainContext currentDomain();
}
