/*
 * Holds the settings of one distributed session manager. Timeouts, delays, passivation (file)
 * settings and backup level live in a SessionClusterConfigType, while server ids, host info, name,
 * network scope and thread count are plain fields. getJeusManagerConfig builds a default instance
 * through fillDefaultDescriptor and then overrides it with the fields set in the
 * session-cluster-config of a domain cluster that lists the current server. Many accessors
 * delegate to sessionRouterConfigJAXB, which only fillDefaultDescriptor assigns, so an instance
 * from the public no-arg constructor has it null until then. A static routing table, shared by all
 * instances, is looked up by server name for engine and sticky ids.
 */
package jeus.descriptor.sessionmanager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.util.HostInfo;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.BackupLevelType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.PassivationTriggerType;
import jeus.xml.binding.jeusDD.PassivationType;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;

public class DistributedSessionManagerDescriptor implements Serializable, DistributedManagerConfig {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	/**
	 * Static and concurrent, so it is shared across instances and threads. Keys are the
	 * server-name part of an engine or sticky id.
	 */
	private static final ConcurrentHashMap<String, HostInfo> ROUTING_TABLE = new ConcurrentHashMap<String, HostInfo>();

	private SessionClusterConfigType sessionRouterConfigJAXB = null;

	private int backupLevelInt;
	private String sessionManagerName = null;
	private String serverId = null;
	private String backupServerId = null;
	private HostInfo serverHostInfo = null;
	private HostInfo backupServerHostInfo = null;

	private String networkScope = null;

	private boolean stopWithPassivation = true;

	private int reservedThreadNum = 0;

	/**
	 * Passing this value means no passivation timeout was given, so fillDefaultDescriptor leaves
	 * the trigger timeout untouched.
	 */
	private static final int UNDEFINED_DEFAULT_FILE_DB_PASSIVATION_TO = Integer.MIN_VALUE;

	private String clusterName = null;

	public DistributedSessionManagerDescriptor() { }

	@Override
	public void setConnectTimeout(long to) {
		sessionRouterConfigJAXB.setConnectTimeout(to);
	}

	@Override
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	@Override
	public String getClusterName() {
		return clusterName;
	}

	@Override
	public long getConnectTimeout() {
		return sessionRouterConfigJAXB.getConnectTimeout();
	}

	@Override
	public void setReadTimeout(long to) {
		sessionRouterConfigJAXB.setReadTimeout(to);
	}

	@Override
	public long getReadTimeout() {
		return sessionRouterConfigJAXB.getReadTimeout();
	}

	@Override
	public String getFilePath() {
		// Returns null when there is no passivation or no path.
		PassivationType passivationType = getPassivationType();
		if (passivationType == null) {
			return null;
		}

		String path = passivationType.getFilePath();

		if (path == null) {
			return null;
		}

		// Strips one trailing separator only; for example, "/data/sess/" becomes "/data/sess",
		// while "/data/sess//" keeps one slash.
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}

		return path;
	}

	@Override
	public float getFilePackingRate() {
		PassivationType passivationType = getPassivationType();
		if (passivationType != null) {
			return passivationType.getPackingRate();
		}

		// Returns -1 when no passivation settings exist; getFileMinHole and getPassivationTimeout
		// use the same convention.
		return -1f;
	}

	@Override
	public int getFileMinHole() {
		PassivationType passivationType = getPassivationType();
		if (passivationType != null) {
			return passivationType.getMinHole();
		}

		return -1;
	}

	@Override
	public void setPassivationTimeout(long passivationTo) {
		// Does nothing when the passivation or its trigger is missing.
		PassivationType passivationType = getPassivationType();
		if (passivationType != null) {
			PassivationTriggerType triggerType = passivationType.getTrigger();
			if (triggerType != null) {
				triggerType.setTimeout(passivationTo);
			}
		}
	}

	@Override
	public long getPassivationTimeout() {
		PassivationType passivationType = getPassivationType();
		if (passivationType != null) {
			PassivationTriggerType triggerType = passivationType.getTrigger();
			if (triggerType != null) {
				return triggerType.getTimeout();
			}
		}

		return -1;
	}

	@Override
	public boolean useFile() {
		// File use depends only on whether a passivation object is present. fillDefaultDescriptor
		// always creates one, so this stays true unless it is later replaced with null.
		return getPassivationType() != null;
	}

	@Override
	public void setBackupLevelInt(int n) {
		backupLevelInt = n;
	}

	@Override
	public int getBackupLevelInt() {
		return backupLevelInt;
	}

	@Override
	public long getFailoverDelay() {
		return sessionRouterConfigJAXB.getFailoverDelay();
	}

	@Override
	public void setFailoverDelay(long timeout) {
		sessionRouterConfigJAXB.setFailoverDelay(timeout);
	}

	@Override
	public long getRestartDelay() {
		return sessionRouterConfigJAXB.getRestartDelay();
	}

	@Override
	public void setRestartDelay(long timeout) {
		sessionRouterConfigJAXB.setRestartDelay(timeout);
	}

	@Override
	public void setNetworkScope(String networkScope) {
		this.networkScope = networkScope;
	}

	@Override
	public boolean isStopWithPassivation() {
		return stopWithPassivation;
	}

	@Override
	public void setStopWithPassivation(boolean stopWithPassivation) {
		this.stopWithPassivation = stopWithPassivation;
	}

	@Override
	public String getNetworkScope() {
		return networkScope;
	}

	public static HostInfo getHostInfoFromEngineId(String engineId) throws JAXBException, IOException {
		if (engineId == null) {
			return null;
		}
		// The server name is the text before the first '_'; for example, "server1_web" looks up
		// "server1". An id with no '_' makes indexOf return -1, and substring then throws.
		String serverName = engineId.substring(0, engineId.indexOf('_'));
		return ROUTING_TABLE.get(serverName);
	}

	public static HostInfo getHostInfoFromStickyId(String stickyId) throws JAXBException, IOException {
		String server = null;
		String containerName = null;
		int pos = stickyId.indexOf("_");
		// Ids without '_' return null here instead of reaching the engine-id lookup.
		if (pos < 0) {
			return null;
		}
		server = stickyId.substring(0, pos);
		containerName = stickyId.substring(pos + 1);
		// The whole sticky id goes through getHostInfoFromEngineId, which looks up the same server
		// part before the first '_'.
		return getHostInfoFromEngineId(stickyId);
	}

	public static DistributedSessionManagerDescriptor getJeusManagerConfig(String engineId) throws IOException, JAXBException {
		return getJeusManagerConfig(engineId, UNDEFINED_DEFAULT_FILE_DB_PASSIVATION_TO);
	}

	public static DistributedSessionManagerDescriptor getJeusManagerConfig(String engineId, long passivationTO) throws IOException,
	JAXBException {
		// A missing domain type is reported as a JAXBException with a message from the server
		// bundle.
		DomainType domainType = (JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType());
    	if(domainType == null){
     		throw new JAXBException(JeusMessageBundles.getMessage(JeusMessage_Server1._823));
     	}

		String serverName = JeusEnvironment.getCurrentServerName();

		DistributedSessionManagerDescriptor desc = getJeusDefaultManagerConfig(engineId, passivationTO);

		// Null comes back when filling the defaults failed inside getJeusDefaultManagerConfig.
		if (desc == null) {
        	return null;
        }

		SessionClusterConfigType sessionRouterConfig = null;  

		if(domainType.isSetClusters()) {
			// The loop does not break, so if the server is listed in several clusters, the last
			// match in list order wins. A later matching cluster with no config of its own resets
			// the result to null.
			for (ClusterType clusterType: domainType.getClusters().getCluster()) {
				if(clusterType.getServers().getServerName().contains(serverName)) {
					sessionRouterConfig = clusterType.getSessionClusterConfig();
				}
			}
		}

		// If no matching cluster has its own config, the pure defaults are returned.
		if (sessionRouterConfig == null) {
			return desc;
		}

		if (sessionRouterConfig != null) {
			// Each isSet check copies only values written explicitly in the cluster config, so the
			// defaults survive for every other field.
			if (sessionRouterConfig.isSetConnectTimeout()) {
				desc.setConnectTimeout(sessionRouterConfig.getConnectTimeout());
			}
			if (sessionRouterConfig.isSetReadTimeout()) {
				desc.setReadTimeout(sessionRouterConfig.getReadTimeout());
			}
			if (sessionRouterConfig.isSetBackupLevel()) {
				// This goes through the private enum overload, which also updates backupLevelInt
				// (SET=1, GET=2, ALL=3).
				desc.setBackupLevel(sessionRouterConfig.getBackupLevel());
			}
			if (sessionRouterConfig.isSetFailoverDelay()) {
				desc.setFailoverDelay(sessionRouterConfig.getFailoverDelay());
			}
			if (sessionRouterConfig.isSetRestartDelay()) {
				desc.setRestartDelay(sessionRouterConfig.getRestartDelay());
			}
			if (sessionRouterConfig.isSetPassivation()) {
				// Replaces the whole passivation object and its trigger, so a passivationTO
				// applied in fillDefaultDescriptor is lost when the cluster defines passivation.
				desc.setDefaultPassivationType(sessionRouterConfig.getPassivation());
			}
			if (sessionRouterConfig.isSetReservedThreadNum()) {
				// The thread count is kept in a plain field, not in the JAXB config.
				desc.setReservedThreadNum(sessionRouterConfig.getReservedThreadNum());
			}
		}

		return desc;
	}

    public static DistributedSessionManagerDescriptor getJeusDefaultManagerConfig(String engineId, long passivationTO) {
        DistributedSessionManagerDescriptor desc = new DistributedSessionManagerDescriptor();
        try {
            // A JAXBException is printed to stderr and turned into a null result.
            desc.fillDefaultDescriptor(engineId, passivationTO);
        } catch (JAXBException e) {
            e.printStackTrace();
            return null;
        }
        return desc;
    }

	@Override
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public String getServerId() {
		return serverId;
	}

	public void initServerHostInfo() {
		String hostName = JeusEnvironment.getCurrentServerName();
		int baseport = JeusEnvironment.getListenPort();

		// The current server name is used as the host, together with the current listen port.
		this.serverHostInfo = new HostInfo(hostName, baseport);
	}

	public void setServerInfo(String serverId, HostInfo hostInfo) {
		this.serverId = serverId;
		this.serverHostInfo = hostInfo;
	}

	@Override
	public HostInfo getServerHostInfo() {
		return this.serverHostInfo;
	}

	@Override
	public void setBackupServerId(String backupServerId) {
		this.backupServerId = backupServerId;
	}

	@Override
	public String getBackupServerId() {
		return backupServerId;
	}

	@Override
	public HostInfo getBackupServerHostInfo() {
		return backupServerHostInfo;
	}

	/**
	 * Pairs the given server id with this server descriptor's listen port. If either the
	 * descriptor or the id is null, the previous value is kept.
	 */
	public void setBackupServerHostInfo(String serverId) {

		JEUSServerDescriptor descriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();

		if (descriptor != null && serverId != null) {
			backupServerHostInfo = new HostInfo(serverId, descriptor.getListenPort());
		}

	}

	@Override
	public void setSessionManagerName(String name) {
		sessionManagerName = name;
	}

	@Override
	public String getSessionManagerName() {
		return sessionManagerName;
	}

	public void setPassivationType(PassivationType passivationType) {
		sessionRouterConfigJAXB.setPassivation(passivationType);
	}

	public PassivationType getPassivationType() {
		return sessionRouterConfigJAXB.getPassivation();
	}

	/**
	 * Matching is case-insensitive; for example, "All" becomes ALL and level 3. Null or unknown
	 * text falls back to SET, level 1.
	 */
	public void setBackupLevel(String level) {
		if (level == null) {
			setBackupLevel(BackupLevelType.SET);
			return;
		}
		if (level.equalsIgnoreCase("set")) {
			setBackupLevel(BackupLevelType.SET);
		} else if (level.equalsIgnoreCase("get")) {
			setBackupLevel(BackupLevelType.GET);
		} else if (level.equalsIgnoreCase("all")) {
			setBackupLevel(BackupLevelType.ALL);
		} else {
			setBackupLevel(BackupLevelType.SET);
		}
	}
	
	public int getPort() {
		return JeusEnvironment.getListenPort();
	}
	
	public String getNodeName() {
		return JeusEnvironment.currentServerContext().getLocalHostName();
	}
	
	/**
	 * The argument is ignored, because getNodeName always reads the local host name from the
	 * server context.
	 */
	public void setNodeName(String nodeName) {};

	public void printDescriptor() {
		// The text is only built when the log level is enabled, which avoids the string work
		// otherwise.
		if (logger.isLoggable(JeusMessage_Session3._31000_LEVEL)) {
			StringBuilder buf = new StringBuilder(1280);
			buf.append("\n");
			buf.append("    <<< Distributed Session Manager Information >>>\n");
			buf.append("        - port                         : " + getPort() + "\n");
			buf.append("        - connect timeout              : " + getConnectTimeout() + "\n");
			buf.append("        - read timeout                 : " + getReadTimeout() + "\n");
			buf.append("        - backup-level                 : " + getBackupLevel() + "\n");
			buf.append("        - version                      : 1\n");

			// The filedb block appears only when a passivation object exists.
			if (useFile() == true) {
				buf.append("        - <filedb>\n");
				buf.append("            - path                : " + getFilePath() + "\n");
				buf.append("            - passivation-timeout : " + getPassivationTimeout() + "\n");
				buf.append("            - min-hole            : " + getFileMinHole() + "\n");
				buf.append("            - packing-rate        : " + getFilePackingRate() + "\n");
			}
			logger.log(JeusMessage_Session3._31000_LEVEL, JeusMessage_Session3._31000, buf.toString());
		}
	}

	private void fillDefaultDescriptor(String engineId, long passivationTO) throws JAXBException {
		// Creates a new config each time, which drops anything set before.
		sessionRouterConfigJAXB = new SessionClusterConfigType();

		if (!sessionRouterConfigJAXB.isSetJeusLoginManager()) {
			PassivationType passivationType = new PassivationType();
			passivationType.setTrigger(new PassivationTriggerType());
			sessionRouterConfigJAXB.setPassivation(passivationType);
		}

		// Any value other than the marker is written to the trigger timeout before fillDefault
		// runs; for example, 60000 is set on the new trigger.
		if (passivationTO != UNDEFINED_DEFAULT_FILE_DB_PASSIVATION_TO) {
			sessionRouterConfigJAXB.getPassivation().getTrigger().setTimeout(passivationTO);
		}

		// The field is reassigned from fillDefault's return value, and all delegating accessors
		// use that object.
		sessionRouterConfigJAXB = XmlUtils.fillDefault(sessionRouterConfigJAXB);
 		// The engine id becomes the server id. The name is set empty, the scope null and
 		// stop-with-passivation true, whatever was there before.
 		setServerId(engineId);
 		setSessionManagerName("");
 		initServerHostInfo();
 		setNetworkScope(null);
 		setStopWithPassivation(true);
	}

	private void setDefaultPassivationType(PassivationType passivationType) {
		sessionRouterConfigJAXB.setPassivation(passivationType);
	}

	@SuppressWarnings("unused")
	private PassivationType getDefaultPassivationType() {
		return sessionRouterConfigJAXB.getPassivation();
	}

	/**
	 * Keeps backupLevelInt and the stored enum in step. Null or any other value becomes SET with
	 * level 1.
	 */
	private void setBackupLevel(BackupLevelType level) {
		if (level == BackupLevelType.SET) {
			setBackupLevelInt(1);
		} else if (level == BackupLevelType.GET) {
			setBackupLevelInt(2);
		} else if (level == BackupLevelType.ALL) {
			setBackupLevelInt(3);
		} else {
			setBackupLevelInt(1);
			level = BackupLevelType.SET;
		}
		sessionRouterConfigJAXB.setBackupLevel(level);
	}

	private String getBackupLevel() {
		// Reading a null level repairs it to SET as a side effect, which also sets backupLevelInt
		// to 1.
		if (sessionRouterConfigJAXB.getBackupLevel() == null) {
			setBackupLevel(BackupLevelType.SET);
			return BackupLevelType.SET.value();
		} else {
			return sessionRouterConfigJAXB.getBackupLevel().value();
		}
	}

	@Override
	public void setReservedThreadNum(int reservedThreadNum) {
		this.reservedThreadNum = reservedThreadNum;
	}

	@Override
	public int getReservedThreadNum() {
		return reservedThreadNum;
	}
}
