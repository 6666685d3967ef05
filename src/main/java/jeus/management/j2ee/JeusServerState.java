package jeus.management.j2ee;

/**
 * The life cycle state of the server process. The opcode is the byte the server sends to the
 * domain administration server and prints on start; it matches the opcodes of
 * jeus.server.admin.ManagedServerState.
 */
public enum JeusServerState {
	/**
	 * The opcodes are sent and printed, so renumbering them breaks the other side; they run 1 to 8
	 * in declaration order.
	 */
	STARTING((byte) 1),
	RESUMING((byte) 2),
	STANDBY((byte) 3),
	RUNNING((byte) 4),
	SUSPENDING((byte) 5),
	SUSPENDED((byte) 6),
	SHUTTING_DOWN((byte) 7),
	SHUTDOWN((byte) 8);

	private final byte opcode;

	private JeusServerState(byte opcode) {
		this.opcode = opcode;
	}

	public byte getOpcode() {
		return opcode;
	}

	/**
	 * STARTING and the shutdown states do not count as service up.
	 */
	public boolean isServiceUp() {
		// SUSPENDING and RESUMING count as up, so a server moving between RUNNING and SUSPENDED
		// never reads as down.
		return this == STANDBY || this == RUNNING || this == SUSPENDED || this == RESUMING || this == SUSPENDING;
	}

	public boolean isStarting() {
		return this == STARTING;
	}

	public boolean isStandby() {
		return this == STANDBY;
	}

	public boolean isRunning() {
		return this == RUNNING;
	}

	public boolean isSuspended() {
		return this == SUSPENDED;
	}

	public boolean isShuttingDown() {
		return this == SHUTTING_DOWN;
	}

	public boolean isShutdown() {
		return this == SHUTDOWN;
	}
}
