/*
 * Holds one session server's configuration as a serializable bean with plain setters and getters,
 * covering type, timeouts, file database settings, check timing and recovery mode. The type, check
 * level and recovery mode options are matched case-insensitively and stored as a string plus an
 * int code, and null or unknown input falls back to a default pair. validate checks the numeric
 * fields once the setters have run. The static getters first run a one-time setup step guarded by
 * an atomic flag, which reset clears.
 */
package jeus.descriptor.jeusserver;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_Session0;
import jeus.xml.binding.jeusDD.ClusterType;

public class SessionServerDescriptor implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds, and changing
	 * it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = -1560456461846183909L;

	/**
	 * These are the codes that getTypeInt returns: setType maps "primary" to 0 and "backup" to 1,
	 * and maps null or unknown strings to 0.
	 */
	public static final int TYPE_PRIMARY_INT 			= 0;
	public static final int TYPE_BACKUP_INT 			= 1;

	public static final int DEFAULT_TYPE_INT 			= TYPE_PRIMARY_INT;

	private static final String TYPE_PRIMARY 			= "primary";
	private static final String TYPE_BACKUP 			= "backup";

	private static final String DEFAULT_TYPE 			= TYPE_PRIMARY;

	
	/**
	 * These check level codes are private, yet getCheckLevelInt returns one of them: set is 0,
	 * modified is 1, all is 2.
	 */
	private static final int CHECK_LEVEL_SET_INT 		= 0;
	private static final int CHECK_LEVEL_MODIFIED_INT	= 1;
	private static final int CHECK_LEVEL_ALL_INT 		= 2;
	
	private static final int DEFAULT_CHECK_LEVEL_INT 	= CHECK_LEVEL_SET_INT;
	
	private static final String CHECK_LEVEL_SET 		= "set";
	private static final String CHECK_LEVEL_MODIFIED 	= "modified";
	private static final String CHECK_LEVEL_ALL 		= "all";
	
	private static final String DEFAULT_CHECK_LEVEL 	= CHECK_LEVEL_SET;
	
	
	/**
	 * getRecoveryModeInt returns one of these codes: active is 0, none is 1, all is 2. Null or
	 * unknown strings give 0.
	 */
	public static final int RECOVERY_MODE_ACTIVE_INT 	= 0;
	public static final int RECOVERY_MODE_NONE_INT 		= 1;
	public static final int RECOVERY_MODE_ALL_INT 		= 2;
	
	public static final int DEFAULT_RECOVERY_MODE_INT 	= RECOVERY_MODE_ACTIVE_INT;
	
	private static final String RECOVERY_MODE_ACTIVE 	= "active";
	private static final String RECOVERY_MODE_NONE 		= "none";
	private static final String RECOVERY_MODE_ALL 		= "all";
	
	private static final String DEFAULT_RECOVERY_MODE 	= RECOVERY_MODE_ACTIVE;
	
	/**
	 * Set by the first call to makeupSessionServerDescriptor so later calls skip the setup; reset
	 * clears it so the setup can run again.
	 */
	private static final AtomicBoolean MAKEUP_DESCRIPTOR = new AtomicBoolean(false);
	
	/**
	 * Static descriptors returned by the two static getters once the setup step has run.
	 */
	private static SessionServerDescriptor primarySessionServerDesc = null;
	private static SessionServerDescriptor backupSessionServerDesc = null;
	
	/*
	 * start to define a member variables
	 */
	
	private String serverName = null;
	private String backupName = null;
	
	/**
	 * setType keeps this pair in step. setTypeInt is private, so the int code cannot drift from
	 * the string.
	 */
	private int typeInt;
	private String type;
	
	private long resolution;
	
	private int reservedThreadNum;
	
	private boolean useNio;
	
	private long connectTimeout;
	private long readTimeout;
	
	private long passivationTimeout;
	private long removalTimeout;
	
	private String fileDbPath;
	private String fileDbName;
	
	private int minHole;
	private float packingRate;
	
	private long checkTimeout;
	private int backupTrigger;
	
	private int checkLevelInt;
	private String checkLevel;
	
	private int recoveryModeInt;
	private String recoveryMode;
	
	private String replicatedServer;
	
	/*
	 * (start)end of defining a member variables
	 */
	
	
	public void validate() throws JeusException {
		// Checks stop at the first failure. A freshly built instance fails here, because
		// resolution starts at 0 for a primitive long.
		if(resolution <= 0) 	throw new JeusException(JeusMessage_Session0._1200, String.valueOf(resolution));
		if(minHole < 1) 
			throw new JeusException(JeusMessage_Session0._1029, new String[]{Integer.toString(minHole)});
		// The range is inclusive: 0.0 and 1.0 pass, 1.01 fails.
		if(packingRate < 0.0 || packingRate > 1) 
			throw new JeusException(JeusMessage_Session0._1030, new String[]{Float.toString(packingRate)});
		if(checkTimeout <= 0) 
			throw new JeusException(JeusMessage_Session0._1031, new String[]{Long.toString(checkTimeout)}); 
		if(backupTrigger <= 0) 
			throw new JeusException(JeusMessage_Session0._1032, new String[]{Long.toString(backupTrigger)});
		
	}
	
	/*
	 * start to define a get/set methods
	 * 
	 */
	
	public String getServerName() 		{ return serverName; 		}
	public String getBackupName() 		{ return backupName; 		}
	
	public int getTypeInt() 			{ return typeInt; 			}
	public String getType() 			{ return type; 				}
	
	public long getResolution() 		{ return resolution; 		}

	public boolean isUseNio() 			{ return useNio; 			}
	public long getConnectTimeout()		{ return connectTimeout; 	}
	public long getReadTimeout() 		{ return readTimeout; 		}
	
	public long getPassivationTimeout() { return passivationTimeout; }
	public long getRemovalTimeout() 	{ return removalTimeout; 	}
	
	public String getFileDbPath() 		{ return fileDbPath; 		}
	public String getFileDbName() 		{ return fileDbName; 		}
	
	public int getMinHole() 			{ return minHole; 			}
	public float getPackingRate() 		{ return packingRate; 		}
	
	public long getCheckTimeout() 		{ return checkTimeout; 		}
	public int getBackupTrigger() 		{ return backupTrigger; 	}
	
	public int getCheckLevelInt() 		{ return checkLevelInt; 	}
	public String getCheckLevel() 		{ return checkLevel; 		}
	
	public int getRecoveryModeInt() 	{ return recoveryModeInt; 	}
	public String getRecoveryMode() 	{ return recoveryMode; 		}
	
	public String getReplicatedServer() { return replicatedServer; 	}
	
	public void setServerName(String serverName) 	{ this.serverName = serverName; 	}
	public void setBackupName(String backupName) 	{ this.backupName = backupName; 	}
	
	private void setTypeInt(int typeInt) { this.typeInt = typeInt; }
	/**
	 * For a matching value the caller's spelling is stored as given. For example "BACKUP" gives
	 * type "BACKUP" with typeInt 1, so getType can differ in case from the constant.
	 */
	public void setType(String type)
	{
		if(type == null) {
			this.type = TYPE_PRIMARY;
			setTypeInt(TYPE_PRIMARY_INT);
			return;
		}
		if(type.equalsIgnoreCase(TYPE_PRIMARY)) {
			this.type = type;
			setTypeInt(TYPE_PRIMARY_INT);
		} else if(type.equalsIgnoreCase(TYPE_BACKUP)) { 
			this.type = type;
			setTypeInt(TYPE_BACKUP_INT); 
		} else {
			// Any unrecognised string, such as "standby", is replaced by "primary" with code 0
			// rather than rejected.
			this.type = DEFAULT_TYPE;
			setTypeInt(DEFAULT_TYPE_INT);
		}
	}
	public void setResolution(long resolution) { this.resolution = resolution; }
	public void setUseNio(boolean useNio) { this.useNio = useNio; }
	public void setConnectTimeout(long connectTimeout) { this.connectTimeout = connectTimeout; }
	public void setReadTimeout(long readTimeout) { this.readTimeout = readTimeout; }
	
	public void setPassivationTimeout(long passivationTimeout) { this.passivationTimeout = passivationTimeout; }
	public void setRemovalTimeout(long removalTimeout) { this.removalTimeout = removalTimeout; }
	
	public void setFileDbPath(String fileDbPath) { this.fileDbPath = fileDbPath; }
	public void setFileDbName(String fileDbName) { this.fileDbName = fileDbName; }
	
	public void setMinHole(int minHole) { this.minHole = minHole; }
	public void setPackingRate(float packingRate) { this.packingRate = packingRate; }
	
	public void setCheckTimeout(long checkTimeout) { this.checkTimeout = checkTimeout; }
	public void setBackupTrigger(int backupTrigger) { this.backupTrigger = backupTrigger; }
	
	private void setCheckLevelInt(int checkLevelInt) { this.checkLevelInt = checkLevelInt; }
	/**
	 * Follows the same pattern as setType: null or an unknown value becomes "set" with code 0,
	 * while "Modified" keeps that spelling with code 1.
	 */
	public void setCheckLevel(String checkLevel)
	{
		if(checkLevel == null) {
			this.checkLevel = CHECK_LEVEL_SET;
			setCheckLevelInt(CHECK_LEVEL_SET_INT);
			return;
		} 
		if(checkLevel.equalsIgnoreCase(CHECK_LEVEL_SET)) {
			this.checkLevel = checkLevel;
			setCheckLevelInt(CHECK_LEVEL_SET_INT);
		} else if(checkLevel.equalsIgnoreCase(CHECK_LEVEL_MODIFIED)) {
			this.checkLevel = checkLevel;
			setCheckLevelInt(CHECK_LEVEL_MODIFIED_INT);
		} else if(checkLevel.equalsIgnoreCase(CHECK_LEVEL_ALL)) {
			this.checkLevel = checkLevel;
			setCheckLevelInt(CHECK_LEVEL_ALL_INT);
		} else {
			this.checkLevel = DEFAULT_CHECK_LEVEL;
			setCheckLevelInt(DEFAULT_CHECK_LEVEL_INT);
		}
	}
	
	private void setRecoveryModeInt(int recoveryModeInt) { this.recoveryModeInt = recoveryModeInt; }
	/**
	 * "all" is tested before "none", but since the strings differ the order does not change the
	 * result. An unknown value becomes "active" with code 0.
	 */
	public void setRecoveryMode(String recoveryMode)
	{
		if(recoveryMode == null) {
			this.recoveryMode = RECOVERY_MODE_ACTIVE;
			setRecoveryModeInt(RECOVERY_MODE_ACTIVE_INT);
			return;
		}
		if(recoveryMode.equalsIgnoreCase(RECOVERY_MODE_ACTIVE)) {
			this.recoveryMode = recoveryMode;
			setRecoveryModeInt(RECOVERY_MODE_ACTIVE_INT);
		} else if(recoveryMode.equalsIgnoreCase(RECOVERY_MODE_ALL)) {
			this.recoveryMode = recoveryMode;
			setRecoveryModeInt(RECOVERY_MODE_ALL_INT);
		} else if(recoveryMode.equalsIgnoreCase(RECOVERY_MODE_NONE)) {
			this.recoveryMode = recoveryMode;
			setRecoveryModeInt(RECOVERY_MODE_NONE_INT);
		} else {
			this.recoveryMode = DEFAULT_RECOVERY_MODE;
			setRecoveryModeInt(DEFAULT_RECOVERY_MODE_INT);
		}
	}
	
	public void setReplicatedServer(String replicatedServer) { this.replicatedServer = replicatedServer; }
	
	
	/*
	 * 
	 * end of defining a get/set methods
	 */
	
	
	public static SessionServerDescriptor getPrimarySessionServerDesc() throws IOException, JAXBException {
		// Runs the guarded setup before reading the static field, so this can throw when the
		// server has no cluster configuration.
		makeupSessionServerDescriptor();
		return primarySessionServerDesc;
	}
	
	public static SessionServerDescriptor getBackupSessionServerDesc() throws IOException, JAXBException {
		makeupSessionServerDescriptor();
		return backupSessionServerDesc;
	}
	
	private static void makeupSessionServerDescriptor() throws IOException, JAXBException {
		// Only the first caller after start or reset gets past this line, and every other caller
		// returns at once. Because the flag is set before the cluster check, a later call after a
		// thrown IOException returns without repeating the check until reset is called.
		if(!MAKEUP_DESCRIPTOR.compareAndSet(false, true)) { return; }
		
		JEUSConfigurationRoot jeusConfigurationRoot = JEUSConfigurationRoot.getInstance();
		JEUSServerDescriptor serverDesc = jeusConfigurationRoot.getServerDescriptor();
		ClusterType clusterType = serverDesc.getClusterType();
		// A server whose descriptor has no cluster element is rejected with an IOException.
		if (clusterType == null) {
			throw new IOException("This server is not clustered");
		}
	}
	
	public static void reset() {
		// Clearing the flag has no effect if it is already false. The static descriptor fields are
		// left as they are.
		MAKEUP_DESCRIPTOR.compareAndSet(true, false);
	}

	public void setReservedThreadNum(int reservedThreadNum) {
		this.reservedThreadNum = reservedThreadNum;
		
	}

	public int getReservedThreadNum() {
		return reservedThreadNum;
	}
	
}
