/*
 * Keeps active sessions in the inherited sessions map, keyed by internal id, while the superclass
 * creates, destroys and passivates them. The create methods register what the superclass returns,
 * and destroy, passivate and doStop remove entries. Lookups by external id pass the id through the
 * router's strip before reading the map. Scavenging is serialized by an atomic flag and the last
 * time stamp.
 */
package jeus.sessionmanager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.SessionContainerMo;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.monitor.SessionInfo;
import jeus.util.message.JeusMessage_Session4;

/**
 * Session manager that keeps
 * all active Sessions in local memory.
 */
public class StandardSessionManager extends AbstractSessionManager {

    public StandardSessionManager (SessionFactory sessionFactory, SessionConfig config) {
        super(sessionFactory, config);
        setName("LocalMemory");
    }

    /*-------------------------------------------------------------------------------------
     * Session Manipulations
     * -----------------------------------------------------------------------------------*/
    public void updateSession(Session session, boolean synchronousSending) throws Exception {
    }

    /**
     * Each mapped session goes through this class's destroy, which also removes it from the map,
     * before the superclass stop runs.
     */
    protected void doStop(Object[] params) throws Throwable {
        Iterator i = sessions.values().iterator();
        while(i.hasNext()) {
            destroy((Session)i.next());
        }

        super.doStop(params);
    }

    /**
     * Registering under the internal id is what lets getSession, isExist and invalidateSession
     * find the session later; the indexed variant below does the same.
     */
    public Session createSession(String sessionId, Object params)  {
        Session session  = super.createSession(sessionId, params);
        sessions.put(session.getInternalId(), session);

        return session;
    }

    public Session createIndexedSession(int index, String indexFieldName, String sessionId, Object params) {
        Session session = super.createIndexedSession(index, indexFieldName, sessionId, params);
        sessions.put(session.getInternalId(), session);

        return session;
    }

    /**
     * A null session is ignored; otherwise the map entry is removed before the superclass destroy
     * runs, so lookups stop returning the session first.
     */
    public void destroy(Session session) {
        if (session == null) {
            return;
        }

        sessions.remove(session.getInternalId());
        super.destroy(session);
    }

    /**
     * Returns null for a null id, for an id whose stripped form has no entry, and for a found
     * session that validate rejects.
     */
    public Session getSession(String sessionId) {
        if (sessionId == null)
            return null;

        Session session = (Session)sessions.get(config.getRouter().strip(sessionId));
        if (!validate(session)) {
            return null;
        }
        return session;
    }

    /*-------------------------------------------------------------------------------------
     * Scavenge
     * -----------------------------------------------------------------------------------*/
    public void scavenge(long timeStamp) {
        // Only one thread scavenges at a time: a caller that loses the compareAndSet returns at
        // once instead of waiting.
        if (!scavengeFlag.compareAndSet(false, true)) {
            return;
        }

        try {
            // A repeated call with the same time stamp is skipped, so one tick scavenges at most
            // once; the finally block still releases the flag.
            if (scavengeTimeStamp == timeStamp) {
                return;
            }
            scavenge();
        } catch (Throwable t) {
        } finally {
            // The stamp is recorded even when scavenge throws, so a failing tick is not retried:
            // after a call with 100, a second call with 100 returns early and a call with 101
            // scavenges again.
            scavengeTimeStamp = timeStamp;
            scavengeFlag.compareAndSet(true, false);
        }
    }

    /*-------------------------------------------------------------------------------------
     * ManagerConfig, SessionInfo
     * -----------------------------------------------------------------------------------*/
    public ManagerConfig getManagerConfig() {
        return null;
    }

    public SessionInfo getSessionInfo() {
        SessionInfo sessionInfo = new SessionInfo();

        // The local size is the map's own size, not getCurrentSessionCount as used by the MBean
        // counts below.
        sessionInfo.setLocalSessionSize(sessions.size());

        return sessionInfo;
    }

    /*-------------------------------------------------------------------------------------
     * MBean Operation
     * -----------------------------------------------------------------------------------*/
    public int getAllSessionsSize() {
        // The all, active and local counts report this same value, and the passivated count is
        // fixed at zero.
        return getCurrentSessionCount();
    }

    public int getActiveSessionsSize() {
        return getAllSessionsSize();
    }

    public int getPassivateSessionsSize() {
        return 0;
    }

    public int getLocalSessionsSize() {
        return getAllSessionsSize();
    }

    public void createMBean(ObjectName parent, String exportName) {
        // Only the first successful call creates the MBean; if the name is already registered, the
        // failure is logged and the field stays null, so a later call tries again.
        if (sessionManagedObject == null) {
            try {
                sessionManagedObject = SessionContainerMo.createMBean(exportName, parent, this);
            } catch (InstanceAlreadyExistsException e) {
                if (logger.isLoggable(JeusMessage_Session4._47804_LEVEL)) {
                    logger.log(JeusMessage_Session4._47804_LEVEL, JeusMessage_Session4._47804,
                            new String[]{getInfo(), exportName}, e);
                }
            }
        }
    }

    /**
     * Only the local session count of the holder is set, from the active size, and the same holder
     * is returned.
     */
    public StatsHolder updateStats(SessionContainerStatsHolder stats) {
        int active_size = getActiveSessionsSize();
        stats.getLocalSessionCount().setValue(active_size);
        return stats;
    }

    /**
     * Unlike getSession, presence alone counts here: validate is not called, so a session that
     * getSession would reject still reports true.
     */
    public boolean isExist(String key) {
        if (key == null)
            return false;

        Session session = (Session)sessions.get(config.getRouter().strip(key));
        if (session == null)
            return false;

        return true;
    }

    public ArrayList getLocalSessionKeys() {
        // Returns a new list copied from the key set, so changes the caller makes to it do not
        // touch the map.
        return new ArrayList(((AbstractMap) sessions).keySet());
    }

    public boolean invalidateSession(String id) {
        if (id == null)
            return false;

        // As in isExist, there is no validate check before destroying; true means a session was
        // found and destroyed.
        Session session = (Session)sessions.get(config.getRouter().strip(id));
        if (session == null)
            return false;

        destroy(session);
        return true;
    }
    /*-------------------------------------------------------------------------------------
     * For Passivate
     * -----------------------------------------------------------------------------------*/
    public void passivate(Session session) {
        if (session == null) {
            return;
        }

        // The superclass passivates before the entry is removed, the reverse of the order destroy
        // uses.
        super.passivate(session);
        sessions.remove(session.getInternalId());
    }

    /*-------------------------------------------------------------------------------------
     * For Debug
     * -----------------------------------------------------------------------------------*/
    public String toString() {
        return "StandardSessionManager[" + getName() + "]";
    }
}
