package jeus.transport.jeus;

import jeus.transport.TransportConfig;

/**
 * Settings of the message transport. A virtual id places the service on a shared listen port; a
 * connection names it when it connects.
 */
public class JEUSTransportConfig extends TransportConfig {
	private String virtualID;
	private int connectTimeout;
	private int connectTryCount;
	private ClassLoader contentHandlerClassLoader;
	private boolean enablePing;
	/**
	 * Milliseconds between pings. When 0 or less, no pings are sent even with enablePing set.
	 */
	private long pingPeriod;
	/**
	 * Milliseconds of silence allowed beyond one period. With a 10000 ms period and 5000 ms
	 * timeout, a connection silent for over 15000 ms is closed at the next ping. 0 or less never
	 * closes it.
	 */
	private long pingTimeout;
	/**
	 * Prefix of the reader thread's name. Null uses the configuration's name.
	 */
	private String selectorGroupName;
	private IoType ioType = IoType.NON_BLOCKING;
	private int nonBlockingWriteRepeat;
	private int nonBlockingWriteRestart;
	/**
	 * When set, each connection makes its own pool at start to run requests. When null, a shared
	 * cached pool of daemon threads runs them.
	 */
	private TransportThreadPoolFactory managedThreadPoolFactory;

	/**
	 * Null and empty mean the same: no virtual id.
	 */
	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * How many more times a failed connect is tried.
	 */
	public int getConnectTryCount() {
		return connectTryCount;
	}

	public void setConnectTryCount(int connectTryCount) {
		this.connectTryCount = connectTryCount;
	}

	/**
	 * Loader of the classes of the messages read; null for the thread's context loader.
	 */
	public ClassLoader getContentHandlerClassLoader() {
		return contentHandlerClassLoader;
	}

	public void setContentHandlerClassLoader(ClassLoader contentHandlerClassLoader) {
		this.contentHandlerClassLoader = contentHandlerClassLoader;
	}

	public boolean isEnablePing() {
		return enablePing;
	}

	public void setEnablePing(boolean enablePing) {
		this.enablePing = enablePing;
	}

	public long getPingPeriod() {
		return pingPeriod;
	}

	public void setPingPeriod(long pingPeriod) {
		this.pingPeriod = pingPeriod;
	}

	public long getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(long pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	public String getSelectorGroupName() {
		return selectorGroupName;
	}

	public void setSelectorGroupName(String selectorGroupName) {
		this.selectorGroupName = selectorGroupName;
	}

	public void setIoType(IoType ioType) {
		this.ioType = ioType;
	}

	public void setNonBlockingWriteRepeat(int nonBlockingWriteRepeat) {
		this.nonBlockingWriteRepeat = nonBlockingWriteRepeat;
	}

	public void setNonBlockingWriteRestart(int nonBlockingWriteRestart) {
		this.nonBlockingWriteRestart = nonBlockingWriteRestart;
	}

	public TransportThreadPoolFactory getManagedThreadPoolFactory() {
		return managedThreadPoolFactory;
	}

	public void setManagedThreadPoolFactory(TransportThreadPoolFactory managedThreadPoolFactory) {
		this.managedThreadPoolFactory = managedThreadPoolFactory;
	}

	@Override
	public String toString() {
		// An empty id still prints the slash.
		return "JEUSTransportConfig(" + getName() + ", " + getHost() + ":" + getPort()
				+ (virtualID != null ? "/" + virtualID : "") + ")";
	}
}
