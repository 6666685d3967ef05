package jeus.sessionmanager.central;

/**
 * The state of one central session server as a session manager sees it: the server it uses, whether
 * it answers, and the numbers of active and passivated sessions.
 */
public interface RemoteCentralSessionServerInfo {
    int getRemoteActiveSessionSize();

    void setRemoteActiveSessionSize(int remoteActiveSessionSize);

    int getRemotePassivatedSessionSize();

    void setRemotePassivatedSessionSize(int remotePassivatedSessionSize);

    String getCurrentServerName();

    void setCurrentServerName(String currentServerName);

    /**
     * True while the server named by getCurrentServerName answers; it is a flag, not a status
     * code.
     */
    boolean isServerStatus();

    void setServerStatus(boolean serverStatus);
}
