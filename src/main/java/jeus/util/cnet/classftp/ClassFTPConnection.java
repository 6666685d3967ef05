/*
 * Fetches a resource over a plain or SSL socket with a small request/response exchange. connect
 * opens the socket; getInputStream connects if needed, sends the URL's file path once, reads the
 * reply header and returns the stream positioned at the content, whose size getContentLength then
 * reports. A failed reply closes the connection and resets its state.
 */
package jeus.util.cnet.classftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLContext;

import jeus.net.SocketProxy;
import jeus.util.IOUtil;
import jeus.util.protocol.ssl.SSLConfig;

public class ClassFTPConnection extends URLConnection implements ClassFTPProtocol {
	private Socket socket;
	private InputStream in;
	private boolean connected;
	private int contentLength;

	public ClassFTPConnection(URL url) {
		super(url);
	}

	public synchronized void connect() throws IOException {
		URL u = getURL();

		SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
		SSLContext sslContext = sslConfig != null ? sslConfig.getSSLContext() : null;

		// The socket goes to the URL's port minus 3 (port 9739 connects to 9736), with the URL
		// port also passed as text; the SSL context is null when no client SSL config exists.
		socket = SocketProxy.getConnection(u.getHost(), u.getPort() - 3, String.valueOf(u.getPort()), -1, false, sslContext);
		connected = true;
	}

	public synchronized InputStream getInputStream() throws IOException {
		// The stream is cached, so the request is sent only on the first call per connection.
		if (in != null)
			return in;

		if (!connected)
			connect();

		String path = url.getFile();
		byte[] request = path.getBytes();
		int len = request.length;

		// Send request.
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		DataOutputStream dout = new DataOutputStream(out);
		// Request frame: opcode int, path length int, then the path bytes in the platform default
		// charset.
		dout.writeInt(OP_REQ);
		dout.writeInt(len);
		dout.write(request);
		dout.flush();

		// Receive response.
		in = new BufferedInputStream(socket.getInputStream());
		DataInputStream din = new DataInputStream(in);
		int opcode;
		// Only OP_RES_OK is followed by a content length; any other opcode ends the connection
		// with an IOException.
		if ((opcode = din.readInt()) == OP_RES_OK) {
			contentLength = din.readInt();
		} else {
			close();
			throw new IOException("invalid response code : " + opcode);
		}

		return in;
	}

	public int getContentLength() {
		return contentLength;
	}

	/**
	 * Clearing the fields means a later getInputStream call reconnects and resends the request.
	 */
	private synchronized void close() {
		if (connected) {
			IOUtil.closeSilently(in);
			if (socket != null)
				closeSocket();
			connected = false;
			socket = null;
			in = null;
		}
	}

	private void closeSocket() {
		try {
			// Both halves are shut down before closing, and any error doing so is ignored.
			socket.shutdownInput();
		} catch (Exception ignore) {}
		try {
			socket.shutdownOutput();
		} catch (Exception ignore) {}
		IOUtil.closeSilently(socket);
	}
}
