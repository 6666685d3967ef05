/*
 * Blocking-channel content buffer that adds no behavior, only passing the handler and null to its
 * parent constructor.
 */
package jeus.jndi.io.impl.blockingChannel;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;

/**
 * For JNDI Lookup, EJB Lookup
 */
public class JndiBlockingChannelContentBuffer extends BlockingChannelContentBuffer {
	public JndiBlockingChannelContentBuffer(StreamHandler endpoint) {
		super(endpoint, null);
	}
}
