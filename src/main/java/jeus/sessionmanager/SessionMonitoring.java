/*
 * Monitoring view of a session manager: size counts, local session keys and lookups, forced
 * invalidation and removal, and registration of a management bean.
 * SessionManagerFactory.destroyObject casts each manager it destroys to this type and calls
 * destroyMBean before stop, ignoring any Throwable from either call.
 */
package jeus.sessionmanager;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.servlet.http.HttpSession;

import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.session.monitor.SessionInfo;

/**
 * <code>SessionMonitoring</code> provides method that can get session information.
 */
public interface SessionMonitoring {
    SessionInfo getSessionInfo();

    int getAllSessionsSize();
    
    int getActiveSessionsSize();
    
    int getPassivateSessionsSize();
    
    int getLocalSessionsSize();
    
    void createMBean(ObjectName on, String contextName);

    void destroyMBean();
    
    StatsHolder updateStats(SessionContainerStatsHolder scsh);
    
    boolean isExist(String key);
    
    ArrayList getLocalSessionKeys();
    
    boolean invalidateSession(String key);
    
    int removeTimeExceededSession(int removeCount);

    List<HttpSession> getMonitorableSessions(int maxMonitorableSessions);
}
