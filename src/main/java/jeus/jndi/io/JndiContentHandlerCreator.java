/*
 * Supplies the JNDI content writer to the shared protocol layer: selector types 1 and 4 both get a
 * JndiNIOContentWriter, and any other type ends in a JeusRuntimeException.
 */
package jeus.jndi.io;

import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.jndi.io.impl.nio.JndiNIOContentWriter;
import jeus.util.JeusRuntimeException;

public class JndiContentHandlerCreator extends ContentHandlerCreator {

	@Override
	protected StreamContentWriter createContentWriterInternal(int selectorType, StreamHandler endpoint) {
		// The endpoint is not consulted, and each call builds a new writer, so no writer instance
		// is shared between endpoints.
		switch (selectorType) {
			case 1:
			case 4:
				return new JndiNIOContentWriter();
		}
		throw new JeusRuntimeException("no");
	}

	@Override
	public TimeoutAction createTimeoutAction() {
		return null;
	}

	@Override
	public ByteBuffer createByteBuffer(int size) {
		return null;
	}

}
