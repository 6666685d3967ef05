/*
 * Runs a line-based text protocol with a node manager over a TCP or TLS socket. The constructor
 * copies the node's settings and connects at once, and connect() sends CONNECT and waits up to ten
 * seconds for the reply. Each request is a fixed prefix, the payload and CRLF, and each reply must
 * start with the same prefix followed by OK or ERR. A command goes from executeCommand through
 * sendMessage, where checkConnection reconnects if needed and pings, then checkResponse parses the
 * reply. The socket, reader, writer and isConnected flag are shared by all methods, and close()
 * resets the flag.
 */
package jeus.node.java;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import jeus.node.NodeHandler;
import jeus.node.NodeInstaller;
import jeus.node.exception.NodeManagerCommandException;
import jeus.nodemanager.command.NodeManagerCommand;
import jeus.nodemanager.exception.InvalidMessageException;
import jeus.nodemanager.util.NMEncryptionUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_NodeManager;
import jeus.util.message.JeusMessage_NodeManager_Exception;
import jeus.util.properties.JeusSslProperties;

public class JavaNodeHandler implements NodeHandler {
	private String nodeName;
	
	private Socket socket;
	private BufferedReader input;
	private BufferedWriter output;

	private String host;
	private int port;
	private boolean useSSL;
	private String truststorePath;
	private String truststorePassword;
	
	/**
	 * Set true only at the end of a successful connect() and false by close(), and it is volatile
	 * so other threads see the change.
	 */
	private volatile boolean isConnected;

	private static JeusLogger logger = JeusLogger.getLogger("jeus.node");

	public JavaNodeHandler(JavaNode node) throws IOException {
		nodeName = node.getNodeName();
		host = node.getHostName();
		port = node.getPort();
		useSSL = node.isUseSSL();
		truststorePath = node.getTruststorePath();
		truststorePassword = node.getTruststorePassword();
		
		connect();
	}

	/**
	 * Opens a fresh socket each time and replaces the reader and writer, so it also serves as the
	 * reconnect path.
	 */
	public void connect() throws IOException {
		try {
			createSocket();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_NodeManager._51_LEVEL))
				logger.log(JeusMessage_NodeManager._51_LEVEL, JeusMessage_NodeManager._51, nodeName, e);

			throw e;
		}

		// The streams use the platform default charset on both sides of the exchange.
		input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

		if (logger.isLoggable(JeusMessage_NodeManager._52_LEVEL)) {
			logger.log(JeusMessage_NodeManager._52_LEVEL, JeusMessage_NodeManager._52, nodeName);
		}

		output.write("_NM973630NM_" + NodeManagerCommand.CONNECT + "\r\n");
		output.flush();

		// If the response to the connection is not sent within 10 seconds, an IOException
		// will occur.
		socket.setSoTimeout(10 * 1000);
		String resultMsg = null;
		// A reply that is not OK, such as ERR or a malformed line, is wrapped as an IOException so
		// connect() throws only IOException.
		try {
			resultMsg = checkResponse();
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			}
			throw new IOException(e);
		} finally {
			try {
				// Resets the timeout to 0, meaning no limit, so later command replies are not cut
				// off after ten seconds, and a failure to reset is ignored.
				socket.setSoTimeout(0);
			}
			catch (SocketException e) {
			}
		}

		if (logger.isLoggable(JeusMessage_NodeManager._53_LEVEL)) {
			logger.log(JeusMessage_NodeManager._53_LEVEL, JeusMessage_NodeManager._53, nodeName);
		}
		// Text after OK is logged only when the server sent some.
		if (resultMsg != null && resultMsg.length() > 0 && logger.isLoggable(JeusMessage_NodeManager._54_LEVEL)) {
			logger.log(JeusMessage_NodeManager._54_LEVEL, JeusMessage_NodeManager._54, resultMsg);
		}

		isConnected = true;
	}

	protected void createSocket() throws IOException {
		if (useSSL) {
			createSSLSocket();
		} else {
			socket = new Socket();
			
			InetAddress address = null;
			// A null host connects to the local machine's address.
			if (host == null) {
				address = InetAddress.getLocalHost();
			} else {
				address = InetAddress.getByName(host);
			}

			// Plain sockets give up after 10 seconds, while the SSL path waits 20.
			socket.connect(new InetSocketAddress(address, port), 10000);
		}
	}

	private void createSSLSocket() throws IOException {
		// Both settings are required, so a missing one fails before any network access.
		if (truststorePath == null || truststorePassword == null) {
			throw new SSLException("Verify the ssl options in nodes.xml");
		}

		SSLContext sslContext;
		try {
			KeyStore ts = KeyStore.getInstance(JeusSslProperties.SSL_TRUST_STORE_TYPE);

			// The truststore password is stored encrypted.
			char[] passphrase = NMEncryptionUtil.decryptPassword(truststorePassword).toCharArray();
			FileInputStream fin = new FileInputStream(truststorePath);

			ts.load(fin, passphrase);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO);
			tmf.init(ts);

			fin.close();

			sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean the client presents no certificate, and the server
			// certificate is checked against the loaded truststore.
			sslContext.init(null, tmf.getTrustManagers(), null);
		} catch (Throwable ex) {
			// Any failure, such as a missing file or wrong password, becomes an SSLException that
			// keeps only the original message.
			throw new SSLException(ex.getMessage());
		}

		socket = sslContext.getSocketFactory().createSocket();
		socket.connect(new InetSocketAddress(host, port), 20000);
		((SSLSocket)socket).startHandshake();
	}

	@Override
	public void disconnect() {
		try {
			sendMessage(NodeManagerCommand.DISCONNECT.toString());
			checkResponse();
		} catch (Exception e) {
		}

		close();
	}

	/**
	 * Each resource is closed in its own try, so one failure does not skip the rest, and the
	 * fields keep their old objects afterward.
	 */
	private void close() {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ignored) {
		}

		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ignored) {
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}

		isConnected = false;
	}

	/**
	 * Returns the text after OK, or null when there is none. An ERR reply is rethrown unchanged,
	 * and other read failures are wrapped with the command in the message.
	 */
	public String executeCommand(String command) throws IOException, NodeManagerCommandException {
		sendMessage(command);

		try {
			return checkResponse();
		} catch (NodeManagerCommandException e) {
			throw e;
		} catch (Exception e) {
			throw new NodeManagerCommandException(JeusMessageBundles.getMessage(JeusMessage_NodeManager_Exception._51, command), e);
		}
	}

	/**
	 * Returns the ping reply text, which getJeusVersion uses as the version. Every send costs an
	 * extra ping round trip, and on a failed ping it closes, reconnects once and pings again,
	 * letting a second failure propagate.
	 */
	private String checkConnection() throws IOException, NodeManagerCommandException {
		if (socket == null) {
			createSocket();
		}

		// After close() the socket field is not null, so the false flag is what triggers a new
		// connection.
		if (!isConnected || !socket.isConnected()) {
			connect();
		}

		// The connection may have gone bad without being closed, so verify it with a ping
		// and reconnect if it is invalid.
		try {
			return ping();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_NodeManager._51_LEVEL)) {
				logger.log(JeusMessage_NodeManager._51_LEVEL, JeusMessage_NodeManager._51, nodeName, e);
			}

			close();
			connect();
			return ping();
		}
	}

	/**
	 * Writes only; the caller must read exactly one reply with checkResponse so requests and
	 * replies stay paired.
	 */
	private void sendMessage(String message) throws IOException, NodeManagerCommandException {
		// Check socket connection
		checkConnection();

		StringBuilder builder = new StringBuilder();
		builder.append("_NM973630NM_").append(message).append("\r\n");
		output.write(builder.toString());
		output.flush();
	}

	/**
	 * Worked cases: prefix plus "OK hello" gives "hello", prefix plus "OK" gives null, and prefix
	 * plus "ERR bad" throws with message "bad". A line without the prefix at index 0, or with
	 * nothing after it, is invalid.
	 */
	private String checkResponse() throws IOException, NodeManagerCommandException {
		String response = input.readLine();
		if (response == null) {
			// The connection will be forcibly disconnected because the NodeManager might have
			// been exited by a command or for some other reason.
			close();

			throw new IOException("An EOF occurred.");
		}

		int magicCodeIdx = response.indexOf(String.valueOf("_NM973630NM_"));
		if (magicCodeIdx != 0 || response.length() <= "_NM973630NM_".length()) {
			throw new InvalidMessageException(JeusMessageBundles.getMessage(JeusMessage_NodeManager_Exception._53, response));
		}

		response = response.substring(magicCodeIdx + "_NM973630NM_".length());
		String responseMsg = null;
		if (response.startsWith("ERR")) {
			// Skips the status word and one separator character after it.
			throw new NodeManagerCommandException(response.substring("ERR".length() + 1));
		} else if (response.startsWith("OK")) {
			if (response.length() > "OK".length()) {
				responseMsg = response.substring("OK".length() + 1);
			}
		} else {
			throw new NodeManagerCommandException("Responding to the message failed: The message is unknown.");
		}

		return responseMsg;
	}

	/**
	 * Writes directly without checkConnection, so it needs streams from an earlier connect(). It
	 * sends the JAVA command, and the OK text it returns is treated as the version.
	 */
	public String ping() throws IOException, NodeManagerCommandException {
		StringBuilder builder = new StringBuilder();
		builder.append("_NM973630NM_").append(NodeManagerCommand.JAVA).append("\r\n");

		output.write(builder.toString());
		output.flush();

		String result = checkResponse();
		if (logger.isLoggable(JeusMessage_NodeManager._55_LEVEL)) {
			logger.log(JeusMessage_NodeManager._55_LEVEL, JeusMessage_NodeManager._55);
		}

		return result;
	}

	/**
	 * This node type offers no installer and always returns null.
	 */
	public NodeInstaller getInstaller() throws IOException {
		return null;
	}

	public boolean isInstalled() {
		return true;
	}

	/**
	 * Null or empty version text is shown as "-".
	 */
	public String getJeusVersion() throws IOException, NodeManagerCommandException {
		String version = checkConnection();
		if (version == null || version.isEmpty()) {
			version = "-";
		}

		return version;
	}
}
