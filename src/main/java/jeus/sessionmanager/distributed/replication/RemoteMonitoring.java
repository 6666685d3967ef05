/*
 * Reports connection status as a Hashtable and a connection count.
 */
package jeus.sessionmanager.distributed.replication;

import java.util.Hashtable;

public interface RemoteMonitoring {
    public Hashtable getConnectionStatus();

    public long getConnectionCount();
}
