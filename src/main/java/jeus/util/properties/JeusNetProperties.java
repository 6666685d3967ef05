package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * The defaults are 64 * 1024 = 65536 bytes and 100L * 1024 * 1024 = 104857600 bytes, computed as a
 * long.
 */
public class JeusNetProperties extends JeusProperties {
	/**
	 * Size in bytes of the socket buffers.
	 */
	public static final int TCP_BUFFER_SIZE = getIntSystemProperty("jeus.net.tcpBufferSize", 64 * 1024);

	/**
	 * How many times a non-blocking write is tried again before it waits.
	 */
	public static final int WRITE_REPEAT_COUNT = getIntSystemProperty("jeus.net.writeRepeatCount", 10);

	/**
	 * The largest message, in bytes, that is read or written.
	 */
	public static final long MESSAGE_MAX_SIZE = getLongSystemProperty("jeus.net.messageMaxSize", 100L * 1024 * 1024);
}
