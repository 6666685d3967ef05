/*
 * Serializable record of one pooled connection's bookkeeping: id, generation, use count, active
 * flag, timestamps and the thread using it. It also keeps traces of where handles were opened,
 * keyed by handle name. The connection reference is transient, so a deserialized copy has no
 * connection.
 */
package jeus.connector.pool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhysicalConnectionInfo implements Serializable {
	private static final long serialVersionUID = -1726396225271644747L;
	
	private transient PhysicalConnection phyConn;
	private int generation;
	private int useCount;
	private String connectionId;
	private AtomicBoolean isActive;
	private long stateChangedTime;
	private long stateTime;
	private boolean disposable;
	private Map<String, Throwable> traceList;
	private String threadNameInUse;

	public PhysicalConnectionInfo(PhysicalConnection phyConn, String connectionId, boolean isActive, int useCount,
			long stateChangedTime, int generation, boolean disposable) {
		// Both constructors create the flag and the trace map, so neither field is ever null.
		this.isActive = new AtomicBoolean();
		this.traceList = new HashMap<>();

		this.phyConn = phyConn;
		this.connectionId = connectionId;
		this.isActive.set(isActive);
		this.useCount = useCount;
		this.stateChangedTime = stateChangedTime;
		this.generation = generation;
		this.disposable = disposable;
	}

	public PhysicalConnectionInfo() {
		this.isActive = new AtomicBoolean();
		this.traceList = new HashMap<>();
	}

	public PhysicalConnection getPhysicalConnection() {
		return phyConn;
	}

	public int getUseCount() {
		return useCount;
	}

	public void incrementUseCount() {
		useCount++;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	public boolean isActive() {
		return isActive.get();
	}

	/**
	 * Flips the flag only from the opposite state and returns false if it already had the
	 * requested value; for example, calling it with true on an active entry returns false.
	 */
	public boolean compareAndSetIsActive(boolean b) {
		if (b) {
			return isActive.compareAndSet(false, b);
		}
		return isActive.compareAndSet(true, b);
	}

	public int getGeneration() {
		return this.generation;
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

	public void setConnectionTrace(WrappedConnectionHandle handle) {
		// Keyed by the handle's toString, which is its name, so two handles with the same name
		// share one entry and the later trace replaces the earlier.
		traceList.put(handle.toString(), handle.getConnectionTrace());
	}

	public Map<String, Throwable> getConnectionTraces() {
		// Returns a copy, so callers may iterate or change it without touching the stored traces.
		return new HashMap<>(traceList);
	}

	public void unsetConnectionTrace(WrappedConnectionHandle handle) {
		traceList.remove(handle.toString());
	}

	public void clearAllConnectionTraces() {
		traceList.clear();
	}

	public boolean shouldShowTraceInformation() {
		// True when at least one handle trace is recorded; it builds a copy just to test
		// emptiness.
		if (!getConnectionTraces().isEmpty()) {
			return true;
		}
		return false;
	}

	public void setThreadNameInUse(String name) {
		threadNameInUse = name;
	}

	public String getThreadNameInUse() {
		return this.threadNameInUse;
	}

	public long getStateTime() {
		return stateTime;
	}

	public void setStateTime(long stateTime) {
		this.stateTime = stateTime;
	}
}
