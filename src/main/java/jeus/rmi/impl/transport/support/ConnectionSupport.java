package jeus.rmi.impl.transport.support;

import jeus.rmi.impl.transport.Connection;

/**
 * Base of connections: keeps the time of the connection's last use, for the checks of idle
 * connections.
 */
public abstract class ConnectionSupport implements Connection {

    /** Time (milliseconds) the connection was last handed back to its channel. */
    protected long lastuse = System.currentTimeMillis();

    public void setLastUseTime(long time) {
        lastuse = time;
    }

    public long getLastUseTime() {
        return lastuse;
    }

    /**
     * A subclass that returns false makes ChannelSupport.free close the connection instead of
     * keeping it.
     */
    public boolean isReusable() {
        return true;
    }
}
