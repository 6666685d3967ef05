package jeus.util.server;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.server.admin.ManagedServerManager;
import jeus.util.Runner;

/**
 * A domain's name and the layout of its directory.
 */
public class DomainContext {
	public static final String CONFIG_FILE_NAME = "domain.xml";

	private final String name;
	private final String rootPath;
	/**
	 * Concurrent maps, so puts need no outside lock.
	 */
	private final Map<String, String> accountsFilePaths = new ConcurrentHashMap<String, String>();
	private final Map<String, String> policiesFilePaths = new ConcurrentHashMap<String, String>();
	/**
	 * The licence's answer for a web profile, held by a server's domain context from its making;
	 * null where each call asks the licence.
	 */
	private final Boolean webProfile;

	/**
	 * A null webProfile makes isWebProfile ask the licence on every call.
	 */
	public DomainContext(String name, String rootPath, Boolean webProfile) {
		this.name = name;
		this.rootPath = rootPath;
		this.webProfile = webProfile;
	}

	public String getName() {
		return name;
	}

	public String getRootPath() {
		return rootPath;
	}

	private String path(String relative) {
		// rootPath is used as given. A trailing separator gives a doubled one, e.g. "/d/" gives
		// "/d//config".
		return rootPath + File.separator + relative;
	}

	public String getConfigDirPath() {
		return path("config");
	}

	public String getConfigFilePath() {
		return getConfigDirPath() + File.separator + CONFIG_FILE_NAME;
	}

	/**
	 * Configuration changes not yet activated.
	 */
	public String getPendingConfigDirPath() {
		return path(".workspace" + File.separator + "pending-config");
	}

	/**
	 * The configurations before each change.
	 */
	public String getHistoryConfigDirPath() {
		return path("config" + File.separator + ".history");
	}

	public String getSecurityDirPath() {
		return getConfigDirPath() + File.separator + "security";
	}

	/**
	 * The file of the server's boot passwords, which the node manager writes for one start.
	 */
	public String getPasswordFilePath(String serverName) {
		// For example, server1 gives <root>/config/security/server1.password.temp.
		return getSecurityDirPath() + File.separator + serverName + ".password.temp";
	}

	public String getAppDirPath() {
		return path(".applications");
	}

	public String getLibDeploymentDirPath() {
		return path(".libraries");
	}

	public String getUploadDirPath() {
		return path(".uploaded");
	}

	public String getStagingDirectoryPath() {
		return path(".staging");
	}

	public String getBackupDirPath() {
		return path(".backup");
	}

	public String getDeploymentPlanDirPath() {
		return path(".deploymentplans");
	}

	public String getServerPatchLibDirPath() {
		return path("lib" + File.separator + "patch");
	}

	/**
	 * Names of the directories, below a server's downloaded directory, that hold what was
	 * downloaded from the administration server.
	 */
	public String getDownloadedAppDirName() {
		// These are bare names, not paths, to be joined below the downloaded directory.
		return "applications";
	}

	public String getDownloadedStagingDirName() {
		return "staging";
	}

	public String getDownloadedLibDirName() {
		return "libraries";
	}

	/**
	 * A web profile domain runs no EJB remote, JMS or other full profile services: that is the
	 * case below the Standard edition of the licence.
	 */
	public boolean isWebProfile() {
		// An explicit webProfile wins. Only null falls through to the licence check.
		return webProfile != null ? webProfile : !Runner.checkLicenseEdition(3);
	}

	/**
	 * The names of the servers of the domain that are running.
	 */
	public List<String> aliveServerNamesInDomain() {
		// Static lookup, so the answer does not depend on this context's name or root.
		return ManagedServerManager.aliveServerNamesInDomain();
	}

	public void putAccountsFilePath(String domainName, String path) {
		accountsFilePaths.put(domainName, path);
	}

	public void putPoliciesFilePath(String domainName, String path) {
		policiesFilePaths.put(domainName, path);
	}
}
