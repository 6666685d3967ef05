/*
 * Serializable record of one remote session server as a central session container sees it: the
 * server's name, a boolean status, and how many sessions it holds active and passivated. Because
 * the class implements RemoteCentralSessionServerInfo, instances fit the list that
 * CentralSessionServerInfoImpl.addCurrentServerInfo collects.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

import jeus.sessionmanager.central.RemoteCentralSessionServerInfo;

public class CurrentSessionServerInfo implements Serializable,
        RemoteCentralSessionServerInfo {
    /**
     * Both counts are plain ints that default to 0 until set, and no range check is made, so a
     * negative value is stored as given.
     */
    private int remoteActiveSessionSize;
    private int remotePassivatedSessionSize;
    private String currentServerName;
    /**
     * Defaults to false until setServerStatus is called.
     */
    private boolean serverStatus;

    public int getRemoteActiveSessionSize() {
        return remoteActiveSessionSize;
    }

    public void setRemoteActiveSessionSize(int remoteActiveSessionSize) {
        this.remoteActiveSessionSize = remoteActiveSessionSize;
    }

    public int getRemotePassivatedSessionSize() {
        return remotePassivatedSessionSize;
    }

    public void setRemotePassivatedSessionSize(
            int remotePassivatedSessionSize) {
        this.remotePassivatedSessionSize = remotePassivatedSessionSize;
    }

    public String getCurrentServerName() {
        return currentServerName;
    }

    public void setCurrentServerName(String currentServerName) {
        this.currentServerName = currentServerName;
    }

    public boolean isServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(boolean serverStatus) {
        this.serverStatus = serverStatus;
    }
}
