/*
 * Builds file system locations under the inherited jeusHome: the node manager home, its key and
 * config files, per-domain config and server directories, each server's nodemanager directory with
 * its lock, pid, state, address and properties files, and the lib patch directories. Methods
 * chain, so getServerNodeManagerDir calls getServerNameDir, which calls getServersDir(domain),
 * which calls the inherited getDomainNameDir. Every method only joins strings with File.separator
 * or wraps them in a File; nothing here reads, creates or checks the disk.
 */
package jeus.nodemanager;

import java.io.File;

import jeus.client.container.ClientContextImpl;
import jeus.util.nodemanager.NodeManagerContext;

public class NodeManagerContextImpl extends ClientContextImpl implements NodeManagerContext {
	private static final String DIR_NODEMANAGER = "nodemanager";
	private static final String DIR_DOMAINS = "domains";
	private static final String DIR_SERVERS = "servers";
	private static final String DIR_CONFIG = "config";
	private static final String DIR_SECURITY = "security";
	private static final String DIR_LOGS = "logs";
	private static final String DIR_LIB = "lib";
	private static final String DIR_JEXT = "jext";
	private static final String DIR_JNEXT = "jnext";
	private static final String DIR_JLEXT = "jlext";

	private static final String NM_CONFIG_FILE = "jeusnm.xml";
	private static final String CONFIG_FILE = "domain.xml";
	private static final String SECURITY_FILE = "security.key";
	private static final String TEMP_PASSWORD_FILE_NAME = ".password.temp";

	/**
	 * Built once when the class is initialized, so it keeps the jeusHome value from that moment.
	 */
	private static final String domainsDirPath = jeusHome + File.separator + DIR_DOMAINS;

	public NodeManagerContextImpl() {
	}

	public String getNodeManagerHome() {
		return jeusHome + File.separator + DIR_NODEMANAGER;
	}

	public String getNodeManagerSecuritPath() {
		return getNodeManagerHome() + File.separator + SECURITY_FILE;
	}

	public String getNodeManagerConfigFilePath() {
		return getNodeManagerHome() + File.separator + NM_CONFIG_FILE;
	}

	public String getConfigDirPath(String domainName) {
		return getDomainNameDir(domainName) + File.separator + DIR_CONFIG;
	}

	public String getConfigFilePath(String domainName) {
		return getConfigDirPath(domainName) + File.separator + CONFIG_FILE;
	}

	public String getSecurityDirPath(String domainName) {
		return getConfigDirPath(domainName) + File.separator + DIR_SECURITY;
	}

	public String getServersDir(String domainName) {
		return getDomainNameDir(domainName) + File.separator + DIR_SERVERS;
	}

	public String getServerNameDir(String domainName, String serverName) {
		return getServersDir(domainName) + File.separator + serverName;
	}

	/**
	 * For example, domain "d1" and server "s1" give <dir of d1>/servers/s1/nodemanager, the parent
	 * of the five per-server files below.
	 */
	public String getServerNodeManagerDir(String domainName, String serverName) {
		return getServerNameDir(domainName, serverName) + File.separator + DIR_NODEMANAGER;
	}

	public String getServerLogDirPath(String domainName, String serverName) {
		return getServerNameDir(domainName, serverName) + File.separator + DIR_LOGS;
	}

	/**
	 * Returns a new array each call, in the order jext, jnext, jlext under the lib directory.
	 */
	public String[] getAllPatchDirPath() {
		String[] dirs = {getPatchDirPath(), getNodeManagerPatchDirPath(), getLauncherPatchDirPath()};
		return dirs;
	}

	public String getLibDirPath() {
		return jeusHome + File.separator + DIR_LIB;
	}

	public String getPatchDirPath() {
		return jeusHome + File.separator + DIR_LIB + File.separator + DIR_JEXT;
	}

	public String getNodeManagerPatchDirPath() {
		return jeusHome + File.separator + DIR_LIB + File.separator + DIR_JNEXT;
	}

	public String getLauncherPatchDirPath() {
		return jeusHome + File.separator + DIR_LIB + File.separator + DIR_JLEXT;
	}

	/**
	 * Matches on the name's prefix and returns the bare directory name, not a full path:
	 * "jext_a.jar" gives "jext", "jnext_b.jar" gives "jnext", and "foo.jar" gives null. A null
	 * filename throws NullPointerException.
	 */
	public String getPatchDirForFileName(String filename) {
		if (filename.startsWith("jext")) {			
			return DIR_JEXT;
        } else if (filename.startsWith("jlext")) {
			return DIR_JLEXT;
        } else if (filename.startsWith("jnext")) {
			return DIR_JNEXT;			
		}
		return null;
	}

	/**
	 * Each of these file getters puts serverName both in the directory and in the file name, e.g.
	 * s1 gives .../servers/s1/nodemanager/s1.lck.
	 */
	public File getLockFile(String domainName, String serverName) {
		String serverLockFileName = getServerNodeManagerDir(domainName, serverName) + File.separator + serverName + ".lck";
		  
		return new File(serverLockFileName);
	}

	public File getPidFile(String domainName, String serverName) {
		String serverPIDFileName = getServerNodeManagerDir(domainName, serverName) + File.separator + serverName + ".pid";

		return new File(serverPIDFileName);
	}

	public File getStateFile(String domainName, String serverName) {
		String serverStateFileName = getServerNodeManagerDir(domainName, serverName) + File.separator + serverName + ".state";

		return new File(serverStateFileName);
	}

	public File getAddressFile(String domainName, String serverName) {
		String serverAddressFileName = getServerNodeManagerDir(domainName, serverName) + File.separator + serverName + ".address";

		return new File(serverAddressFileName);
	}

	public File getServerPropertiesFile(String domainName, String serverName) {
		String serverPropertiesFileName = getServerNodeManagerDir(domainName, serverName) + File.separator + serverName + ".properties";

		return new File(serverPropertiesFileName);
	}

	/**
	 * The temporary password file sits in the domain's config/security directory, not under the
	 * server, named e.g. s1.password.temp.
	 */
	public String getPasswordFilePath(String domainName, String serverName) {
		return getSecurityDirPath(domainName) + File.separator + serverName + TEMP_PASSWORD_FILE_NAME;
	}

	/**
	 * Unlike the overload taking a domain name, this returns only the directory name "servers",
	 * not a path.
	 */
	public String getServersDir() {
		return DIR_SERVERS;
	}
}
