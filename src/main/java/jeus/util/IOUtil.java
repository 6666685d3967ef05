package jeus.util;

import java.io.Closeable;

import jeus.util.protocol.ssl.SSLConfig;

public class IOUtil {
	public static void closeSilently(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			// Only Exception is swallowed; an Error thrown by close still propagates.
			closeable.close();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * The SSL settings that a client of the server uses: the server's own in a server, else those
	 * of the javax.net.ssl system properties.
	 */
	public static SSLConfig getSSLConfigForClient() {
		return SSLConfig.getClientConfig();
	}
}
