package jeus.client.container;

import java.io.File;

import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.util.RuntimeContext;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.DomainContext;

/**
 * The runtime context of a process that runs outside a server (the client container, the node
 * manager): the installation's home directory, taken from the "jeus.home" property or else the
 * working directory, and the domains below it.
 */
public class ClientContextImpl implements RuntimeContext {
	protected static final String jeusHome = new File(JeusBootstrapProperties.JEUS_HOME != null
			? JeusBootstrapProperties.JEUS_HOME : System.getProperty("user.dir")).getAbsolutePath();

	private static final String DIR_DOMAINS = "domains";

	private volatile DomainContext currentDomain;

	public String getJeusHome() {
		return jeusHome;
	}

	public String getDomainsDir() {
		return jeusHome + File.separator + DIR_DOMAINS;
	}

	public String getDomainNameDir(String domainName) {
		DomainContext domain = currentDomain;
		if (domain != null && domain.getName().equals(domainName))
			return domain.getRootPath();
		return getDomainsDir() + File.separator + domainName;
	}

	public DomainContext createDomainContext(String domainName, String domainDirPath) throws DomainNotExistException, MultipleDomainsException {
		File root = new File(domainDirPath != null ? domainDirPath : getDomainsDir() + File.separator + domainName);
		if (!root.isDirectory())
			throw new DomainNotExistException("domain " + domainName + " does not exist: " + root.getAbsolutePath());
		currentDomain = new DomainContext(domainName, root.getAbsolutePath());
		return currentDomain;
	}

	public DomainContext currentDomain() {
		return currentDomain;
	}
}
