/*
 * Content writer whose object streams are an RMISerializer for output and a Deserializer for
 * input, so objects written and read through this writer pass through those two stream classes.
 */
package jeus.jndi.io.impl.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import jeus.io.impl.nio.protocol.message.NIOContentWriter;
import jeus.util.Deserializer;
import jeus.util.RMISerializer;

public class JndiNIOContentWriter extends NIOContentWriter {

	public ObjectOutputStream makeOutputStream(OutputStream bbis) throws IOException {
		return new RMISerializer(bbis);
	}

	public ObjectInputStream makeInputStream(InputStream is) throws IOException {
		return new Deserializer(is);
	}

}
