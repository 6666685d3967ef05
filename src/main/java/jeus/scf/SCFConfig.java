package jeus.scf;

/**
 * The settings of a member of the cluster framework. Times are in milliseconds; the settings
 * given as text are read as numbers where the framework uses them.
 */
public class SCFConfig {
	private String groupName;
	private String instanceName;
	/**
	 * Never null: starts empty and the setter turns null into an empty array.
	 */
	private String[] subGroupNames = new String[0];
	private String physicalInformation;
	private MemberType memberType = MemberType.NORMAL;
	private boolean cleanupFailed;
	private String multicastAddr;
	private String multicastPort;
	private String threadPoolMin;
	private String threadPoolMax;
	/**
	 * A Boolean rather than a boolean, so it stays null until it is set.
	 */
	private Boolean useVirtualMulticast;
	private String detectionTimeout;
	private String verificationTimeout;
	private String discoveryTimeout;
	private String interfaceAddress;
	private int tcpPort;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String[] getSubGroupNames() {
		// Hands out a copy, so a caller that changes the array leaves this config as it was.
		return subGroupNames.clone();
	}

	public void setSubGroupNames(String[] subGroupNames) {
		// Copies the array, so later changes by the caller do not reach the config.
		this.subGroupNames = subGroupNames == null ? new String[0] : subGroupNames.clone();
	}

	public void setPhysicalInformation(String physicalInformation) {
		this.physicalInformation = physicalInformation;
	}

	public MemberType getMemberType() {
		return memberType;
	}

	public void setMemberType(MemberType memberType) {
		this.memberType = memberType;
	}

	/**
	 * Whether a failed member is forgotten rather than kept to be told apart when it rejoins.
	 */
	public boolean isCleanupFailed() {
		return cleanupFailed;
	}

	public void setCleanupFailed(boolean cleanupFailed) {
		this.cleanupFailed = cleanupFailed;
	}

	public String getMulticastAddr() {
		return multicastAddr;
	}

	public void setMulticastAddr(String multicastAddr) {
		this.multicastAddr = multicastAddr;
	}

	public String getMulticastPort() {
		return multicastPort;
	}

	public void setMulticastPort(String multicastPort) {
		this.multicastPort = multicastPort;
	}

	public void setThreadPoolMin(String threadPoolMin) {
		this.threadPoolMin = threadPoolMin;
	}

	public void setThreadPoolMax(String threadPoolMax) {
		this.threadPoolMax = threadPoolMax;
	}

	public Boolean getUseVirtualMulticast() {
		return useVirtualMulticast;
	}

	public void setUseVirtualMulticast(Boolean useVirtualMulticast) {
		this.useVirtualMulticast = useVirtualMulticast;
	}

	public String getDetectionTimeout() {
		return detectionTimeout;
	}

	public void setDetectionTimeout(String detectionTimeout) {
		this.detectionTimeout = detectionTimeout;
	}

	public String getVerificationTimeout() {
		return verificationTimeout;
	}

	public void setVerificationTimeout(String verificationTimeout) {
		this.verificationTimeout = verificationTimeout;
	}

	public String getDiscoveryTimeout() {
		return discoveryTimeout;
	}

	public void setDiscoveryTimeout(String discoveryTimeout) {
		this.discoveryTimeout = discoveryTimeout;
	}

	public String getInterfaceAddress() {
		return interfaceAddress;
	}

	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	/**
	 * A time setting as milliseconds, or the default when it is not set or not a number.
	 */
	static long toMillis(String value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are ignored: " 500 " gives 500. Zero or a negative number gives
			// the default, as does text that is no number: "0", "-5" and "abc" all give
			// defaultValue.
			long millis = Long.parseLong(value.trim());
			return millis > 0 ? millis : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
