/*
 * Holds one engine connection to a session server and forwards session calls through it. Each
 * forwarding method takes the read lock and throws message 21401 when no client is connected. Both
 * takeover methods take the write lock to destroy the client and reconnect, possibly to another
 * server, so forwarding calls never see a half-replaced client. Every reconnect attempt raises
 * connectorId, so a takeover requested with an id that is no longer current is ignored. A takeover
 * also sends a fatal e-mail notification on a background thread.
 */
package jeus.sessionmanager.central;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jeus.sessionmanager.Constants;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

/**
 * JEUS 엔진에서 세션 세컨서버 접속에 관한 메서드를 가지고 있는 클래스
 * 
 * */
public final class SessionServerConnector {

    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    /**
     * Null before initialize, after destroy, and after a failed initialize or takeover; forwarding
     * methods check for null under the read lock.
     */
    private SessionManagerClient sessionManagerClient;
    private String serverName;
    private String mailSubject;
    /**
     * Set to 0 by the constructor and raised by one on each initialize, so the first connection
     * gets id 1.
     */
    private int connectorId = -1;

    private final ReentrantReadWriteLock rRWlock;
    private final Lock readLock;
    private final Lock writeLock; // for thread safe

    public SessionServerConnector(String engineName, String svrname) {
        // Fair mode, so waiting takeovers and forwarding calls acquire the lock roughly in arrival
        // order.
        this.rRWlock = new ReentrantReadWriteLock(true);
        this.readLock = rRWlock.readLock();
        this.writeLock = rRWlock.writeLock();
        this.serverName = svrname;
        this.mailSubject = "[FATAL] [" + engineName + "] " + "Session Clustering Error Notify";
        connectorId = 0;
    }

    /**
     * 세션 세컨 서버 접속자를 초기화 한다.
     * 
     * @param readTimeout 세션서버에게 요청을 보내고 응답이 오기를 기다리는 제한 시간
     * @throws Exception 접속 실패시 발생
     */
    public void initialize(long connectTimeout, long readTimeout) throws Exception {
        // Keeps the server name given to the constructor; only takeover switches it through the
        // private overload.
        initialize(null, connectTimeout, readTimeout);
    }

    private void initialize(String serverName, long connectTimeout, long readTimeout) throws Exception {
        if (serverName != null) {
            this.serverName = serverName;
        }
        // Wraps before overflow: at Integer.MAX_VALUE the id becomes 0 and the increment below
        // makes it 1, so ids stay within 1 to MAX_VALUE.
        if (connectorId >= Integer.MAX_VALUE) {
            connectorId = 0;
        }
        connectorId++;

        sessionManagerClient = new SessionManagerClient(connectorId, this.serverName, connectTimeout, readTimeout);

        // On failure the half-built client is destroyed and the field cleared before rethrowing,
        // so later calls fail with 21401 instead of using a broken connection.
        try {
            sessionManagerClient.initialize();
        } catch (Exception e) {
            sessionManagerClient.destroy();
            sessionManagerClient = null;
            throw new Exception("Initializing a session manager client failed.", e);
        }
    }

    /**
     * Takes no lock itself; takeover calls it while holding the write lock. Message 21400 is
     * logged even when no client was connected.
     */
    public void destroy() {
        if (sessionManagerClient != null) {
            sessionManagerClient.destroy();
            sessionManagerClient = null;
        }

        if (logger.isLoggable(JeusMessage_Session2._21400_LEVEL))
            logger.log(JeusMessage_Session2._21400_LEVEL, JeusMessage_Session2._21400, serverName);
    }

    public void addSession(String id, byte data[]) throws Exception {
        // Read lock, so many forwarding calls can run together, but none overlaps a takeover that
        // replaces the client.
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }

            sessionManagerClient.addSession(id, data);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same as the two-argument form, with tac passed through unchanged.
     */
    public void addSession(String id, byte data[], int tac) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }

            sessionManagerClient.addSession(id, data, tac);
        } finally {
            readLock.unlock();
        }
    }

    public void addNewSession(String id, byte data[]) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }

            sessionManagerClient.addNewSession(id, data);
        } finally {
            readLock.unlock();
        }
    }

    public void addNewSession(String id, byte data[], int tac) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }

            sessionManagerClient.addNewSession(id, data, tac);
        } finally {
            readLock.unlock();
        }
    }

    public byte[] getSession(String id) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            // Forwards to the client's getServletSession, whereas findSession below calls the
            // client's getSession.
            return sessionManagerClient.getServletSession(id);
        } finally {
            readLock.unlock();
        }
    }

    public byte[] findSession(String id) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            return sessionManagerClient.getSession(id);
        } finally {
            readLock.unlock();
        }
    }

    public void removeSession(String id) throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }

            sessionManagerClient.removeSession(id);
        } finally {
            readLock.unlock();
        }
    }

    public int getAllSessionsSize() throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            return sessionManagerClient.getAllSessionsSize();
        } finally {
            readLock.unlock();
        }
    }

    public int getActiveSessionsSize() throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            return sessionManagerClient.getActiveSessionsSize();
        } finally {
            readLock.unlock();
        }
    }

    public int getPassivateSessionsSize() throws Exception {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            return sessionManagerClient.getPassivateSessionsSize();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Opens a separate short-lived connection to svrname without touching the main client or the
     * lock. Returns true only if initialize succeeds and isRecovery reports true. The connection
     * is destroyed on every path, and failures are logged with message 21402 and give false.
     */
    public boolean checkReady(String svrname, long connectTimeout, long readTimeout) {
        SessionManagerClient conn = new SessionManagerClient(svrname, connectTimeout, readTimeout);
        try {
            conn.initialize();
            if (conn.isRecovery()) {
                conn.destroy();
                conn = null;
                return true;
            }
            else {
                conn.destroy();
                conn = null;
                return false;
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Session2._21402_LEVEL)) {
                logger.log(JeusMessage_Session2._21402_LEVEL, JeusMessage_Session2._21402, svrname, e);
            }
            conn.destroy();
            conn = null;
            return false;
        }
    }

    /**
     * 세션 세컨 서버 접속자를 alternate 서버로 다시 접속시킨다.
     * 
     * @param readTimeout 세션서버에게 요청을 보내고 응답이 오기를 기다리는 제한 시간
     */
    public void takeover(String altServer, boolean forced, String cause, long connectTimeout, long readTimeout) {
        // The write lock covers the whole reconnect, so no forwarding call runs between destroying
        // the old client and creating the new one.
        writeLock.lock();
        try {
            takeoverNotThreadSafe(altServer, forced, cause, connectTimeout, readTimeout);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * For a caller that saw a failure on connection checkingId. The id is tested once without the
     * lock to return quickly, then again under the write lock because another thread may have
     * reconnected meanwhile. The target is whichever of server1 and server2 is not the current
     * server: with current A and the pair A, B it picks B. The takeover is forced when the
     * exception is an IOException or RemoteException.
     */
    public void takeover(String server1, String server2, int checkingId, String cause, Exception exception,
            long connectTimeout, long readTimeout) {
        if (checkingId != connectorId)
            return;

        String altServer;
        writeLock.lock();
        try {
            if (checkingId != connectorId)
                return;

            if (serverName.equals(server1)) {
                altServer = server2;
            } else {
                altServer = server1;
            }

            // When the pair offers no other server, the connection is left as it is.
            if (altServer == null)
                return;
            takeoverNotThreadSafe(altServer, isFatalError(exception), cause, connectTimeout, readTimeout);
        } finally {
            writeLock.unlock();
        }
    }

    private void takeoverNotThreadSafe(String altServer, boolean forced, String cause, long connectTimeout,
            long readTimeout) {
        // An unforced takeover is dropped while the current client still answers alive.
        // checkConnector takes the read lock, which works here because the holder of a
        // ReentrantReadWriteLock write lock may also acquire its read lock.
        if ((forced == false) && checkConnector()) {
            return;
        }

        // A null target means reconnecting to the same server.
        if (altServer == null) {
            altServer = serverName;
        }

        emailNotify(altServer, cause);
        // release
        destroy();
        // init again ,anyway
        try {
            // A failed reconnect is only logged with 21403; the client stays null, so forwarding
            // calls throw 21401 until a later takeover or initialize succeeds.
            initialize(altServer, connectTimeout, readTimeout);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Session2._21403_LEVEL)) {
                logger.log(JeusMessage_Session2._21403_LEVEL, JeusMessage_Session2._21403, altServer, e);
            }
        }
    }

    // email notify
    private final void emailNotify(final String altServer, final String cause) {
        // Sending from a new daemon thread keeps the takeover, which holds the write lock, from
        // waiting on mail delivery, and the thread cannot keep the JVM running; any exception
        // while building or sending the message is discarded.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    String msg = ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21404,
                            new String[] { altServer, serverName, cause });
                    if (logger.isLoggable(JeusMessage_Session2._21404_LEVEL))
                        logger.sendEmailNotification(JeusMessage_Session2._21404_LEVEL, mailSubject, msg);
                } catch (Exception e) {
                }
            }
        };
        Thread email = new Thread(runner);
        email.setDaemon(true);
        email.start();
    }

    /**
     * Returns false when there is no client or alive throws, and true otherwise; the exception for
     * a missing client only routes that case into the false branch.
     */
    public boolean checkConnector() {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21401, serverName));
            }
            sessionManagerClient.alive();
        } catch (Exception e) {
            return false;
        } finally {
            readLock.unlock();
        }
        return true;
    }

    private boolean isFatalError(Exception e) {
        return (e instanceof IOException || e instanceof RemoteException);
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Unlike the other forwarding methods it logs 21401 and reports 0 instead of throwing when no
     * client is connected.
     */
    public int getCurrentConnections() {
        readLock.lock();
        try {
            if (sessionManagerClient == null) {
                if (logger.isLoggable(JeusMessage_Session2._21401_LEVEL))
                    logger.log(JeusMessage_Session2._21401_LEVEL, JeusMessage_Session2._21401, serverName);
                return 0;
            }
            return sessionManagerClient.getCurrentConnections();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Read without the lock; the second takeover overload compares its caller's id against this
     * value.
     */
    public int getConnectorId() {
        return connectorId;
    }

}
