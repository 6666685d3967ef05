/*
 * Reads a JNDI payload from an NIO connection by deserializing one object directly from the
 * inherited buffer.
 */
package jeus.jndi.io.impl.nio;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.io.buffer.BufferInputStream;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.util.Deserializer;

public class JndiNIOContentBuffer extends NIOContentBuffer {
	public JndiNIOContentBuffer(StreamHandler streamHandlerChannel) {
		super(streamHandlerChannel, null);
	}

	@Override
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		// BufferInputStream adapts the inherited buffer to the InputStream the Deserializer needs.
		final ObjectInputStream ois = new Deserializer(new BufferInputStream(buffer), true);
		return ois.readObject();
	}
}
