package jeus.launcher;

import jeus.util.JeusProperties;

/**
 * Properties of the launcher: the HTTP listener settings a server in the cloud starts with.
 */
public class JeusLauncherProperties extends JeusProperties {
	/**
	 * Each value is read once, when the class is loaded, so later changes to the system property
	 * have no effect.
	 */
	public static final Integer CLOUD_HTTP_THREAD_MIN = getIntSystemProperty("jeus.launcher.cloud.http.thread.min", 10);

	public static final Integer CLOUD_HTTP_THREAD_MAX = getIntSystemProperty("jeus.launcher.cloud.http.thread.max", 50);

	public static final Integer CLOUD_OUT_BUFFER_SIZE = getIntSystemProperty("jeus.launcher.cloud.http.outputBufferSize", 8192);
}
