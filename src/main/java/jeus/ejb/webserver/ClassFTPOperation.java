package jeus.ejb.webserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.io.handler.StreamHandler;
import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.pool.Work;

public class ClassFTPOperation implements Work, ClassFTPProtocol {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.webserver");
	// The archives that codebases of this server name; only files inside them are sent.
	private static final Set<String> codeBaseArchives = ConcurrentHashMap.newKeySet();
	private StreamHandler streamHandler;
	private String requestURI;

	public ClassFTPOperation(StreamHandler streamHandler, String requestURI) {
		this.streamHandler = streamHandler;
		this.requestURI = requestURI;
	}

	@Override
	public void run() {
		FileChannel fileChannel = null;

		try {
			fileChannel = (new FileInputStream(getRealPath(requestURI))).getChannel();
			ByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
			// response opcode
			streamHandler.write(Integer.valueOf(OP_RES_OK));
			streamHandler.write(Integer.valueOf((int) fileChannel.size()));
			streamHandler.write(byteBuffer);

		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_EJB10._6354_LEVEL)) {
				logger.logp(JeusMessage_EJB10._6354_LEVEL, "HttpRequestHandler", "innerProcessRequest",
						JeusMessage_EJB10._6354, e);
			}
			// the client waits for a response opcode: tell it the file could not be sent
			try {
				streamHandler.write(Integer.valueOf(OP_RES_NOK));
			} catch (IOException ignore) {
			}
		} finally {
			try {
				if (fileChannel != null)
					fileChannel.close();
			} catch (IOException e2) {
				// ignore
			}
		}
	}

	/**
	 * Lets the files of the archive at this path, as a codebase names it (see
	 * JeusRemoteClassLoader.getCodeBasePath), be sent.
	 */
	public static void addCodeBaseArchive(String archivePath) {
		codeBaseArchives.add(archivePath);
	}

	private File getRealPath(String requestURI) throws IOException {
		String classPath = null;

		int filePathStartIndex = requestURI.indexOf('/', 1);
		requestURI = requestURI.substring(filePathStartIndex);

		boolean isJarFtp = requestURI.endsWith(".jar");

		int pos = requestURI.lastIndexOf("___");
		if (pos != -1) {
			if (!isJarFtp) {
				int classNameSeparator = requestURI.indexOf("/", pos);
				classPath = requestURI.substring(classNameSeparator + 1);
				requestURI = requestURI.substring(0, pos);
			} else {
				requestURI = requestURI.substring(0, pos) + ".jar";
			}
		}

		if (classPath != null) {
			requestURI += "/" + classPath;
		}
		// Only a file inside an archive that a codebase of this server names is sent.
		File file = new File(requestURI);
		Path path = file.getCanonicalFile().toPath();
		for (String archive : codeBaseArchives) {
			if (path.startsWith(new File(archive).getCanonicalFile().toPath()))
				return file;
		}
		throw new FileNotFoundException(requestURI);
	}

	@Override
	public String getName() {
		return "ClassFTPOperation";
	}

	@Override
	public void release() {
	}
}
