/*
 * Supplies the object streams for blocking JNDI content: outgoing objects are written through an
 * RMISerializer and incoming ones are read through a Deserializer, each built new around the given
 * stream.
 */
package jeus.jndi.io.impl.blocking;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

import jeus.io.impl.blocking.protocol.message.BlockingContentWriter;
import jeus.util.Deserializer;
import jeus.util.RMISerializer;

public class JndiBlockingContentWriter extends BlockingContentWriter {
	public JndiBlockingContentWriter() {
	}

	@Override
    public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
	    return new RMISerializer(out);
    }
	
	@Override
    public ObjectInput makeObjectInput(InputStream is) throws IOException {
	    return new Deserializer(is);
    }
}
