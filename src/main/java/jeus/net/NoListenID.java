package jeus.net;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import jeus.util.net.NetworkConstants;

/**
 * Identity of a side that only connects and never listens, such as a client. Every instance is a
 * distinct identity.
 */
public class NoListenID implements SocketID, Serializable {
	private static final long serialVersionUID = 1L;

	private static final AtomicLong counter = new AtomicLong();
	/**
	 * Shared by all instances of one class load. Together with the counter, it keeps ids from a
	 * restarted process, whose counter starts at 1 again, unequal to earlier ones.
	 */
	private static final long startTime = System.currentTimeMillis();

	private final int connectionType;
	private final String host;
	private final long id;
	private final long time;

	public NoListenID() {
		// -1 when no connection type is given.
		this(-1);
	}

	public NoListenID(int connectionType) {
		this.connectionType = connectionType;
		this.host = NetworkConstants.LOCAL_HOSTADDRESS;
		this.id = counter.incrementAndGet();
		this.time = startTime;
	}

	public String getHost() {
		return host;
	}

	public int getBasePort() {
		return 0;
	}

	public String getVirtualID() {
		return null;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public boolean isServer() {
		return false;
	}

	/**
	 * Always true: no one can connect to a side that does not listen, so it must open the
	 * connection itself.
	 */
	public boolean needConnect(SocketID socketID) {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NoListenID)) {
			return false;
		}
		NoListenID other = (NoListenID) obj;
		// The connection type takes no part in equality.
		return id == other.id && time == other.time && host.equals(other.host);
	}

	@Override
	public int hashCode() {
		return (int) (id ^ time) ^ host.hashCode();
	}

	@Override
	public String toString() {
		return "NoListenID(" + host + ", " + id + ", type=" + connectionType + ")";
	}
}
