package jeus.util.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

/**
 * Writes the formatted records to a socket, opened when the first record comes and again after a
 * failure.
 */
public class SocketHandler extends JeusHandler {
	private volatile String host;
	private volatile int port;
	private Socket socket;
	private OutputStream out;

	public SocketHandler() {
		setName("SocketHandler");
		setFormatter(new SimpleFormatter());
	}

	public synchronized void setAddress(String host, int port) {
		// Dropping the open socket makes the next record connect to the new address.
		close();
		this.host = host;
		this.port = port;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		// Without a host or a positive port every record is dropped silently.
		if (host == null || port <= 0 || !isLoggable(record))
			return;
		try {
			String text = getFormatter().format(record);
			// The socket opens on the first record and, after a failure has closed it, on the next
			// one; the record that failed is lost.
			if (out == null) {
				socket = new Socket(host, port);
				out = socket.getOutputStream();
			}
			String encoding = getEncoding();
			// A null encoding means the platform default charset; an unknown encoding throws an
			// IOException and closes the socket.
			out.write(encoding != null ? text.getBytes(encoding) : text.getBytes());
			out.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
			close();
		}
	}

	@Override
	public synchronized void flush() {
		try {
			if (out != null)
				out.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	@Override
	public synchronized void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closed anyway
		}
		// The fields are cleared even when closing fails, so the next publish reconnects.
		socket = null;
		out = null;
	}
}
