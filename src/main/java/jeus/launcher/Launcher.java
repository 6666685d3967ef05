package jeus.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.j2ee.JeusServerState;
import jeus.server.Bootstrapper;
import jeus.server.ServerContextImpl;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.ConsoleHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

/**
 * Starts a server in a JVM of its own. The launcher reads the server's configuration (a managed
 * server first tries to get it from the domain admin server), checks the server name, and runs
 * the server through the bootstrapper with the same options. It waits for the line the server
 * writes to its standard error when it has started or failed, and exits with 10 (RUNNING), 11
 * (STANDBY) or 1 accordingly, leaving the server running.
 */
public abstract class Launcher {
    protected static JeusLogger logger = JeusLogger.getLogger("jeus.launcher");

    /**
     * The line a server writes when it has started, and the one it writes when it has failed.
     */
    private static final String START_OK = "973630ok(";
    /**
     * Both markers are matched as prefixes of lines on the server's standard error, so they must
     * agree with what the server writes.
     */
    private static final String START_ERROR = "973630error";

    /**
     * The exit codes of a started server, which the node managers read: RUNNING, or STANDBY.
     */
    static final int RUNNING = 10;
    static final int STANDBY = 11;

    protected ServerContext launcherContext;
    protected JEUSDomainDescriptor des;
    protected String domainName;
    protected String serverName;
    protected String username;
    protected String password;

    /**
     * Gives the "jeus" logger a console handler so that start-up messages reach the console; the
     * server removes it once it has started, unless it runs verbose.
     */
    public static void initializeLogger(String serverName) {
        // Returns early when a console handler is already present, so a second call does not print
        // each message twice.
        JeusLogger jeusLogger = JeusLogger.getLogger("jeus");
        for (Handler handler : jeusLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                return;
            }
        }
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        jeusLogger.addHandler(consoleHandler);
        // Keeps messages off the parent loggers' handlers, which could otherwise print them to the
        // console a second time.
        jeusLogger.setUseParentHandlers(false);
    }

    /**
     * Reads (or fetches) the configuration the server starts with.
     */
    abstract void readDescriptor(LauncherOptionParser lop) throws Exception;

    /**
     * The server name, after checking that the domain has such a server of the right kind.
     */
    abstract String getVerifiedServerName();

    abstract boolean isAdminServer();

    /**
     * The class whose main starts the server.
     */
    String getServerMainClass() {
        return isAdminServer() ? "jeus.server.admin.DomainAdminServer" : "jeus.server.Server";
    }

    /**
     * Parses the options, prepares the server and launches it. The JVM always ends through
     * System.exit, whatever happens.
     */
    public void start(String[] args) {
        LauncherOptionParser lop = new LauncherOptionParser();
        lop.checkArgumentsAndSetValues(args);
        domainName = lop.getDomainName();
        serverName = lop.getServerName();
        username = lop.getUsername();
        password = lop.getPassword();

        // Set up before the argument check, so that a usage error is logged to the console too.
        initializeLogger(serverName);

        int exitCode;
        try {
            // Checked inside the try, so a missing domain or server name ends with exit code 1 and
            // the usage text logged.
            if (domainName == null || serverName == null) {
                throw new IllegalArgumentException(LauncherOptionParser.getUsage());
            }
            launcherContext = createContext();
            readDescriptor(lop);
            // Written after readDescriptor has checked the server name and before launch, so the
            // file is in place when the server starts.
            writePasswordFile();
            exitCode = launch(lop.getArguments());
            if (exitCode != RUNNING && exitCode != STANDBY) {
                // a server that did not start has not read and deleted it
                new File(launcherContext.currentDomain().getPasswordFilePath(serverName)).delete();
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "failed to launch the server " + serverName, t);
            exitCode = 1;
        }
        // Exits even while the server keeps running; the output-copying threads are daemons and do
        // not hold the JVM.
        System.exit(exitCode);
    }

    private ServerContext createContext() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        if (isAdminServer()) {
            context.setAdminServer();
        }
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext(domainName, null);
        context.setServerName(serverName);
        return context;
    }

    /**
     * Reads the domain descriptor of the domain from its configuration directory.
     */
    void initDomainType() {
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        configurationRoot.setServerName(serverName);
        try {
            configurationRoot.loadConfiguration();
        } catch (Exception e) {
            // Any load failure becomes a runtime exception carrying message _20, which start logs
            // before exiting with 1.
            throw new JeusRuntimeException(JeusMessage_Launcher._20, e);
        }
        des = configurationRoot.getDomainDescriptor();
    }

    /**
     * Leaves the user's password for the server, which reads and deletes the file as it starts.
     */
    void writePasswordFile() throws IOException {
        // With no password given, no file is written.
        if (password == null) {
            return;
        }
        File file = new File(launcherContext.currentDomain().getPasswordFilePath(serverName));
        // The directory may not exist yet. If mkdirs fails, that shows up as an IOException from
        // the write below.
        file.getParentFile().mkdirs();
        // Replaces any file left over from an earlier start.
        Files.write(file.toPath(), ("user_password:" + password + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the server and returns RUNNING or STANDBY once it reports that it started in that
     * state, 1 when it reports failure or ends before reporting.
     */
    int launch(String[] serverArguments) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        String javaHome = System.getProperty("java.home");
        // Uses the JVM the launcher itself runs on, not whatever java comes first on the PATH.
        command.add(javaHome + File.separator + "bin" + File.separator + "java");
        // The server runs with the options of the launcher's own JVM (memory, system properties,
        // module exports), but without its debugging or agent options, whose ports it would take.
        boolean hasHome = false;
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith("-agentlib") || argument.startsWith("-javaagent") || argument.startsWith("-Xrunjdwp")
                    || argument.startsWith("-Xdebug")) {
                continue;
            }
            // Records whether jeus.home was passed on, so that it is added below only when it was
            // absent.
            hasHome |= argument.startsWith("-Djeus.home=");
            command.add(argument);
        }
        if (!hasHome && JeusBootstrapProperties.JEUS_HOME != null) {
            command.add("-Djeus.home=" + JeusBootstrapProperties.JEUS_HOME);
        }
        command.add("-classpath");
        // The server gets the launcher's own class path; the Bootstrapper then runs the server
        // main class with the server arguments.
        command.add(System.getProperty("java.class.path"));
        command.add(Bootstrapper.class.getName());
        command.add(getServerMainClass());
        command.addAll(Arrays.asList(serverArguments));

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "launching " + command);
        }

        ProcessBuilder builder = new ProcessBuilder(command);
        // The server shares the launcher's standard input. Its standard output is copied by a
        // daemon thread, and its standard error is read here first.
        builder.redirectInput(ProcessBuilder.Redirect.INHERIT);
        Process process = builder.start();
        pipe(process.getInputStream(), System.out);

        // Decodes the server's error output with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        String line;
        // Stays 1 when the error stream ends, or the error marker comes, before any started line.
        int result = 1;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(START_OK)) {
                // the state's opcode follows the process id
                result = line.endsWith(")" + JeusServerState.STANDBY.getOpcode() + "973630") ? STANDBY : RUNNING;
                break;
            }
            if (line.startsWith(START_ERROR)) {
                break;
            }
            // Lines before the status line are passed on to the launcher's standard error; the
            // status line itself is not.
            System.err.println(line);
        }
        // The rest of the server's error output is still passed on while the launcher exits.
        pipe(process.getErrorStream(), System.err);
        // Collects a server that has already ended, which returns at once. A live server is never
        // waited for.
        if (result == 1 && !process.isAlive()) {
            process.waitFor();
        }
        return result;
    }

    private static void pipe(final InputStream in, final PrintStream out) {
        Thread thread = new Thread("launcher-output") {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    // read returns -1 at end of stream and never 0 for this buffer, so the loop
                    // ends only at end of stream. Each chunk is flushed so output appears as it
                    // arrives.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the server closed its output
                }
            }
        };
        // Daemon, so these copying threads never keep the launcher from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
