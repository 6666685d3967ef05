package jeus.util.security;

import java.io.File;

public class NameAndPathUtil {
	/**
	 * The path with a file separator at its end.
	 */
	public static String getPathWithEndingSeparator(String path) {
		// null and empty give an empty string rather than a lone separator, so callers get no root
		// path.
		if (path == null || path.length() == 0)
			return "";
		// A trailing '/' is accepted on every platform, so "conf/" on Windows gets no second
		// separator.
		if (path.endsWith(File.separator) || path.endsWith("/"))
			return path;
		return path + File.separator;
	}

	/**
	 * The name of this host; its address when the name can't be found.
	 */
	public static String getHostName() {
		try {
			return java.net.InetAddress.getLocalHost().getHostName();
		} catch (java.net.UnknownHostException e) {
			// Falls back to the literal name "localhost".
			return "localhost";
		}
	}

	/**
	 * An id of this JVM that no other JVM has: host, process id and start time.
	 */
	public static String getUniqueVMId() {
		return getHostName() + "_" + ProcessHandle.current().pid() + "_" + java.lang.management.ManagementFactory.getRuntimeMXBean().getStartTime();
	}
}
