/*
 * Records the state of one pooled connection, namely its id, use count, generation, active and
 * disposable flags and last state change time, along with the traces of the connection handles
 * currently registered for it. Traces are kept in a map keyed by each handle's toString, added by
 * setConnectionTrace and removed by unsetConnectionTrace.
 */
package jeus.jdbc.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jeus.jdbc.common.JeusConnectionImpl;

/**
 * 커넥션 풀의 커넥션 정보를 나타낸다.
 */
public class PooledConnectionInfo implements Serializable {
	private int generation;
	private int useCount;
	private String connectionId;
	private boolean isActive;
	private long stateChangedTime;
	private boolean disposable;
	/**
	 * Keyed by a handle's toString; a second handle with the same string replaces the earlier
	 * entry.
	 */
	private HashMap traceList;

	public PooledConnectionInfo(String connectionId, boolean isActive,
			int useCount, long stateChangedTime, int generation,
			boolean disposable) {
		this.connectionId = connectionId;
		this.isActive = isActive;
		this.useCount = useCount;
		this.stateChangedTime = stateChangedTime;
		this.generation = generation;
		this.disposable = disposable;
		this.traceList = new HashMap();
	}

	public int getUseCount() {
		return useCount;
	}

	public void incUseCount() {
		useCount++;
	}

	public String getConnectionId() {
		return connectionId;
	}

	// setting for connection Id
	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public long getStateChangedTime() {
		return stateChangedTime;
	}

	public void setStateChangedTime(long stateChangedTime) {
		this.stateChangedTime = stateChangedTime;
	}

	public boolean isDisposable() {
		return disposable;
	}

	public void setDisposable(boolean disposable) {
		this.disposable = disposable;
	}

	public void setConnectionTrace(JeusConnectionImpl jeusConn) {
		traceList.put(jeusConn.toString(), jeusConn.getConnectionTrace());
	}

	public Map getConnectionTraces() {
		// Returns a shallow copy, so callers can change the returned map without changing this
		// object's entries.
		return (HashMap) traceList.clone();
	}

	public void unsetConnectionTrace(JeusConnectionImpl jeusConn) {
		traceList.remove(jeusConn.toString());
	}

	public boolean shouldShowTraceInformation() {
		// Copies the map only to test it; true while at least one trace is registered.
		return !getConnectionTraces().isEmpty();
	}
}
