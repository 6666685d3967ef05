/*
 * Lists the lifecycle states of a managed server, each with a display string and a byte opcode.
 * The first eight states carry opcodes 1 to 8 in declaration order; the other four use -1. The
 * predicates group states, so isServiceUp covers STANDBY, RUNNING, SUSPENDED, RESUMING and
 * SUSPENDING but not STARTING.
 */
package jeus.server.admin;

/**
 * {@code ManagedServerState} is the in-memory class that indicates state of server.
 */
public enum ManagedServerState {

	STARTING("STARTING", (byte) 1),
	RESUMING("RESUMING", (byte) 2),
	STANDBY("STANDBY", (byte) 3),
	RUNNING("RUNNING", (byte) 4),
	SUSPENDING("SUSPENDING", (byte) 5),
	SUSPENDED("SUSPENDED", (byte) 6),
	SHUTTING_DOWN("SHUTTING_DOWN", (byte) 7),
	SHUTDOWN("SHUTDOWN", (byte) 8),
	FAILED("FAILED"),
	UNKNOWN("UNKNOWN"),
	
	/**
	 * NOT_STARTED prints as "SHUTDOWN", so toString cannot tell it from SHUTDOWN; isShutdown
	 * treats both alike, and only the opcode differs (-1 against 8).
	 */
	NOT_STARTED("SHUTDOWN"),
	DOWN_FAILED("DOWN_FAILED");
	
	private final String state;
	private final byte opcode;
	
	/**
	 * States built with this constructor get opcode -1, which marks them as having no opcode.
	 */
	private ManagedServerState(String state) {
		this.state = state;
		this.opcode = -1;
	}
	
	private ManagedServerState(String state, byte opcode ) {
		this.state = state;
		this.opcode = opcode;
	}
	
	public byte getOpcode() {
		return this.opcode;
	}
	
	@Override
	public String toString() {
		return state;
	}
	
	public boolean isServiceUp() {
		return ( isStandby() || isRunning() ||
				 isSuspended() || isResuming() || isSuspending() );
	}
	
	public boolean isStarting() {
		return (this.equals(STARTING));
	}
	
	public boolean isStandby() {
		return (this.equals(STANDBY));
	}
	
	public boolean isRunning() {
		return (this.equals(RUNNING));
	}
	
	public boolean isSuspending() {
		return (this.equals(SUSPENDING));
	}
	
	public boolean isResuming() {
		return (this.equals(RESUMING));
	}
	
	public boolean isSuspended() {
		return (this.equals(SUSPENDED));
	}
	
	public boolean isShutdown() {
		return (this.equals(SHUTDOWN) || this.equals(NOT_STARTED));
	}
	
	public boolean isFailed() {
		return (this.equals(FAILED));
	}
	
	public boolean isUnkown() {
		return (this.equals(UNKNOWN));
	}
	
	public boolean isDownFailed() {
		return (this.equals(DOWN_FAILED));
	}
}
