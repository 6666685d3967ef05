/*
 * Configuration contract for a distributed session manager, adding network, server identity,
 * failover and backup settings to the base manager and FileDB settings; BackupStore hands it to
 * FileDB when it opens its file store.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.ManagerConfig;
import jeus.util.HostInfo;

public interface DistributedManagerConfig extends ManagerConfig, FileDBConfig {
    public final static int BACKUP_LEVEL_SET = 1;
    public final static int BACKUP_LEVEL_GET = 2;
    /**
     * The levels combine as bits: ALL equals SET | GET, that is 1 | 2 = 3.
     */
    public final static int BACKUP_LEVEL_ALL = 3; // set and get
	
    public long getConnectTimeout();
    public void setConnectTimeout(long connectTimeout);
    
    public long getReadTimeout();
    public void setReadTimeout(long readTimeout);
    
    public String getServerId();
    public void setServerId(String serverId);
    
    public String getBackupServerId();
    public void setBackupServerId(String backupServerId);
    
    public void setSessionManagerName(String sessionManagerName);
    public String getSessionManagerName();
    
    public HostInfo getServerHostInfo();
    
    public HostInfo getBackupServerHostInfo();
    
    public int getBackupLevelInt();
    public void setBackupLevelInt(int backupLevelInt);
    
    public long getFailoverDelay();
    public void setFailoverDelay(long failoverDelay);
    
    public long getRestartDelay();
    public void setRestartDelay(long restartDelay);
    
    public String getNetworkScope();
    public void setNetworkScope(String networkScope);
    
    public boolean isStopWithPassivation();
    public void setStopWithPassivation(boolean stopWithPassivation);
    
    public int getReservedThreadNum();
    public void setReservedThreadNum(int reservedThreadNum);
    
    public String getClusterName();
    public void setClusterName(String clusterName);
}
