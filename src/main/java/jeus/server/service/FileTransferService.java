package jeus.server.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.util.ServerUtil;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.IOUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;

/**
 * The server side of jeus.server.filetransfer.FileSynchronizer: the "FileTransfer" service of the
 * server's base listen port. A connection opens with the magic number and the caller's serialized
 * subject, which is logged in on the connection's thread; then each operation of
 * FileTransferOPcode is answered in the order the client reads it. Paths such as "apphome:/" or
 * "config:/" name the file under this server's domain directories.
 */
public class FileTransferService implements JeusLifeCycleService {
	public static final String VIRTUAL_ID = "FileTransfer";

	/**
	 * Every connection must open with this int; any other first int closes it with no reply.
	 */
	private static final int MAGIC_NUMBER = 973630;
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	/**
	 * Upper bound of the copy buffer (256 KiB); smaller transfers get a buffer of their own size.
	 */
	private static final int BUFFER_SIZE = 262144;

	private static final FileTransferService instance = new FileTransferService();

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.filetransfer");

	private boolean startOnBoot = true;

	private volatile boolean running;

	private UnifiedTransportServer transportServer;

	/**
	 * Live sockets, so stopService can close them; each handler removes its own when it ends.
	 */
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

	/**
	 * isActive follows running, so the listener reports inactive once the service stops.
	 */
	private final VirtualTransportListener acceptor = new VirtualTransportListener() {
		public boolean isActive() {
			return running;
		}

		public String getId() {
			return VIRTUAL_ID;
		}

		public String[] getAliases() {
			return null;
		}

		public String getExposeName() {
			return VIRTUAL_ID;
		}

		public void onTransport(VirtualServerTransport transport) throws TransportException {
			transport.separate();
			final Socket socket = transport.getSocket();
			// Added before the thread starts, so stopService can close it even before serving
			// begins.
			connections.add(socket);
			Thread handler = new Thread("FileTransfer-" + socket.getRemoteSocketAddress()) {
				@Override
				public void run() {
					serve(socket);
				}
			};
			// Daemon, so an open transfer does not keep the JVM from exiting.
			handler.setDaemon(true);
			handler.start();
		}

		public void processException() {
		}
	};

	public static FileTransferService getInstance() {
		return instance;
	}

	public String getServiceName() {
		return FileTransferService.class.getName();
	}

	public void startService() throws JeusServerException {
		start(Server.getInstance().getBaseUnifiedTransportServer());
	}

	synchronized void start(UnifiedTransportServer port) throws JeusServerException {
		// A second start while running does nothing.
		if (running)
			return;
		try {
			port.register(acceptor);
		} catch (IOException e) {
			throw new JeusServerException(e.getMessage(), e);
		}
		// Kept so stopService unregisters from the same port it registered on.
		transportServer = port;
		running = true;
	}

	public synchronized void stopService() {
		if (!running)
			return;
		// Cleared first, so handler loops stop and the errors from closing their sockets are not
		// logged.
		running = false;
		transportServer.unregister(acceptor);
		// Closing a socket makes the handler's blocked read fail, which ends that handler.
		for (Socket socket : connections) {
			IOUtil.closeSilently(socket);
		}
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}

	private void serve(Socket socket) {
		// Only a successful login is paired with a logout in finally.
		boolean loggedIn = false;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 8192));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 8192));
			// Handshake: magic int, subject length int, then that many subject bytes; the reply is
			// SUCCESS or FAILURE.
			if (in.readInt() != MAGIC_NUMBER)
				return;
			int subjectLength = in.readInt();
			// A negative length closes the connection with no reply.
			if (subjectLength < 0)
				return;
			ByteArrayOutputStream serializedSubject = new ByteArrayOutputStream();
			copy(in, serializedSubject, subjectLength);
			loggedIn = login(serializedSubject.toByteArray());
			// Flushed so the client reads the login result before sending its first opcode. After
			// FAILURE the loop is skipped and the socket closes.
			out.writeInt(loggedIn ? SUCCESS : FAILURE);
			out.flush();
			// One operation per turn; each operation's replies are flushed together at the end of
			// the turn.
			while (loggedIn && running) {
				int opCode = in.readInt();
				if (opCode == FileTransferOPcode.PING.getOpCode()) {
					out.writeInt(SUCCESS);
				} else if (opCode == FileTransferOPcode.FILE_UPLOAD.getOpCode()) {
					receive(in, out);
				} else if (opCode == FileTransferOPcode.FILE_DOWNLOAD.getOpCode()) {
					send(in, out, false);
				} else if (opCode == FileTransferOPcode.LIBRARY_DOWNLOAD.getOpCode()) {
					send(in, out, true);
				} else {
					// Any other opcode, DISCONNECT included, ends the connection.
					break;
				}
				out.flush();
			}
		} catch (IOException e) {
			// Read errors after stopService come from the closed socket and are not logged.
			if (running && logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "file transfer: connection closed " + socket.getRemoteSocketAddress(), e);
		} finally {
			// The login ran on this thread, so the logout runs here as well.
			if (loggedIn)
				SecurityCommonService.logoutWithRuntimeException();
			connections.remove(socket);
			IOUtil.closeSilently(socket);
		}
	}

	/**
	 * The caller is authenticated by logging its subject in; an anonymous subject is refused.
	 */
	private boolean login(byte[] serializedSubject) {
		// Any failure to deserialize or log in counts as a refusal, not as an error sent to the
		// client.
		try {
			Subject subject = Subject.deserialize(serializedSubject);
			if (AnonymousSubject.isAnonymous(subject))
				return false;
			SecurityCommonService.loginDefault(subject);
			return true;
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "file transfer: login refused", e);
			return false;
		}
	}

	/**
	 * FILE_UPLOAD: the caller's file is written here unless this copy is as new as it.
	 */
	private void receive(DataInputStream in, DataOutputStream out) throws IOException {
		// The header is read in the client's order: destination, source path, lastModified,
		// application id, same machine, force, upgrade, size. Every field is read, even unused
		// ones, so the stream stays aligned.
		File destination = new File(ServerUtil.getDasDependentPath(in.readUTF()));
		String sourcePath = in.readUTF();
		long lastModified = in.readLong();
		in.readUTF(); // application id
		boolean sameMachine = in.readBoolean();
		boolean forcibly = in.readBoolean();
		in.readBoolean(); // upgrade
		// The size is an int, so an upload must stay under 2 GiB.
		int fileSize = in.readInt();

		out.writeInt(SUCCESS);
		// Only equal modification times skip the upload; a copy that is older or newer is
		// replaced.
		boolean needToDownload = forcibly || !destination.exists() || destination.lastModified() != lastModified;
		out.writeBoolean(needToDownload);
		if (!needToDownload)
			return;
		if (destination.getParentFile() != null)
			destination.getParentFile().mkdirs();
		// On the same machine the file is copied from sourcePath and no content is read from the
		// stream. The reply is true when both name the same file, in which case nothing is copied.
		if (sameMachine) {
			boolean samePath = isSamePath(new File(sourcePath), destination);
			if (!samePath)
				FileUtils.copyWithLastModified(new File(sourcePath), destination);
			out.writeBoolean(samePath);
			return;
		}
		// Flushed so the client sees needToDownload before it sends fileSize bytes.
		out.flush();
		try (OutputStream file = new FileOutputStream(destination)) {
			copy(in, file, fileSize);
		}
		// Stamped with the sender's time, so the next upload of an unchanged file is skipped.
		destination.setLastModified(lastModified);
		out.writeBoolean(true);
	}

	/**
	 * FILE_DOWNLOAD and LIBRARY_DOWNLOAD: this server's file (or the files of a library
	 * directory) go to the caller unless the caller's copy is as new as it.
	 */
	private void send(DataInputStream in, DataOutputStream out, boolean library) throws IOException {
		// Header order: source, destination, destination lastModified, same machine, application
		// id, and for a library a version.
		File source = new File(ServerUtil.getDasDependentPath(in.readUTF()));
		File destination = new File(in.readUTF());
		long destinationLastModified = in.readLong();
		boolean sameMachine = in.readBoolean();
		in.readUTF(); // application id
		if (library)
			in.readUTF(); // library version

		out.writeInt(SUCCESS);
		// Replies: SUCCESS, exists; if it exists, needToDownload; if needed, the source time, then
		// either samePath or the content.
		out.writeBoolean(source.exists());
		if (!source.exists())
			return;
		boolean needToDownload = source.lastModified() != destinationLastModified;
		out.writeBoolean(needToDownload);
		if (!needToDownload)
			return;
		out.writeLong(source.lastModified());
		if (sameMachine) {
			boolean samePath = isSamePath(source, destination);
			if (!samePath)
				FileUtils.copyWithLastModified(source, destination);
			out.writeBoolean(samePath);
			return;
		}
		if (!library) {
			// The length goes as an int, so a file must stay under 2 GiB.
			out.writeInt((int) source.length());
			write(source, out);
			return;
		}
		// Library: a count, then for each file its length, its '/'-separated path relative to the
		// library, and its bytes. A plain file is one entry under its own name.
		List<String> names = new ArrayList<String>();
		listFiles(source, "", names);
		out.writeInt(names.size());
		for (String name : names) {
			File file = source.isDirectory() ? new File(source, name) : source;
			out.writeInt((int) file.length());
			out.writeUTF(name);
			write(file, out);
		}
	}

	/**
	 * Collects the files below file as paths relative to the top, joined with '/': lib/a.jar and
	 * lib/sub/b.jar give "a.jar" and "sub/b.jar". Empty directories add nothing, and a directory
	 * whose listing is null is skipped.
	 */
	private static void listFiles(File file, String prefix, List<String> names) {
		if (!file.isDirectory()) {
			names.add(prefix.isEmpty() ? file.getName() : prefix);
			return;
		}
		File[] children = file.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			listFiles(child, prefix.isEmpty() ? child.getName() : prefix + "/" + child.getName(), names);
		}
	}

	/**
	 * Canonical paths, so links and relative forms of one file compare equal and a file is not
	 * copied onto itself.
	 */
	private static boolean isSamePath(File a, File b) throws IOException {
		return a.getCanonicalPath().equals(b.getCanonicalPath());
	}

	private static void write(File file, OutputStream out) throws IOException {
		try (InputStream fileIn = new FileInputStream(file)) {
			copy(fileIn, out, file.length());
		}
	}

	/**
	 * Copies exactly size bytes and never more, so the stream stays aligned for the next
	 * operation. For size 600000, each read takes at most 262144, 262144, then 75712. Size 0 reads
	 * nothing. EOF before the end fails.
	 */
	private static void copy(InputStream in, OutputStream out, long size) throws IOException {
		// At least one byte even when size is 0.
		byte[] buffer = new byte[(int) Math.min(BUFFER_SIZE, Math.max(size, 1))];
		long left = size;
		while (left > 0) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (read < 0)
				throw new IOException("unexpected EOF after " + (size - left) + " of " + size + " bytes");
			out.write(buffer, 0, read);
			left -= read;
		}
	}
}
