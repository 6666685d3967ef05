package jeus.server;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

/**
 * Modules that a test builds and deploys to the servers of a running {@link TrialDomain} the way a
 * user does: through the admin server's DomainApplicationManagementService over JMX.
 * <ul>
 * <li>{@code jar(file, sources, resources)}: compiles the Java sources (class name to source text)
 * with javax.tools against the test class path and writes them with the resources (entry path to
 * text, e.g. META-INF/ejb-jar.xml) into a jar.</li>
 * <li>{@code ear(file, applicationXml, modules)}: an EAR of module jars (entry name to jar) and
 * META-INF/application.xml (none when null).</li>
 * <li>{@code admin(domain)}: a JMX connection to the running admin server ({@code connect(port, server)}
 * to any server); {@code service(connection)}
 * the service's name, {@code j2eeType=JeusService,jeusType=DomainApplicationManagementService}.</li>
 * <li>{@code install(connection, id, archive)}: prepareInstall and install of a copy of the archive
 * (the service moves what it installs); {@code deploy(connection, id, servers...)},
 * {@code start}, {@code stop}, {@code undeploy(connection, id, servers...)} and
 * {@code uninstall(connection, id)} call the service with an ApplicationDeploymentDescription whose
 * server names are the targets, and answer its DeploymentResult ({@code isSuccessful},
 * {@code getMessage}).</li>
 * <li>{@code naming(port)}: a JNDI context of jeus.jndi.JNSContextFactory on a server's base port, as
 * the administrator; {@code naming(port, user, password, login)} as another user, with login the user is
 * logged in on the calling thread (jeus.jndi.compat) so that its EJB calls carry it, until the context
 * is closed; {@code classes(archive)}: a class loader over a module, for a client that needs
 * its interfaces.</li>
 * </ul>
 * A client of another process looks a remote view up with the module's class loader as its thread's
 * context class loader (the view is a proxy of the module's interfaces) and calls it by reflection.
 * A module whose beans need no CDI says so with META-INF/beans.xml, {@code bean-discovery-mode="none"}.
 * Module classes must not live in src/test/java: the servers run with the test class path and would
 * load them from there instead of from the module.
 */
public final class TrialApplications {
    private TrialApplications() {
    }

    public static Path jar(Path file, Map<String, String> sources, Map<String, String> resources) throws IOException {
        Path classes = Files.createTempDirectory("trial-classes");
        if (!sources.isEmpty()) {
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            List<JavaFileObject> units = new ArrayList<JavaFileObject>();
            for (Map.Entry<String, String> source : sources.entrySet()) {
                units.add(new SimpleJavaFileObject(URI.create("string:///" + source.getKey().replace('.', '/') + ".java"),
                        JavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return source.getValue();
                    }
                });
            }
            try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null)) {
                List<String> options = Arrays.asList("-d", classes.toString(), "-classpath", System.getProperty("java.class.path"));
                if (!compiler.getTask(null, files, null, options, null, units).call())
                    throw new IllegalArgumentException("module sources do not compile");
            }
        }
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file))) {
            for (Path path : (Iterable<Path>) Files.walk(classes).filter(Files::isRegularFile)::iterator)
                put(out, classes.relativize(path).toString().replace('\\', '/'), Files.readAllBytes(path));
            for (Map.Entry<String, String> resource : resources.entrySet())
                put(out, resource.getKey(), resource.getValue().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static Path ear(Path file, String applicationXml, Map<String, Path> modules) throws IOException {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file))) {
            if (applicationXml != null)
                put(out, "META-INF/application.xml", applicationXml.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, Path> module : modules.entrySet())
                put(out, module.getKey(), Files.readAllBytes(module.getValue()));
        }
        return file;
    }

    private static void put(JarOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new JarEntry(name));
        out.write(data);
        out.closeEntry();
    }

    public static JMXConnector admin(TrialDomain domain) throws IOException {
        return connect(domain.adminPort, TrialDomain.ADMIN);
    }

    public static JMXConnector connect(int port, String server) throws IOException {
        return JMXConnectorFactory.connect(new JMXServiceURL("jmxmp", "127.0.0.1", port, "/JEUSMP_" + server),
                Map.of(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol",
                        JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD }));
    }

    public static ObjectName service(MBeanServerConnection connection) throws Exception {
        return connection.queryNames(new ObjectName("*:j2eeType=JeusService,jeusType=DomainApplicationManagementService,*"), null)
                .iterator().next();
    }

    public static DeploymentResult install(MBeanServerConnection connection, String id, Path archive) throws Exception {
        ObjectName service = service(connection);
        if (!(Boolean) connection.invoke(service, "prepareInstall", new Object[] { id, false }, new String[] { "java.lang.String", "boolean" }))
            throw new IllegalStateException(id + " is installed already");
        Path upload = Files.createTempDirectory("trial-upload").resolve(archive.getFileName());
        Files.copy(archive, upload);
        return (DeploymentResult) connection.invoke(service, "install", new Object[] { id, upload.toString(), false, true },
                new String[] { "java.lang.String", "java.lang.String", "boolean", "boolean" });
    }

    public static DeploymentResult deploy(MBeanServerConnection connection, String id, String... servers) throws Exception {
        return call(connection, "deploy", id, servers);
    }

    public static DeploymentResult start(MBeanServerConnection connection, String id, String... servers) throws Exception {
        return call(connection, "startApplication", id, servers);
    }

    public static DeploymentResult stop(MBeanServerConnection connection, String id, String... servers) throws Exception {
        return call(connection, "stopApplication", id, servers);
    }

    public static DeploymentResult undeploy(MBeanServerConnection connection, String id, String... servers) throws Exception {
        return call(connection, "undeploy", id, servers);
    }

    public static DeploymentResult uninstall(MBeanServerConnection connection, String id) throws Exception {
        return (DeploymentResult) connection.invoke(service(connection), "uninstall", new Object[] { id }, new String[] { "java.lang.String" });
    }

    private static DeploymentResult call(MBeanServerConnection connection, String operation, String id, String... servers) throws Exception {
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        description.setServerNames(new HashSet<String>(Arrays.asList(servers)));
        return (DeploymentResult) connection.invoke(service(connection), operation, new Object[] { id, description },
                new String[] { "java.lang.String", ApplicationDeploymentDescription.class.getName() });
    }

    public static Context naming(int port) throws NamingException {
        return naming(port, TrialDomain.USER, TrialDomain.PASSWORD, false);
    }

    public static Context naming(int port, String user, String password, boolean login) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        if (login)
            env.put("jeus.jndi.compat", "true");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.PROVIDER_URL, "127.0.0.1:" + port);
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    public static URLClassLoader classes(Path archive) throws IOException {
        return new URLClassLoader(new URL[] { archive.toUri().toURL() }, TrialApplications.class.getClassLoader());
    }
}
