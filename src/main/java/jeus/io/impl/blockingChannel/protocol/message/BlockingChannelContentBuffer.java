package jeus.io.impl.blockingChannel.protocol.message;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;

/**
 * Content reader of blocking connections read through their channel; the layout is that of
 * {@link NIOContentBuffer}.
 */
public class BlockingChannelContentBuffer extends NIOContentBuffer {
	/**
	 * Adds nothing: parsing and object reading are all the base's.
	 */
	public BlockingChannelContentBuffer(StreamHandler streamHandler, ClassLoader classLoader) {
		super(streamHandler, classLoader);
	}
}
