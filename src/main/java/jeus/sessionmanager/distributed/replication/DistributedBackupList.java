/*
 * Gathers sessions for a bulk backup until a size cap is reached, then hands the whole table to
 * one reader. Calling get disables further adds and returns the live table itself.
 */
package jeus.sessionmanager.distributed.replication;

import java.util.Hashtable;
import java.util.Map;

import jeus.sessionmanager.session.DistributableSession;
import jeus.util.properties.JeusSessionManagerProperties;

public class DistributedBackupList {

    private volatile boolean enable = true;

    private Hashtable backupData = new Hashtable();

    public synchronized boolean add(DistributableSession session) {

        if (enable) {
            if (backupData.size() < JeusSessionManagerProperties.BACKUP_SESSION_UNIT) {
                backupData.put(session.getId(), session);

                return true;
            }
        }
        return false;
    }

    /**
     * The cap is checked before putAll, so with a cap of 100 and 99 stored, adding 50 sessions
     * leaves 149.
     */
    public synchronized boolean add(Map sessions) {

        if (enable) {
            if (backupData.size() < JeusSessionManagerProperties.BACKUP_SESSION_UNIT) {
                backupData.putAll(sessions);
                return true;
            }
        }
        return false;
    }

    private void disable() {
        enable = false;
    }

    /**
     * Once this runs, both add methods return false.
     */
    public synchronized Hashtable get() {
        disable();
        return backupData;
    }

}
