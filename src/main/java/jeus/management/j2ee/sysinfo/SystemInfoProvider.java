/*
 * Picks one system information provider per JVM and builds the JVM summary that every provider
 * shares. getInstance loads the class named by a system property, which defaults to sigar, and
 * falls back to BasicSystemInfoProvider on any error; subclasses supply the process and CPU
 * figures. getJeusJVMInfo gathers the server name, version, patch data, a license summary with
 * remaining days, and OS and runtime details from the platform management beans into one
 * JeusJVMInfoImpl.
 */
package jeus.management.j2ee.sysinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.ProcessInfo;
import jeus.server.Bootstrapper;
import jeus.server.JeusJVMInfo;
import jeus.server.JeusJVMInfoImpl;
import jeus.server.Server;
import jeus.util.JeusVersion;
import jeus.util.LicenseUtil;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;

public abstract class SystemInfoProvider {
	private static final String SYSTEM_INFO_PROVIDER_PROPERTY = "jeus.management.sysinfo.provider";
	private static final String SIGAR_SYSTEM_INFO_PROVIDER = "sigar";
	/**
	 * Created lazily by getInstance and reused by later calls.
	 */
	private static SystemInfoProvider instance;
	protected static JeusLogger logger = JeusLogger.getLogger("jeus.monitoring.systeminfo");

	public static SystemInfoProvider getInstance() {
		if (instance == null) {
			String provider = System.getProperty(SYSTEM_INFO_PROVIDER_PROPERTY, SIGAR_SYSTEM_INFO_PROVIDER);
			try {
				// Several failures are caught below: a missing class, a class that is not a
				// SystemInfoProvider, and an empty property value, which makes
				// getProviderClassName throw on charAt(0).
				instance = (SystemInfoProvider) Class.forName(getProviderClassName(provider)).newInstance();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_Server._621_LEVEL)) {
					logger.log(JeusMessage_Server._621_LEVEL, JeusMessage_Server._621, t);
				}
				// The fallback is stored as well, so a failed load is logged once and not retried
				// on later calls.
				instance = new BasicSystemInfoProvider();
			}
		}
		return instance;
	}

	/**
	 * Builds a package and class name from the provider name and capitalizes its first letter. For
	 * example, "sigar" gives jeus.management.j2ee.sysinfo.providers.sigar.SigarSystemInfoProvider.
	 */
	private static String getProviderClassName(String providerName) {
		return "jeus.management.j2ee.sysinfo.providers." + providerName + "." + Character.toUpperCase(providerName.charAt(0)) + providerName.substring(1) + "SystemInfoProvider";
	}

	public abstract ProcessInfo getProcessInfo();

	public abstract CPUInfo getCPUInfo();

	public JeusJVMInfo getJeusJVMInfo() {
		String serverName = Server.getInstance().getServerName();
		String jeusVersion = JeusVersion.getVersion();
		TreeMap<String, HashMap<String, ArrayList<String>>> patchInfoMap = Bootstrapper.getPatchInfo();
		String licenseInfo = null;
		String licenseDue = null;

		int licenseEditionIntValue = Runner.getLicenseEdition();
		String licenseEdition = null;
		// Editions not listed here, such as 4, fall to the shared default message.
		switch (licenseEditionIntValue) {
			case 1:
				licenseEdition = "Base";
				break;
			case 2:
				licenseEdition = "BasePlus";
				break;
			case 3:
				licenseEdition = "Standard";
				break;
			case 5:
				licenseEdition = "Enterprise";
				break;
			default:
				licenseEdition = JeusMessageBundles.getMessage(JeusMessage_Server._48);
				break;
		}

		String licenseType = null;
		switch (LicenseUtil.getLicenseType()) {
			case 0:
				licenseType = "Demo Liecnse";
				break;
			case 1:
				licenseType = "Real License";
				break;
			case 2:
				licenseType = "Bundle License";
				break;
			case 3:
				licenseType = "Devserver License";
				break;
			case 4:
				licenseType = "Trial License";
				break;
			case 5:
				licenseType = "Academic License";
				break;
			case 16:
				licenseType = "Cloud Liecnse";
				break;
			default:
				licenseType = JeusMessageBundles.getMessage(JeusMessage_Server._48);
				break;
		}

		// Joins the two switch results; for example, edition 3 and type 1 give "Standard (Real
		// License)".
		licenseInfo = new StringBuilder().append(licenseEdition).append(" (").append(licenseType).append(")")
				.toString();

		long licenseDueLongValue = Runner.getLicenseDue();
		// The values -1, -2 and -3 are sentinels mapped to fixed messages. Any other value is
		// treated as an expiry time in epoch milliseconds.
		if (licenseDueLongValue == -1) {
			licenseDue = JeusMessageBundles.getMessage(JeusMessage_Server._48);
		} else if (licenseDueLongValue == -2) {
			licenseDue = JeusMessageBundles.getMessage(JeusMessage_Server._49);
		} else if (licenseDueLongValue == -3) {
			licenseDue = JeusMessageBundles.getMessage(JeusMessage_Server._50);
		} else {
			long timeleft = licenseDueLongValue - System.currentTimeMillis();
			if (timeleft < 0) {
				licenseDue = JeusMessageBundles.getMessage(JeusMessage_Server._51);
			} else {
				// Integer division by the milliseconds in a day truncates, so 36 hours left
				// reports "1 days left.".
				licenseDue = Long.toString(timeleft / (24 * 3600 * 1000)) + " days left.";
			}
		}

		OperatingSystemMXBean osMXBean = ManagementFactory.getOperatingSystemMXBean();
		String osName = osMXBean.getName();
		String osVersion = osMXBean.getVersion();

		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		String javaVendor = runtimeMXBean.getVmVendor();
		String javaSpecVersion = System.getProperty("java.specification.version");
		String javaVersion = System.getProperty("java.runtime.version");
		String vmVersion = runtimeMXBean.getVmVersion();
		String classpath = runtimeMXBean.getClassPath();
		List<String> bootingArguments = runtimeMXBean.getInputArguments();
		Map<String, String> properties = runtimeMXBean.getSystemProperties();

		// Uptime is reported in whole seconds, while startTime stays in epoch milliseconds.
		long upTime = runtimeMXBean.getUptime() / 1000;
		long startTime = runtimeMXBean.getStartTime();

		return new JeusJVMInfoImpl(serverName, jeusVersion, patchInfoMap, licenseInfo, licenseDue, osName, osVersion,
				javaVendor, javaSpecVersion, javaVersion, vmVersion, classpath, bootingArguments, properties, upTime,
				startTime);
	}
}
