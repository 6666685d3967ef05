package jeus.server.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.security.base.Subject;
import jeus.security.base.SecurityCommonService;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.HostInfo;
import jeus.util.RuntimeContext;
import jeus.util.net.NetworkConstants;
import jeus.util.server.JeusEnvironment;

/**
 * FileSynchronizer against the file transfer service of a listen port, as between two machines:
 * a file sent to the server and fetched back arrives whole with its time, and an unchanged file is
 * not fetched again.
 */
class FileTransferServiceTest {
	@TempDir
	Path dir;

	private UnifiedTransportServer listenPort;
	private InetAddress savedLocal;
	private RuntimeContext savedContext;
	private JeusEnvironment.ContextType savedType;

	@BeforeEach
	void start() throws Exception {
		// a server whose security is not installed: the caller's subject is taken as it comes
		savedContext = JeusEnvironment.currentRuntimeContext();
		// The three context types setServerType may replace, kept so that stop() can restore the
		// one this JVM had.
		savedType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
				: JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
				: JeusEnvironment.ContextType.Others;
		JeusEnvironment.setServerType();
		UnifiedTransportConfig config = new UnifiedTransportConfig();
		config.setName("FileTransferServiceTest-base");
		config.setHost("127.0.0.1");
		listenPort = (UnifiedTransportServer) UnifiedTransportFactory.getInstance().bind(config);
		listenPort.start();
		// The service is started on the listen port before any client connects.
		FileTransferService.getInstance().start(listenPort);
		// this side is another machine than the server's
		savedLocal = NetworkConstants.LOCAL_INETADDRESS;
		// Port 0 plays no part here; only the address counts.
		NetworkConstants.setLocalInetAddress(new InetSocketAddress("127.0.0.2", 0));
	}

	@AfterEach
	void stop() {
		// Undone in the reverse order of start().
		NetworkConstants.setLocalInetAddress(new InetSocketAddress(savedLocal, 0));
		FileTransferService.getInstance().stopService();
		listenPort.stop();
		JeusEnvironment.init(savedContext, savedType);
	}

	@Test
	void fileGoesToTheServerAndComesBack() throws Exception {
		HostInfo server = new HostInfo("127.0.0.1", listenPort.getAddress().getPort());
		// With security not installed, this subject is taken as it is.
		FileSynchronizer synchronizer = FileSynchronizer.getInstance(server, Subject.makeSubject("administrator", "jeusadmin"));
		Path source = Files.write(dir.resolve("a.txt"), "configuration".getBytes(StandardCharsets.UTF_8));
		// 1_000_000_000_000 ms is a whole second, 1_000_000_000 s, so file systems that keep times
		// in seconds keep it exactly.
		source.toFile().setLastModified(1_000_000_000_000L);
		// The server directory does not exist yet.
		Path onServer = dir.resolve("server/a.txt");

		synchronizer.sendFile(source.toString(), onServer.toString());
		assertEquals("configuration", new String(Files.readAllBytes(onServer), StandardCharsets.UTF_8));
		assertEquals(1_000_000_000_000L, onServer.toFile().lastModified());

		Path fetched = dir.resolve("client/a.txt");
		// true: the file was fetched.
		assertTrue(synchronizer.receiveFile(onServer.toString(), fetched.toString()));
		assertEquals("configuration", new String(Files.readAllBytes(fetched), StandardCharsets.UTF_8));
		// false: the copy is unchanged, so nothing is fetched.
		assertFalse(synchronizer.receiveFile(onServer.toString(), fetched.toString()));

		// A missing source on the server is a FileNotFoundException on this side.
		assertThrows(FileNotFoundException.class, () -> synchronizer.receiveFile(dir.resolve("none").toString(), fetched.toString()));
	}

	@Test
	void aMissingSourceLeavesTheLocalFileAsItIs() throws Exception {
		HostInfo server = new HostInfo("127.0.0.1", listenPort.getAddress().getPort());
		FileSynchronizer synchronizer = FileSynchronizer.getInstance(server, Subject.makeSubject("administrator", "jeusadmin"));
		Path local = Files.write(dir.resolve("b.txt"), "kept".getBytes(StandardCharsets.UTF_8));

		assertThrows(FileNotFoundException.class, () -> synchronizer.receiveFile(dir.resolve("none").toString(), local.toString()));
		assertEquals("kept", new String(Files.readAllBytes(local), StandardCharsets.UTF_8));
	}

	@Test
	void anonymousCallerIsRefused() {
		HostInfo server = new HostInfo("localhost", listenPort.getAddress().getPort());
		FileSynchronizer synchronizer = FileSynchronizer.getInstance(server, SecurityCommonService.getAnonymousSubject());
		IOException e = assertThrows(IOException.class, () -> synchronizer.receiveFile(dir.resolve("x").toString(), dir.resolve("y").toString()));
		// valueOf, since the message may be null.
		assertTrue(String.valueOf(e.getMessage()).contains("authenticate"), String.valueOf(e.getMessage()));
	}
}
