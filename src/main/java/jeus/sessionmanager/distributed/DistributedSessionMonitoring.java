/*
 * Monitoring view that adds connection status, server identity, the passivation timeout and the
 * network timeouts to basic session monitoring.
 */
package jeus.sessionmanager.distributed;

import java.util.Hashtable;

import jeus.sessionmanager.SessionMonitoring;

public interface DistributedSessionMonitoring extends SessionMonitoring {
	public Hashtable getConnectionStatus();

	public DistributedSessionServerInfo getServerInfo();
	
	public void setPassivationTimeout(long passivationTimeout);
	public long getPassivationTimeout();
	
	public void setReadTimeout(long readTimeout) ;
	public void setConnectTimeout(long connectTimeout);
	public long getReadTimeout();
	public long getConnectTimeout();
	
}
