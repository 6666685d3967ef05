package jeus.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JeusJVMInfoImpl implements JeusJVMInfo, Serializable {
	/**
	 * Keeping this value fixed keeps older serialized forms readable.
	 */
	private static final long serialVersionUID = 6914752043712558143L;

	private final String serverName;
	private final String jeusVersion;
	/**
	 * Held as passed, so the caller's later changes show through. Only the argument list and
	 * properties map are copied.
	 */
	private final TreeMap<String, HashMap<String, ArrayList<String>>> patchInfo;
	private final String licenseInfo;
	private final String licenseDue;
	private final String osName;
	private final String osVersion;
	private final String javaVendor;
	private final String javaSpecVersion;
	private final String javaVersion;
	private final String vmVersion;
	private final String classpath;
	private final List<String> bootingArguments;
	private final Map<String, String> properties;
	private final long upTime;
	private final long startTime;

	public JeusJVMInfoImpl(String serverName, String jeusVersion,
			TreeMap<String, HashMap<String, ArrayList<String>>> patchInfo, String licenseInfo, String licenseDue,
			String osName, String osVersion, String javaVendor, String javaSpecVersion, String javaVersion,
			String vmVersion, String classpath, List<String> bootingArguments, Map<String, String> properties,
			long upTime, long startTime) {
		this.serverName = serverName;
		this.jeusVersion = jeusVersion;
		this.patchInfo = patchInfo;
		this.licenseInfo = licenseInfo;
		this.licenseDue = licenseDue;
		this.osName = osName;
		this.osVersion = osVersion;
		this.javaVendor = javaVendor;
		this.javaSpecVersion = javaSpecVersion;
		this.javaVersion = javaVersion;
		this.vmVersion = vmVersion;
		this.classpath = classpath;
		// Copied so the caller's later changes do not show; null stays null. The getters return
		// these copies themselves.
		this.bootingArguments = bootingArguments == null ? null : new ArrayList<String>(bootingArguments);
		this.properties = properties == null ? null : new HashMap<String, String>(properties);
		// A value fixed at construction, not a running count.
		this.upTime = upTime;
		this.startTime = startTime;
	}

	public String getServerName() {
		return serverName;
	}

	public String getJeusVersion() {
		return jeusVersion;
	}

	public TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo() {
		return patchInfo;
	}

	public String getLicenseInfo() {
		return licenseInfo;
	}

	public String getLicenseDue() {
		return licenseDue;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public String getJavaSpecVersion() {
		return javaSpecVersion;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public String getVmVersion() {
		return vmVersion;
	}

	public String getClasspath() {
		return classpath;
	}

	public List<String> getBootingArguments() {
		return bootingArguments;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public long getUpTime() {
		return upTime;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Leaves out the class path, arguments, properties and start time. The patch line appears only
	 * when there are patches, and a null field prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Server : ").append(serverName).append('\n');
		sb.append("Version : ").append(jeusVersion).append('\n');
		if (patchInfo != null && !patchInfo.isEmpty()) {
			sb.append("Patches : ").append(patchInfo).append('\n');
		}
		sb.append("License : ").append(licenseInfo).append(", ").append(licenseDue).append('\n');
		sb.append("OS : ").append(osName).append(' ').append(osVersion).append('\n');
		sb.append("Java : ").append(javaVendor).append(' ').append(javaVersion).append(" (spec ")
				.append(javaSpecVersion).append(", VM ").append(vmVersion).append(")\n");
		sb.append("Uptime : ").append(upTime).append(" s\n");
		return sb.toString();
	}
}
