package jeus.util.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.server.ServerModeType;
import jeus.util.HostInfo;
import jeus.util.RuntimeContext;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * The runtime context of a server: its name, its addresses, its directories, its mode and those of
 * the other servers of the domain.
 */
public interface ServerContext extends RuntimeContext {
	/**
	 * The server's own libraries, below the installation's home.
	 */
	String DIR_SYSTEM_LIB = "lib" + java.io.File.separator + "system";

	/**
	 * This name is what JeusEnvironment.getCurrentServerName returns.
	 */
	void setServerName(String serverName);

	String getServerName();

	String getDomainName();

	String getClusterName();

	boolean isAdminServer();

	void setAdminServer();

	boolean isIndependentMode();

	/**
	 * Independent mode and cloud mode are separate flags from the mode set by setServerMode.
	 */
	void setIndependentServerMode(boolean independentMode);

	void setServerMode(ServerModeType serverMode);

	boolean isCloudMode();

	void setCloudMode();

	boolean isRollingPatch();

	void setRollingPatch(boolean rollingPatch);

	SSLContext getSSLContext();

	SSLConfig getSSLConfig();

	ObjectName getRuntimeObjectName();

	void setRuntimeObjectName(ObjectName objectName);

	/**
	 * The listen port is the base port that JeusEnvironment.getListenPort reports for a server.
	 */
	void setListenPort(int listenPort);

	void setListenAddress(String address);

	/**
	 * Resolves the listen address and the local address and host name from it.
	 */
	void setServerInfo() throws UnknownHostException;

	/**
	 * Stays readable after setListenPort, whether or not setServerInfo has run.
	 */
	int getListenPort();

	String getListenAddress();

	/**
	 * The resolved addresses and host name are the ones setServerInfo's contract fills in.
	 */
	InetAddress getListenInetAddress();

	InetAddress getLocalInetAddress();

	String getLocalAddress();

	String getLocalHostName();

	void initializeHostInfoMap(Map<String, HostInfo> hostInfoMap);

	/**
	 * Host info of any server of the domain, looked up by its name. The overload takes a retry
	 * count.
	 */
	HostInfo getServerHostInfo(String serverName);

	HostInfo getServerHostInfo(String serverName, int retry);

	/**
	 * The host info of this server itself.
	 */
	HostInfo getLocalServerHostInfo();

	String getDomainAdminServerName();

	HostInfo getDasHostInfo();

	List<String> getServerNamesFromClusterName(String clusterName);

	String getBackupDirPath();

	String getServerRootPath();

	String getSystemAppsDirPath();

	String getEjbTimerCommonsDirPath();

	String getServerLogDirPath();

	String getServerBinDirPath();

	String getSetupBinServerhomeWinDirPath();

	String getSetupBinServerhomeUnixDirPath();

	String getDeployedDirPath();

	String getSessionDirPath();

	String getTmLogDirPath();

	String getTimerdbDirPath();

	String getTmpDirPath();

	String getDeploymentplansDirPath();
}
