package jeus.rmi.impl.transport.net;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import jeus.net.SocketStream;
import jeus.rmi.impl.server.MarshalInputStream;
import jeus.rmi.impl.server.MarshalOutputStream;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * MultiThreadAcessJeusServerConnection implements Connection in the way that can multi-thread access to JeusServerConnection.
 * 
 * @see jeus.rmi.impl.transport.Connection
 */

public class MultiThreadAcessJeusServerConnection extends JeusServerConnection {
	
	public MultiThreadAcessJeusServerConnection(SocketStream socektStream) {
		super(socektStream);
	}

	/**
	 * This method returns an ObjectOutput writing to the output buffer. <p/>
	 * 
	 * Indivisual ObjectOutputStream is made for indivisual thread.
	 * 
	 * @return ObjectOutput
	 */
	public ObjectOutput getObjectOutput() throws IOException {
		// A new MarshalOutputStream on the inherited output buffer is made on each call, so
		// concurrent threads never share object-stream state.
		return new MarshalOutputStream(baos);
	}

	/**
	 * This method returns an ObjectInput reading from the received message. <p/>
	 * 
	 * Indivisual ObjectInputStream is made for indivisual thread.
	 * 
	 * @return ObjectInput
	 */
	public ObjectInput getObjectInput(ClassLoader _cl) throws IOException {
		if (bais == null) {
			throw new JeusException(JeusMessageBundles.getMessage(
					JeusMessage_RMI._1003));
		}

		// A new MarshalInputStream is made on each call over the inherited bais, so no
		// object-stream state is shared.
		return new MarshalInputStream(bais);
	}
	
	/**
	 * This method must release InputStream after the process using 
	 * InputStream is done. <p/>
	 * 
	 * Multi-thread access shares The InputStream, except ObjectInputStream.
	 */
	public void releaseInputStream() throws IOException {
		// Only the inherited ois reference is dropped. The shared input stream is left open.
		ois = null;
	}

	/**
	 * This method must release OutputStream after the process using 
	 * OutputStream is done. <p/>
	 * 
	 * Multi-thread access shares The OutputStream, except ObjectOutputStream.
	 */
	public void releaseOutputStream() throws IOException {
		// Only the inherited oos reference is dropped. The shared output buffer is left as it is.
		oos = null;
	}
	
}
