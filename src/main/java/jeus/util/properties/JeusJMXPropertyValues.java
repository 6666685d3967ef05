package jeus.util.properties;

import javax.management.MBeanServer;

/**
 * The MBean server of this process and the name of its JMX manager, set when the JMX manager
 * starts.
 */
public class JeusJMXPropertyValues {
	/**
	 * Volatile, so values set by the thread starting the JMX manager are seen by all threads; both
	 * are null until then.
	 */
	public static volatile MBeanServer mBeanServer;

	private static volatile String jmxManagerName;

	public static String getJMXManagerName() {
		return jmxManagerName;
	}

	public static void setJMXManagerName(String name) {
		jmxManagerName = name;
	}
}
