package jeus.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a server reports about itself and the JVM it runs in: version and patches, licence,
 * operating system, Java runtime, class path, arguments, properties and uptime.
 */
public interface JeusJVMInfo {
	String getServerName();

	String getJeusVersion();

	/**
	 * Maps the patch directory to jar names, and each jar name to its class names. Empty when
	 * there are no patches.
	 */
	TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo();

	String getLicenseInfo();

	String getLicenseDue();

	String getOsName();

	String getOsVersion();

	String getJavaVendor();

	String getJavaSpecVersion();

	String getJavaVersion();

	String getVmVersion();

	String getClasspath();

	List<String> getBootingArguments();

	Map<String, String> getProperties();

	/**
	 * Seconds since the JVM started.
	 */
	long getUpTime();

	/**
	 * The JVM start time in milliseconds since the epoch.
	 */
	long getStartTime();
}
