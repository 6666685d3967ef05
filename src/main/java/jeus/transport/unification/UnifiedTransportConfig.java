package jeus.transport.unification;

import jeus.transport.TransportConfig;

/**
 * Settings of a shared listen port, from a listener of the server's configuration. Its read timeout
 * is in seconds.
 */
public class UnifiedTransportConfig extends TransportConfig {
	/**
	 * Queue length for connections not yet accepted, given to bind; 50 unless set.
	 */
	private int backLog = 50;
	private int reservedThreads;
	private int keepAliveTimeout;
	private int selectors = 1;
	private boolean useDualSelector;
	/**
	 * Non-blocking unless set. createIOComponentCreator gives 2 for BLOCKING and 1 otherwise.
	 */
	private UnifiedTransportIoType ioType = UnifiedTransportIoType.NON_BLOCKING;

	/**
	 * Sets the same host that the port binds to.
	 */
	public void setHostName(String hostName) {
		setHost(hostName);
	}

	public int getBackLog() {
		return backLog;
	}

	public void setBackLog(int backLog) {
		this.backLog = backLog;
	}

	public void setReservedThreads(int reservedThreads) {
		this.reservedThreads = reservedThreads;
	}

	public void setKeepAliveTimeout(int keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}

	public void setSelectors(int selectors) {
		this.selectors = selectors;
	}

	public void setUseDualSelector(boolean useDualSelector) {
		this.useDualSelector = useDualSelector;
	}

	public UnifiedTransportIoType getIoType() {
		return ioType;
	}

	public void setIoType(UnifiedTransportIoType ioType) {
		this.ioType = ioType;
	}
}
