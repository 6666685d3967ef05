package jeus.net;

import java.io.IOException;

/**
 * Listener of a connection accepted by a listening endpoint. It decides whether a connect request is
 * allowed; to allow it, it writes the control packet back to the stream.
 */
public abstract class AcceptorConnectionListenerSupport extends ConnectionListenerSupport {
	/**
	 * A connect request came.
	 *
	 * @param packet          the packet to write back to accept; its data goes to the connecting side
	 * @param connectionType  the connecting side's type of connection
	 * @param piggybackedData the data the connecting side sent
	 */
	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType,
			Object piggybackedData) throws IOException {
		// Writing the packet is the acceptance. An override that returns without writing leaves
		// the connect request unanswered.
		sockStream.write(packet);
	}
}
