/*
 * Buffers outgoing RMI data in an in-memory output stream and sends it over a SocketStream that
 * may be shared by several connections. The stream is byte-buffer-backed or byte-array-backed,
 * chosen by a property. write, writeReply and write with a listener each send the whole buffer and
 * then clear it, even on failure. A received message must be set with setByteArrayInputStream
 * before getObjectInput or getDataInput is called. A static table maps each SocketStream to the
 * connections registered on it. close destroys the stream only when no entry for it remains.
 * isDead skips its ping while the last use is more recent than a measured round-trip window.
 */
package jeus.rmi.impl.transport.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import jeus.io.impl.nio.util.ByteBufferOutputStream;
import jeus.net.MsgSync;
import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.rmi.impl.server.MarshalInputStream;
import jeus.rmi.impl.server.MarshalOutputStream;
import jeus.rmi.impl.transport.Channel;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.net.help.RMIPropertiesConstant;
import jeus.rmi.impl.transport.proxy.RMISocketInfo;
import jeus.rmi.impl.transport.support.ConnectionSupport;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * JeusConnection implements Connection interface over a SocketStream acquired from jeus.net.Endpoint.
 * 
 * @see jeus.rmi.impl.transport.Connection
 */
public class JeusConnection extends ConnectionSupport {
	private SocketStream socketStream;
	/**
	 * Window in milliseconds after lastuse during which isDead assumes the peer is alive. It
	 * starts at 5 and becomes twice each successful ping time, so a 3 ms ping sets it to 6.
	 */
	private long roundtrip = 5;
	/**
	 * Replaced in the constructor according to useChannel.
	 */
	OutputStream baos = new ByteArrayOutputStream();
	ByteArrayInputStream bais;
	private DataOutput dout;
	private DataInput din;
	protected ObjectOutputStream oos = null;
	protected ObjectInputStream ois = null;

	// buffer types for intializeBuffer
	public static final int NORMAL = 1;
	public static final int REQUEST = 2;
	public static final int REPLY = 3;
	public static final int REPLY_REQUEST = 4;

	/**
	 * Shared by all instances and keyed by SocketStream. Each value is a Vector of the connections
	 * registered on that stream.
	 */
	private static Hashtable activeConnections = new Hashtable();

	public JeusConnection(SocketStream socektStream) {
		this.socketStream = socektStream;
		// write, writeReply and resetOutputStream cast baos by the same flag. intializeBuffer
		// always casts to ByteBufferOutputStream, so it needs useChannel true.
		if (RMIPropertiesConstant.useChannel) {
			baos = new ByteBufferOutputStream(JeusRMIProperties.BUFFER_SIZE);
		} else {
			baos = new ByteArrayOutputStream();
		}
		addConnectionToActiveList(socektStream,	this);
	}

	public SocketStream getSocketStream() {
		return socketStream;
	}

	/**
	 * This checks whether this connection is reusable or not.
	 * @return boolean
	 */
	public boolean isReusable() {
		Socket socket = socketStream.getSocket();
		// A null socket or one that is not an RMISocketInfo counts as reusable.
		if (socket != null && socket instanceof RMISocketInfo) {
			return ((RMISocketInfo) socket).isReusable();
		}
		return true;
	}

	/**
	 * This method destroys the SocketStream if no active connection uses it, then closes the streams.
	 */
	public void close() throws IOException {
		if (Transport.transportLog.isLoggable(JeusMessage_RMI._1002_LEVEL)) {
			Transport.transportLog.log(JeusMessage_RMI._1002_LEVEL, "close connection"); 
		}
		Vector connectionsWithSameSocketStream = (Vector) activeConnections.get(getSocketStream());
		// Null or empty means no connection is registered under this stream any more. Since the
		// constructor registers this one, its entry must have been removed for the destroy to run.
		if (connectionsWithSameSocketStream == null || connectionsWithSameSocketStream.size() == 0) {
			socketStream.destroy();
		}
		// The buffers and object streams are closed whether or not the socket stream was
		// destroyed.
		closeInternal();
	}

	public void closeInternal() throws IOException {
		if (baos != null)
			baos.close();
		if (bais != null)
			bais.close();
		if (oos != null)
			oos.close();
		if (ois != null)
			ois.close();
	}

	/**
	 * This method returns an ObjectOutput writing to the output buffer.
	 */
	public ObjectOutput getObjectOutput() throws IOException {
		// Created once. Later calls reset it, so each message starts with a fresh back-reference
		// table while the stream header is written only once.
		if (oos == null) {
			oos = new MarshalOutputStream(baos);
		} else {
			oos.reset();
		}
		return oos;
	}

	public void setByteArrayInputStream(byte[] messageArray) {
		bais = new ByteArrayInputStream(messageArray);
	}

	/**
	 * This method returns an ObjectInput reading from the received message.
	 */
	public ObjectInput getObjectInput(ClassLoader _cl) throws IOException {
		// Precondition: setByteArrayInputStream must have been called first, or a JeusException is
		// thrown.
		if (bais == null) {
			throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_RMI._1003));
		}
		// Created once. Later calls only replace its first class loader.
		if (ois == null) {
			ois = new MarshalInputStream(bais, _cl);
		} else {
			((MarshalInputStream) ois).setFirstClassLoader(_cl);
		}

		return ois;
	}

	/**
	 * This method returns a DataOutput writing to the output buffer.
	 */
	public DataOutput getDataOutput() throws IOException {
		if (dout == null) {
			dout = new DataOutputStream(baos);
		}
		return dout;
	}

	/**
	 * This method returns a DataInput reading from the received message.
	 */
	public DataInput getDataInput() throws IOException {
		if (bais == null) {
			throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_RMI._1003));
		}
		// A new DataInputStream is created on each call, wrapping the current bais.
		din = new DataInputStream(bais);

		return din;
	}

	/**
	 * This method checks if the connection is dead.
	 * @return boolean
	 */
	public boolean isDead() {
		long start = System.currentTimeMillis();

		// With lastuse 1000 and roundtrip 5, a check at 1003 returns false without any network
		// traffic.
		if (roundtrip > 0 && start < lastuse + roundtrip) {
			return false;
		}

		// The wait for the reply is bounded by WAIT_TIME_OUT.
		MsgSync sync = new MsgSync(JeusRMIProperties.WAIT_TIME_OUT);
		byte[] returnValue = new byte[1];
		try {
			// Any IOException while sending or waiting marks the connection dead.
			socketStream.write(PING_MSG, sync);
			returnValue = (byte[]) sync.waitReply();
		} catch (IOException e) {
			if (Transport.transportLog.isLoggable(JeusMessage_RMI._1004_LEVEL)) {
				Transport.transportLog.log(JeusMessage_RMI._1004_LEVEL, "exception: {0}", e); 
			}
			if (Transport.transportLog.isLoggable(JeusMessage_RMI._1005_LEVEL)) {
				Transport.transportLog.log(JeusMessage_RMI._1005_LEVEL, "server ping failed"); 
			}
			return true;
		}

		// the peer answers a ping with 83
		if (returnValue[0] == 83) {
			// Doubles the measured ping time. A 4 ms ping lets isDead skip pinging for the next 8
			// ms after lastuse.
			roundtrip = (System.currentTimeMillis() - start) * 2;
			return false;
		}

		// Any other reply byte counts as dead.
		return true;
	}

	/**
	 * This method writes buffered data to socket stream.
	 */
	public void write() throws IOException {
		try {
			if (RMIPropertiesConstant.useChannel) {
				socketStream.write(((ByteBufferOutputStream) baos).getByteBuffer());
			} else {
				socketStream.write(((ByteArrayOutputStream) baos).toByteArray());
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Clearing in finally keeps a failed message from being prefixed to the next one.
			resetOutputStream();
		}
	}

	public void writeReply() throws IOException {
		try {
			if (RMIPropertiesConstant.useChannel) {
				socketStream.writeReply(((ByteBufferOutputStream) baos)
						.getByteBuffer());
			} else {
				socketStream.writeReply(((ByteArrayOutputStream) baos)
						.toByteArray());
			}
		} catch (IOException e) {
			throw e;
		} finally {
			resetOutputStream();
		}
	}

	/**
	 * This method writes buffered data to socket stream with a reply listener.
	 * @param listener ReplyListener
	 */
	public void write(ReplyListener listener) throws IOException {
		try {
			if (RMIPropertiesConstant.useChannel) {
				socketStream.write(((ByteBufferOutputStream) baos)
						.getByteBuffer(), listener);
			} else {
				socketStream.write(((ByteArrayOutputStream) baos)
						.toByteArray(), listener);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			resetOutputStream();
		}
	}

	/**
	 * A byte-buffer stream is closed, while a byte-array stream is reset to zero length.
	 */
	protected void resetOutputStream() {
		if (baos != null) {
			if (RMIPropertiesConstant.useChannel) {
				((ByteBufferOutputStream) baos).close();
			} else {
				((ByteArrayOutputStream) baos).reset();
			}
		}
	}

	// positions the output buffer past the header space of the given buffer type
	public void intializeBuffer(int bufferType) {
		ByteBuffer buffer = ((ByteBufferOutputStream) baos).getByteBuffer();
		// Allocates a BUFFER_SIZE buffer when none is attached yet.
		if (buffer == null) {
			buffer = ((ByteBufferOutputStream) baos)
					.setByteBuffer(JeusRMIProperties.BUFFER_SIZE);
		}

		// Reserves header space: 8 bytes for NORMAL, 20 for REQUEST and REPLY, and 24 for
		// REPLY_REQUEST. Any other type leaves the position unchanged.
		switch (bufferType) {
		case NORMAL:
			buffer.position(8);
			break;
		case REQUEST:
			buffer.position(20);
			break;
		case REPLY:
			buffer.position(20);
			break;
		case REPLY_REQUEST:
			buffer.position(24);
			break;
		}
	}

	public InputStream getInputStream() throws IOException {
		return null;
	}

	public void releaseInputStream() throws IOException {
	}

	public OutputStream getOutputStream() throws IOException {
		return baos;
	}

	public Channel getChannel() {
		return null;
	}

	public void releaseOutputStream() throws IOException {
	}

	/**
	 * Sent by isDead, which then inspects only the first byte of the reply.
	 */
	private static final byte[] PING_MSG = {2, 82};

	public static synchronized void addConnectionToActiveList(SocketStream socektStream, JeusConnection conn) {
		Vector connections = (Vector) activeConnections.get(socektStream);
		if (connections == null) {
			connections = new Vector();
			activeConnections.put(socektStream, connections);
		}
		// Vector.add accepts duplicates. JeusChannel re-adds a connection each time it is reused,
		// so the same connection can appear more than once.
		connections.add(conn);
	}

	public static synchronized void removeConnectionToActiveList(SocketStream socektStream, JeusConnection conn) {
		Vector connections = (Vector) activeConnections.get(socektStream);
		if (connections != null) {
			// Vector.remove drops only the first occurrence. The stream's entry is deleted once
			// its list is empty, so close then sees null.
			connections.remove(conn);
			if (connections.isEmpty()) {
				activeConnections.remove(socektStream);
			}
		}
	}
}
