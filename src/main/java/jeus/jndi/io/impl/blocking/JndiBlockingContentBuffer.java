/*
 * Reads a JNDI or EJB lookup payload from a blocking connection by deserializing one object from
 * the inherited array stream.
 */
package jeus.jndi.io.impl.blocking;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.util.Deserializer;

/**
 * For JNDI Lookup, EJB Lookup
 */
public class JndiBlockingContentBuffer extends BlockingContentBuffer {
	public JndiBlockingContentBuffer(StreamHandler streamHandler)
			throws IOException {
		super(streamHandler, null);
	}

	@Override
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		// Each call wraps the current arrayStream in a new Deserializer, so no stream state
		// carries over between reads.
		final ObjectInputStream ois = new Deserializer(arrayStream, true);
		return ois.readObject(); 
	}
}
