package jeus.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

/**
 * A copy of the installation home the repository ships (home/), with free ports for its servers,
 * whose servers the tests start through the launchers, behind the licence check (LicensedLaunch).
 * Every process started from the copy is ended by close.
 */
public class TrialDomain implements AutoCloseable {
    public static final String DOMAIN = "domain1";
    public static final String ADMIN = "adminServer";
    public static final String SERVER = "server1";
    public static final String USER = "administrator";
    public static final String PASSWORD = "jeusadmin";
    /**
     * The exit code of a launcher whose server has started and is RUNNING.
     */
    public static final int RUNNING = 10;

    public final Path home;
    /**
     * Whether the servers start behind the web profile's edition check (LicensedStart$FullAdmin).
     */
    public final boolean fullProfile;
    /**
     * Whether the managed servers of a full-profile copy start with the EJB engine's answer of an
     * edition 5 licence, the distributed session manager (LicensedStart$Edition5Managed).
     */
    public boolean edition5;
    public final int adminPort;
    public final int serverPort;

    public TrialDomain() throws IOException {
        this(false);
    }

    /**
     * A full-profile copy: its servers start behind the edition check that makes an unlicensed
     * domain a web profile, and server1 uses the EJB engine.
     */
    public TrialDomain(boolean fullProfile) throws IOException {
        this.fullProfile = fullProfile;
        // The tests edit this copy's domain.xml and start servers from it, so the home shipped in
        // the repository is never changed.
        home = Files.createTempDirectory("jeus-home");
        Path shipped = Paths.get("home").toAbsolutePath();
        try (Stream<Path> files = Files.walk(shipped)) {
            files.forEach(source -> {
                try {
                    Path target = home.resolve(shipped.relativize(source).toString());
                    // Files.walk visits a directory before its contents, so each directory exists
                    // before any file is copied into it.
                    if (Files.isDirectory(source))
                        Files.createDirectories(target);
                    else
                        Files.copy(source, target, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                } catch (IOException e) {
                    // The lambda cannot throw IOException, so it is wrapped and leaves the
                    // constructor through the walk.
                    throw new UncheckedIOException(e);
                }
            });
        }
        // A port is only free when it is asked for, because its socket is closed before the server
        // binds it.
        adminPort = freePort();
        serverPort = freePort();
        editDomainXml(xml -> {
            // These are exact matches on the shipped ports 9736 and 9936. If the element is
            // written differently, nothing is replaced and the shipped port stays.
            xml = xml.replace("<listen-port>9736</listen-port>", "<listen-port>" + adminPort + "</listen-port>")
                    .replace("<listen-port>9936</listen-port>", "<listen-port>" + serverPort + "</listen-port>");
            // (?s) lets . cross lines, and the lazy .*? makes this change only the first
            // <use-ejb-engine>false that follows server1's name.
            return fullProfile ? xml.replaceFirst("(?s)(<name>server1</name>.*?)<use-ejb-engine>false", "$1<use-ejb-engine>true") : xml;
        });
        System.out.println("trial home " + home);
    }

    /**
     * Changes the copy's domain.xml, before its servers start.
     */
    public void editDomainXml(UnaryOperator<String> edit) throws IOException {
        Path domainXml = config().resolve("domain.xml");
        // The whole file is edited as one string, read and written as UTF-8.
        String xml = new String(Files.readAllBytes(domainXml), StandardCharsets.UTF_8);
        Files.write(domainXml, edit.apply(xml).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds a managed server to the copy's domain.xml, before its servers start: server1's element
     * under another name with a free port of its own. Answers the port.
     */
    public int addServer(String name) throws IOException {
        int port = freePort();
        editDomainXml(xml -> {
            Matcher server1 = Pattern.compile("(?s)<server>\\s*<name>" + SERVER + "</name>.*?</server>").matcher(xml);
            // The result of find is not checked. Without a server1 element, group() throws
            // IllegalStateException.
            server1.find();
            // This depends on the constructor having already set server1's port to serverPort.
            // Otherwise the copy keeps server1's port.
            String server = server1.group().replace("<name>" + SERVER + "</name>", "<name>" + name + "</name>")
                    .replace("<listen-port>" + serverPort + "</listen-port>", "<listen-port>" + port + "</listen-port>");
            // The new element goes right after server1's own element.
            return xml.substring(0, server1.end()) + server + xml.substring(server1.end());
        });
        return port;
    }

    /**
     * Adds a cluster of the named servers to the copy's domain.xml, before its servers start.
     */
    public void addCluster(String name, String... servers) throws IOException {
        StringBuilder cluster = new StringBuilder("<clusters><cluster><name>" + name + "</name><servers>");
        for (String server : servers)
            cluster.append("<server-name>").append(server).append("</server-name>");
        // Only the first <servers>, the domain's server list, is replaced, and the clusters go in
        // front of it. The text is a regex replacement, so a '$' or '\' in a name would be read as
        // a group reference.
        editDomainXml(xml -> xml.replaceFirst("<servers>", cluster + "</servers></cluster></clusters><servers>"));
    }

    /**
     * A database of a data source of domain.xml, bound as jdbc/ID: an embedded Derby database in the
     * server's memory.
     */
    public static String derbyDatabase(String id, String database) {
        // A memory: database lives only as long as the server process. CreateDatabase=create makes
        // it on the first connection.
        return "<database><data-source-id>" + id + "</data-source-id><export-name>jdbc/" + id + "</export-name>"
                + "<data-source-class-name>org.apache.derby.jdbc.EmbeddedXADataSource</data-source-class-name>"
                + "<data-source-type>XADataSource</data-source-type><database-name>memory:" + database + "</database-name>"
                + "<property><name>CreateDatabase</name><type>java.lang.String</type><value>create</value></property></database>";
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick any free port. The socket is closed on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public Path config() {
        return home.resolve("domains").resolve(DOMAIN).resolve("config");
    }

    /**
     * Runs the admin server's launcher and answers its exit code: RUNNING once the server runs.
     */
    public int startAdmin() throws Exception {
        return launch(fullProfile ? "jeus.launcher.LicensedLaunch$FullAdmin" : "jeus.launcher.LicensedLaunch$Admin", ADMIN, "-domain", DOMAIN, "-server", ADMIN, "-u", USER, "-p", PASSWORD);
    }

    /**
     * Runs server1's launcher against the running admin server.
     */
    public int startServer() throws Exception {
        return startServer(SERVER);
    }

    /**
     * Runs a managed server's launcher against the running admin server and answers RUNNING once
     * the admin server, too, reports the server RUNNING through its J2EEDomain (it learns the
     * state from the server's message a moment after the launcher ends), as a user looks before
     * deploying; polled for a minute at most.
     */
    public int startServer(String server) throws Exception {
        // Full profile with edition5 gives Edition5Managed, full profile without it gives
        // FullManaged, and otherwise Managed is used.
        int exit = launch(fullProfile ? (edition5 ? "jeus.launcher.LicensedLaunch$Edition5Managed" : "jeus.launcher.LicensedLaunch$FullManaged") : "jeus.launcher.LicensedLaunch$Managed", server, "-domain", DOMAIN, "-server", server, "-u", USER, "-p",
                PASSWORD, "-dasurl", "localhost:" + adminPort);
        // The launcher reporting RUNNING is not enough. If the admin server does not see the
        // server within a minute, the answer is -1.
        return exit == RUNNING ? (adminSees(server, true) ? RUNNING : -1) : exit;
    }

    /**
     * Stops a managed server as a user does, through its J2EEServer's down, and waits until its
     * port is closed, its process has ended (it holds the server's lock until then) and the admin
     * server no longer reports it RUNNING, a minute at most each.
     */
    public void stopServer(String server, int port) throws Exception {
        try (JMXConnector managed = TrialApplications.connect(port, server)) {
            MBeanServerConnection connection = managed.getMBeanServerConnection();
            ObjectName name = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
            // The down call runs in its own thread because the connection closes while the server
            // stops. Its exception is expected and ignored.
            Thread down = new Thread(() -> {
                try {
                    // This is 30 seconds, passed as a primitive long to match the "long"
                    // signature.
                    connection.invoke(name, "down", new Object[] { 30000L }, new String[] { "long" });
                } catch (Exception closedByTheStop) {
                }
            });
            // Daemon, so a call that never returns cannot keep the test JVM alive.
            down.setDaemon(true);
            down.start();
            long end = System.currentTimeMillis() + 60_000;
            while (open(port) && System.currentTimeMillis() < end)
                Thread.sleep(200);
        } catch (IOException closedByTheStop) {
        }
        long end = System.currentTimeMillis() + 60_000;
        // Spaces on both sides keep server1 from matching server10. launch always puts another
        // argument after the server's name, so the trailing space is there.
        while (processes().anyMatch(p -> p.info().commandLine().orElse("").contains(" -server " + server + " ")) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        // The result is ignored. This only waits, up to a minute.
        adminSees(server, false);
    }

    private static boolean open(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether the admin server's J2EEDomain reports the server RUNNING (or, with running false, no
     * longer RUNNING) within a minute.
     */
    private boolean adminSees(String server, boolean running) throws Exception {
        try (JMXConnector connector = TrialApplications.admin(this)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
            long end = System.currentTimeMillis() + 60_000;
            // Comparing with running covers both directions: keep waiting while the state does not
            // match the wanted one. A null state counts as not RUNNING.
            while ("RUNNING".equals(connection.invoke(domainMBean, "getServerState", new Object[] { server }, new String[] { String.class.getName() })) != running) {
                if (System.currentTimeMillis() > end)
                    return false;
                Thread.sleep(100);
            }
            return true;
        }
    }

    /**
     * A JVM with the options and class path of this one and the copy as its home.
     */
    public List<String> java(String... mainAndArgs) {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // Agent options are not passed on, and any inherited jeus.home is replaced by the
            // copy's own.
            if (!argument.startsWith("-agentlib") && !argument.startsWith("-javaagent") && !argument.startsWith("-Djeus.home="))
                command.add(argument);
        }
        // This is the marker that processes() looks for. Its trailing space needs another argument
        // after it, which -classpath always is.
        command.add("-Djeus.home=" + home);
        command.add("-classpath");
        command.add(System.getProperty("java.class.path"));
        command.addAll(Arrays.asList(mainAndArgs));
        return command;
    }

    private int launch(String launcher, String server, String... args) throws Exception {
        List<String> command = java(launcher);
        command.addAll(Arrays.asList(args));
        File log = home.resolve("launch-" + server + ".log").toFile();
        // Output and errors share one log per server name. A later launch of the same server
        // overwrites it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // After three minutes the launcher is killed and -1 is answered, which is never RUNNING.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            return -1;
        }
        return process.exitValue();
    }

    /**
     * What the launcher of the server printed, the server's start-up messages among it.
     */
    public String launchLog(String server) throws IOException {
        return new String(Files.readAllBytes(home.resolve("launch-" + server + ".log")), StandardCharsets.UTF_8);
    }

    private Stream<ProcessHandle> processes() {
        // The trailing space keeps a home whose path is the start of another path from matching.
        String marker = "-Djeus.home=" + home + " ";
        return ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().map(c -> c.contains(marker)).orElse(false));
    }

    /**
     * Waits until no process started from the copy is left.
     */
    public boolean allStopped(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (processes().count() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(200);
        // Counted again, so a process that ends just at the deadline still counts as stopped.
        return processes().count() == 0;
    }

    @Override
    public void close() {
        // Every process whose command line carries this copy's home is killed, and each one's exit
        // is waited for before the next.
        processes().forEach(p -> {
                    p.destroyForcibly();
                    p.onExit().join();
                });
    }
}
