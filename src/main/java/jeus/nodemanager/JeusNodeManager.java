package jeus.nodemanager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jeus.nodemanager.command.NodeManagerCommand;
import jeus.util.JeusVersion;
import jeus.util.logging.JeusLogger;

/**
 * The node manager daemon of a Java node. It listens on the host and port of
 * nodemanager/jeusnm.xml (a java.util.Properties XML file with the keys of NodeManagerConstants)
 * and answers the line protocol of jeus.node.java.JavaNodeHandler: each request and reply is one
 * line, "_NM973630NM_" then the command and its arguments, or "OK [text]" / "ERR text". It starts
 * the managed servers of its node through their launcher, ends them by the process id they leave in
 * their nodemanager directory, and takes in the domain backups the admin server sends.
 */
public class JeusNodeManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.nodemanager");

	private static final int DEFAULT_PORT = 7730;
	private static final String NULL_DIR_PATH = "_null_dir_path_";

	private final NodeManagerContextImpl context = new NodeManagerContextImpl();
	private final ServerSocket serverSocket;

	public JeusNodeManager(Properties config) throws IOException {
		String host = config.getProperty(NodeManagerConstants.HOST);
		int port = Integer.parseInt(config.getProperty(NodeManagerConstants.PORT, String.valueOf(DEFAULT_PORT)));
		serverSocket = new ServerSocket(port, 50, host == null ? null : InetAddress.getByName(host));
	}

	public static void main(String[] args) throws IOException {
		Properties config = new Properties();
		File configFile = new File(new NodeManagerContextImpl().getNodeManagerConfigFilePath());
		if (configFile.exists()) {
			try (InputStream in = new FileInputStream(configFile)) {
				config.loadFromXML(in);
			}
		}
		JeusNodeManager nodeManager = new JeusNodeManager(config);
		logger.log(Level.INFO, "node manager listening on " + nodeManager.serverSocket.getLocalSocketAddress());
		nodeManager.serve();
	}

	/**
	 * Accepts connections until STOP_NODE_MANAGER closes the listen socket.
	 */
	public void serve() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread handler = new Thread(() -> handle(socket), "nodemanager-" + socket.getRemoteSocketAddress());
				handler.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					logger.log(Level.WARNING, "accept failed", e);
				}
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String reply;
				if (!line.startsWith(NodeManagerConstants.MAGIC_CODE)) {
					reply = NodeManagerConstants.ERR + " the message is unknown: " + line;
				} else {
					try {
						String text = execute(line.substring(NodeManagerConstants.MAGIC_CODE.length()).trim().split(" +"));
						reply = NodeManagerConstants.OK + (text == null ? "" : NodeManagerConstants.SPACE + text);
					} catch (Exception e) {
						reply = NodeManagerConstants.ERR + NodeManagerConstants.SPACE + e.getMessage();
					}
				}
				out.write(NodeManagerConstants.MAGIC_CODE + reply + NodeManagerConstants.LINE_SEPARATOR);
				out.flush();
				if (line.endsWith(NodeManagerCommand.DISCONNECT.toString()) || serverSocket.isClosed()) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * Runs one command and returns the text of its OK reply; a failure is thrown and goes back as ERR.
	 */
	String execute(String[] words) throws Exception {
		NodeManagerCommand command = NodeManagerCommand.valueOf(words[0]);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		switch (command) {
		case CONNECT:
		case DISCONNECT:
			return null;
		case JAVA:
			return JeusVersion.getFullVersion();
		case SET_DAS_INFO:
			// domain, admin server, its address, its pid, its state, user, password
			return args[1] + " of " + args[0] + " at " + args[2] + " is " + args[4];
		case START_MANAGED_SERVER:
			return startManagedServer(args);
		case STOP_SERVER:
			return stopServer(args);
		case DOMAIN_BACKUP:
			// The zip comes from the domains of this home (a domain's .backup directory) and goes into
			// the node manager's backup directory, or the directory inside it that backup-dir names.
			Path backupHome = new File(context.getNodeManagerHome(), "backup").toPath().normalize();
			File target = (args[0].equals(NULL_DIR_PATH) ? backupHome : backupHome.resolve(args[0]).normalize()).toFile();
			File backup = new File(args[1]);
			if (!target.toPath().startsWith(backupHome)
					|| !backup.toPath().toAbsolutePath().normalize().startsWith(new File(context.getDomainsDir()).toPath().normalize())) {
				throw new IOException("a domain backup goes from the domains of " + context.getJeusHome() + " to " + backupHome);
			}
			target.mkdirs();
			Files.copy(backup.toPath(), new File(target, backup.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return target.getAbsolutePath();
		case STOP_NODE_MANAGER:
			serverSocket.close();
			return null;
		default:
			throw new UnsupportedOperationException(command + " is not served by this node manager");
		}
	}

	/**
	 * Runs the managed server's launcher with the options of the command and answers its exit code:
	 * 10 when the server runs, 11 when it waits on standby.
	 */
	private String startManagedServer(String[] options) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-classpath");
		command.add(System.getProperty("java.class.path"));
		command.add("jeus.launcher.ManagedServerLauncher");
		command.addAll(Arrays.asList(options));
		Process launcher = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.start();
		int exitCode = launcher.waitFor();
		if (exitCode != 10 && exitCode != 11) {
			throw new IOException("the launcher of the server ended with " + exitCode);
		}
		return String.valueOf(exitCode);
	}

	/**
	 * Ends the server process: the pid the server left in its nodemanager directory (in the domains of
	 * this home), which the pid of the command, if it has one, must name. It has the shutdown timeout
	 * to end before it is killed.
	 */
	private String stopServer(String[] args) throws IOException, InterruptedException {
		String domainName = args[0];
		String serverName = args[1];
		long timeout = Long.parseLong(args[4]);
		File pidFile = context.getPidFile(domainName, serverName);
		boolean managed = pidFile.toPath().normalize().startsWith(new File(context.getDomainsDir()).toPath().normalize());
		String pid = managed && pidFile.exists() ? new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim() : null;
		Optional<ProcessHandle> process = pid == null || args.length > 5 && !args[5].equals(pid) ? Optional.empty()
				: ProcessHandle.of(Long.parseLong(pid));
		if (!process.isPresent() || !process.get().isAlive()) {
			throw new IOException("the server " + serverName + " is not running");
		}
		process.get().destroy();
		try {
			process.get().onExit().get(timeout > 0 ? timeout : 1, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			process.get().destroyForcibly();
		}
		pidFile.delete();
		return null;
	}
}
