package jeus.util;

import java.io.File;

import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.DomainContext;

/**
 * The installation's layout below the home directory, and the current domain.
 */
public abstract class RuntimeContextImpl implements RuntimeContext {
	protected static final String DIR_DOMAINS = "domains";
	protected static final String DIR_TEMPLATES_EJB_TIMER = "templates" + File.separator + "ejbtimer";
	protected static final String DIR_SYSTEM_APPS = "lib" + File.separator + "systemapps";
	protected static final String DIR_SHARED_LIB = "lib" + File.separator + "shared";
	protected static final String WEB_ADMIN = "lib" + File.separator + "systemapps" + File.separator + "webadmin";
	protected static final String DIR_SETUP_BIN_SERVERHOME_WIN = "setup" + File.separator + "bin" + File.separator + "serverhome" + File.separator + "win";
	protected static final String DIR_SETUP_BIN_SERVERHOME_UNIX = "setup" + File.separator + "bin" + File.separator + "serverhome" + File.separator + "unix";

	/**
	 * The installation's home: the jeus.home property, or else the working directory.
	 */
	protected static final String jeusHome = new File(JeusBootstrapProperties.JEUS_HOME != null ? JeusBootstrapProperties.JEUS_HOME
			: System.getProperty("user.dir")).getAbsolutePath();

	/**
	 * Volatile because it is read without a lock. It stays null until createDomainContext
	 * succeeds.
	 */
	protected volatile DomainContext currentDomain;

	public String getJeusHome() {
		return jeusHome;
	}

	public String getDomainsDir() {
		return jeusHome + File.separator + DIR_DOMAINS;
	}

	public String getDomainNameDir(String domainName) {
		// The current domain answers with its actual root, which lies outside the domains
		// directory when it was made with its own path.
		if (currentDomain != null && currentDomain.getName().equals(domainName))
			return currentDomain.getRootPath();
		// Any other name gets domains/<name> below the home, for example /opt/x/domains/d1,
		// whether or not that directory exists.
		return getDomainsDir() + File.separator + domainName;
	}

	public DomainContext createDomainContext(String domainName, String domainDirPath) throws DomainNotExistException, MultipleDomainsException {
		String rootPath = domainDirPath != null ? domainDirPath : getDomainsDir() + File.separator + domainName;
		File root = new File(rootPath);
		// A missing path or a plain file is refused, and the current domain stays as it was.
		if (!root.isDirectory())
			throw new DomainNotExistException("domain " + domainName + " does not exist: " + root.getAbsolutePath());
		// Replaces any current domain. The stored root is absolute even when a relative path was
		// given.
		currentDomain = new DomainContext(domainName, root.getAbsolutePath(), heldWebProfile());
		return currentDomain;
	}

	/**
	 * The web profile answer a new domain context holds; null: it asks the licence on each call.
	 */
	protected Boolean heldWebProfile() {
		return null;
	}

	public DomainContext currentDomain() {
		return currentDomain;
	}

	/**
	 * Where the domain's backups go.
	 */
	public String getBackupDirPath() {
		// Read once, so the null check and the call use the same context.
		DomainContext domain = currentDomain;
		if (domain != null)
			return domain.getBackupDirPath();
		return getDomainsDir() + File.separator + ".backup";
	}
}
