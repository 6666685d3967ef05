/*
 * Logger name constants; CLASSLOADER_REMOTE is nested under the class loader base as
 * "jeus.classloader.remote".
 */
package jeus.server;

public class ServerPlatformLoggers {
	public static final String SERVER_BASE = "jeus.server";
	public static final String THREAD_POOL_BASE = "jeus.threadpool";
	public static final String CLASSLOADER_BASE = "jeus.classloader";
	public static final String CLASSLOADER_REMOTE = CLASSLOADER_BASE + ".remote";
}
