/*
 * Hosts a central session server: the constructor builds a SessionManagerImpl from the descriptor,
 * records it in a static table keyed by server name, and prepares a one-thread daemon scheduler
 * and a connection acceptor. export must run before any periodic checking happens; it starts the
 * acceptor, exports the manager under host:listenPort, then schedules CheckServerTimer every
 * resolution milliseconds. unexport reverses this by cancelling the task, unexporting the manager,
 * emptying the static table and destroying the acceptor. Stats and handler-name queries both read
 * the acceptor's handler table.
 */
package jeus.sessionmanager.central;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.network.SessionServerAcceptor;
import jeus.sessionmanager.management.SessionServerStatsHolder;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;
import jeus.util.server.JeusEnvironment;

public class CentralSessionServer {

    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    /**
     * Static, so it is shared by every instance; a second server with the same name replaces the
     * first entry, and unexport on any instance clears all entries.
     */
    private static Hashtable sessionMans = new Hashtable();

    private SessionManager sessionManager;

    private SessionServerAcceptor acceptor;

    private ScheduledThreadPoolExecutor checkServerExecutor;
    private Future checkServerFuture;

    /**
     * Period in milliseconds between checkSession runs; a value of zero or less makes
     * scheduleAtFixedRate throw, which export wraps.
     */
    private long resolution;

    public CentralSessionServer(SessionServerDescriptor desc) throws SessionServerException {
        this.resolution = desc.getResolution();

        sessionManager = new SessionManagerImpl(desc);

        sessionMans.put(desc.getServerName(), sessionManager);

        // A single thread means checks never overlap, and the daemon flag keeps it from holding
        // the JVM open.
        checkServerExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "CentralSessionServer-CheckServerTimer");
                t.setDaemon(true);

                return t;
            }
        });
        acceptor = new SessionServerAcceptor(desc.getReservedThreadNum(), desc.isUseNio());
    }

    public void export(String hostname, J2EEManagedObject mbean) throws SessionServerException {
        try {
            // The acceptor listens on the server's listen port plus 14, where SessionManagerClient
            // reaches the address exported under the listen port.
            acceptor.init(hostname, JeusEnvironment.getListenPort() + 14, mbean);
            sessionManager.export(hostname + ":" + JeusEnvironment.getListenPort(), mbean);

            // First run after 1 ms, then at fixed rate; with resolution 60000 runs start near 1,
            // 60001, 120001 ms.
            checkServerFuture =
                checkServerExecutor.scheduleAtFixedRate(new CheckServerTimer(), 1, resolution, TimeUnit.MILLISECONDS);

            if(logger.isLoggable(JeusMessage_Session2._21015_LEVEL)) {
                logger.log(JeusMessage_Session2._21015_LEVEL, JeusMessage_Session2._21015);
            }
        } catch (Throwable ex) {
            // Any failure becomes SessionServerException, but steps already done, such as an
            // initialized acceptor, are not undone here.
            throw new SessionServerException(JeusMessage_Session2._21016, ex);
        }

    }

    public void unexport() {
        try {
            if (checkServerFuture != null) {
                // Passing true interrupts a check that is running at the time of cancellation.
                checkServerFuture.cancel(true);
                checkServerFuture = null;
            }

            // Inner catch lets table clearing and acceptor shutdown proceed even if the manager
            // fails to unexport.
            try {
                sessionManager.unexport();
            } catch (Throwable ex) {
                if(logger.isLoggable(JeusMessage_Session2._21017_LEVEL)) {
                    logger.log(JeusMessage_Session2._21017_LEVEL, JeusMessage_Session2._21017, ex);
                }
            }

            sessionMans.clear();
            acceptor.destroy();
        } catch (Throwable ex) {
            if(logger.isLoggable(JeusMessage_Session2._21018_LEVEL)) {
                logger.log(JeusMessage_Session2._21018_LEVEL, JeusMessage_Session2._21018, ex);
            }
        }
    }

    /**
     * Set the stats value for Session Server
     */
    public StatsHolder updateStats(SessionServerStatsHolder stats) {
        int size = 0;
        if (acceptor != null) {
            size = acceptor.getHandlers().size();
        }
        // The connection count is the number of acceptor handlers, or 0 when there is no acceptor.
        stats.getConnectionCount().setValue(size);
        return stats;
    }

    /**
     * Returns the list of names of connected JEUS servers
     **/
    public List getHandlerNames() {
        ArrayList ret = new ArrayList();
        if (acceptor != null) {
            Hashtable list = acceptor.getHandlers();

            Enumeration keys = list.keys();
            while (keys.hasMoreElements()) {
                ret.add(keys.nextElement());
            }
        }
        return ret;
    }

    public static SessionManager getSessionManager(String smName) {
        // Guards the Hashtable lookup, which would throw NullPointerException on a null key.
        if (smName == null) {
            return null;
        }
        return (SessionManager) sessionMans.get(smName);
    }

    private class CheckServerTimer implements  Runnable {
        public void run() {
            // Catching Throwable matters because an exception escaping a fixed-rate task cancels
            // all its later runs.
            try {
                sessionManager.checkSession();
            } catch (Throwable ex) {
                if(logger.isLoggable(JeusMessage_Session2._21019_LEVEL)) {
                    logger.log(JeusMessage_Session2._21019_LEVEL, JeusMessage_Session2._21019, ex);
                }
            }
        } 
    }
}
