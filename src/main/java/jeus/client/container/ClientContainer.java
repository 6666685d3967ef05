/*
 * Starts an application client module in its own process. It parses command-line options, opens
 * the client directory or jar as an archive, reads its standard and runtime descriptors and
 * optional module properties, then builds a classpath and a client class loader from manifest
 * Class-Path chains, EAR contents and extra paths. preInvoke then configures logging, loads JPA
 * persistence units, sets up the security client and optional login, starts the scheduler, creates
 * managed beans and binds the JNDI environment before injecting into the main class. invokeMain
 * then calls the static main; a shutdown hook runs postInvoke to tear everything down.
 */
package jeus.client.container;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.server.RMISocketFactory;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

import javax.naming.NamingException;
import javax.xml.bind.JAXBException;

import jeus.client.container.security.resource.JeusClientSecurityManager;
import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanManager;
import jeus.container.namingenv.EnvUtil;
import jeus.container.namingenv.EnvironmentContext;
import jeus.container.namingenv.JndiEnvironmentMappingGroup;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.PermissionsDescriptorFile;
import jeus.deploy.io.PersistenceDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.jndi.jns.local.JNDIRemoteClient;
import jeus.management.j2ee.ClientSideDeploymentContext;
import jeus.management.j2ee.DeploymentException;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PersistenceUnits;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.classloader.RootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.ExecutionContext;
import jeus.util.JeusRuntimeException;
import jeus.util.JeusVersion;
import jeus.util.SecurityUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_Client;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_JPA;
import jeus.util.properties.JeusServerProperties;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.webservices.api.EWSProvider;
import jeus.xml.binding.appclientHelper.AppClientPair;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.ModuleType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.Persistence;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * Holds only static members, so all container state is process-wide and is filled step by step
 * while main runs; later steps read fields that earlier steps set.
 */
public final class ClientContainer {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.client");
    /**
     * Set at the start of main and read in invokeMain to log how many milliseconds startup took
     * before the client's main method is called.
     */
    private static long startTime;

    // client program specification
    private static final String CLIENT = "-client";
    /**
     * The value after this option is a list of paths joined with the platform path separator;
     * addEjbClassesToClasspathForCTS appends them to the end of the classpath.
     */
    private static final String STUB = "-cp";
    private static final String MAIN_CLASS = "-main";
    /**
     * When present, login uses the -user and -password values instead of the descriptor's security
     * info; if either value is missing, no login is attempted at all.
     */
    private static final String TEXT_AUTH = "-textauth";
    private static final String USER = "-user";
    private static final String PASSWORD = "-password";

    /**
     * Created in preInvoke only when the descriptor asks for a scheduler; it is stopped on an
     * initialization failure or in postInvoke, which also resets it to null.
     */
    private static AppClientSchedulerService scheduler;
    /**
     * Stays null when the archive has no standard client descriptor; readDeploymentDescriptors
     * then leaves the version at its default.
     */
    private static ApplicationClientType appClientDD = null;
    /**
     * Never null once readDeploymentDescriptors returns, because an empty descriptor is created
     * when the archive has none; setupJNDIEnviroment reads its mappings without a null check.
     */
    private static JeusClientDdType runtimeDD = null;
    private static AppClientPair appClientPair = null;
    /**
     * Remains null in JWS mode or when loading throws IOException; in both cases the client is
     * treated as standalone and names come from the descriptors.
     */
    private static AppClientProperties properties;

    private static File appClientFile;
    private static AbstractArchive appClientArchive;
    private static AppClientClassLoader classLoader;
    private static String mainClassName;
    private static Class mainClass;

    private static final double VERSION_5 = 5.0;
    private static final double DEFAULT_VERSION = VERSION_5;
    /**
     * Defaults to 5.0 when no standard descriptor exists. Values of 5.0 or more enable JPA
     * loading, JAX-WS service ref mapping, injection and PostConstruct callbacks.
     */
    private static double appClientVersion = DEFAULT_VERSION;
    /**
     * True for descriptors older than 5.0, or when a newer descriptor sets it explicitly; when
     * true, JNDI annotations on the main class are not processed.
     */
    private static boolean metadataComplete;

    /**
     * Only the module properties can make this false; earPath, moduleUri and
     * earClassloaderClasspath are set and used only in that case.
     */
    private static boolean isStandalone = true;
    private static String earPath;
    /**
     * Entries are joined with the platform path separator and are split in composeClasspathURIs.
     */
    private static String earClassloaderClasspath;
    private static ApplicationType appDescriptor;
    private static String applicationName;
    private static String moduleName;
    private static String moduleUri;
    private static final String DEFAULT_LIBRARY_DIRECTORY_PATH = "lib";
    private static NamingEnvManager namingEnvManager;

    private static String clientPath = null;
    private static String ejbJarPath = null;
    private static String USER_VALUE;
    private static String PASSWORD_VALUE;
    private static boolean isTextAuth;
    /**
     * Collects every argument that is not a recognized option, in order; readDeploymentDescriptors
     * joins them with spaces into the runtime descriptor's application argument.
     */
    private static Vector appArgs = new Vector();

    // Jws Implement
    private static String PROPERTY_JWSMODE = "jeus.client.container.jws";

    //JPA Implement
    protected static Map<String, PersistenceUnits> persistenceUnits = new HashMap<String, PersistenceUnits>();
    private static boolean isEAR = false;
    private static ManagedBeanManager managedBeanManager;

    /**
     * Runs the steps strictly in order: parse options, open the client archive, load properties,
     * read descriptors, build the class loader, run preInvoke, register the shutdown hook and
     * invoke the client's main. Each step reads static fields that an earlier step filled.
     */
    public static void main(String args[]) throws Throwable {
        // The environment is initialized before any logging or archive work, because later calls
        // such as JeusEnvironment.currentServerContext in preInvoke depend on it.
        ClientContainerContextImpl runtimeContext = new ClientContainerContextImpl();
        JeusEnvironment.init(runtimeContext, JeusEnvironment.ContextType.ClientContainer);
        Class classpathIndicatorClass = null;

        if (logger.isLoggable(JeusMessage_Client._50_LEVEL)) {
            logger.log(JeusMessage_Client._50_LEVEL, JeusMessage_Client._50, JeusVersion.getVersion());
        }

        startTime = System.currentTimeMillis();
        // In JWS mode, read from a system property, the client location is not taken from -client
        // but from the code source of the class named by -main, and the module properties file is
        // not loaded.
        boolean jwsMode = Boolean.getBoolean(PROPERTY_JWSMODE);
        // check arguments
        int i = 0;
        String arg;
        // usage calls System.exit(1), so with no arguments the process ends here and nothing below
        // runs.
        if (args.length < 1) {
            usage();
        } else {
            // Each value-taking option consumes the next argument and advances i past it; a
            // trailing option with no value ends the process through usage. Example: "-client
            // app.jar -main a.B x y" gives clientPath app.jar, mainClassName a.B and appArgs [x,
            // y]. A repeated option keeps its last value.
            while (i < args.length) {
                arg = args[i++];

                // main client program
                if (arg.equals(CLIENT)) {
                    if (i < args.length) {
                        clientPath = args[i++];
                    } else {
                        usage();
                    }
                }
                // main application class name
                else if (arg.equals(MAIN_CLASS)) {
                    if (i < args.length) {
                        mainClassName = args[i++];
                    } else {
                        usage();
                    }
                }
                // client stub(CTS only)
                else if (arg.equals(STUB)) {
                    if (i < args.length) {
                        ejbJarPath = args[i++];
                    } else {
                        usage();
                    }
                }
                // text mode authentication with -user and -password
                else if (arg.equals(TEXT_AUTH)) {
                    isTextAuth = true;
                }
                else if (arg.equals(USER)) {
                    if (i < args.length) {
                        USER_VALUE = args[i++];
                    } else {
                        usage();
                    }
                }
                else if (arg.equals(PASSWORD)) {
                    if (i < args.length) {
                        PASSWORD_VALUE = args[i++];
                    } else {
                        usage();
                    }
                } else {
                    appArgs.add(arg);
                }
            }
        }

        try {
            // enable security manager
            if (JeusServerProperties.ENABLE_JEUSSECURITY_MANAGER) {
                // With no existing security manager, a policy granting every permission is
                // installed first; the existing manager, or null, is handed to the new client
                // security manager.
                SecurityManager securityManager = System.getSecurityManager();
                if (securityManager == null) {
                    Policy.setPolicy(new AllPermissionPolicy());
                }

                // install security manager
                JeusClientSecurityManager jsm = new JeusClientSecurityManager(securityManager);
                System.setSecurityManager(jsm);
            }

            // check client input
            if (!jwsMode) {
                // Without -client, the current working directory is used as the client module
                // location.
                if (clientPath == null)
                    clientPath = ".";

                // check client archive
                appClientFile = new File(clientPath);
                // A missing path prints an error and exits with status 1 before any archive is
                // opened.
                if (!appClientFile.exists()) {
                    // wrong file path
                    System.err.println("Error: the appclient module path does not exist - " + clientPath);
                    System.exit(1);
                }

                // The path is made absolute because addClasspathURIs resolves manifest Class-Path
                // entries against the archive's parent directory and asserts that the archive path
                // is absolute.
                if (!appClientFile.isAbsolute()) {
                    appClientFile = appClientFile.getAbsoluteFile();
                    clientPath = appClientFile.getPath();
                }

            } else {

                // The class named by -main must already be loadable by the launcher's loader here;
                // the location of its jar or directory becomes the client path, with
                // getSchemeSpecificPart removing the "file:" scheme.
                classpathIndicatorClass = Class.forName(mainClassName);
                URL currentURL = classpathIndicatorClass.getProtectionDomain().getCodeSource().getLocation();
                URI currentURI = currentURL.toURI();
                clientPath = currentURI.getSchemeSpecificPart();
                appClientFile = new File(clientPath);
            }

            // setup runtime client archive
            if (appClientFile.isDirectory()) {
                // A directory is opened as a file archive and anything else as a jar archive; the
                // same choice is repeated for every classpath entry below.
                appClientArchive = FileArchiveFactory.openArchiveStatic(clientPath);
            } else {
                appClientArchive = JarArchiveFactory.openArchiveStatic(clientPath);
            }
        } catch (Throwable t) {
            throw t;
        }

        // An IOException while loading the properties is only printed, and properties stays null,
        // so the client falls back to standalone defaults.
        if (!jwsMode) {
            try {
                // load module configuration properties file
                properties = AppClientProperties.load(appClientArchive);

                if (logger.isLoggable(JeusMessage_Client._43_LEVEL)) {
                    logger.log(JeusMessage_Client._43_LEVEL, JeusMessage_Client._43);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Properties can override isStandalone and supply both names; the EAR-only values are read
        // only when the module is not standalone.
        if (properties != null) {
            isStandalone = properties.isStandalone();
            applicationName = properties.getApplicationName();
            moduleName = properties.getModuleName();

            // if an Application Client is contained within an EAR file,
            if (!isStandalone) {
                // isEAR makes preInvoke require the application and module names from the
                // properties instead of deriving them.
                isEAR = true;
                earPath = properties.getEarPath();
                moduleUri = properties.getModuleUri();
                earClassloaderClasspath = properties.getEarClassloaderClasspath();
            }
        }

        // Descriptors must be read before the classpath is built, because composeClasspathURIs
        // uses the EAR descriptor's library directory to decide which EAR subdirectories to skip.
        try {
            readDeploymentDescriptors();

            // The URI order here is the search order of the client class loader, with the client's
            // own location first.
            URI[] uris = composeClasspathURIs();

            if (logger.isLoggable(JeusMessage_Client._18_LEVEL)) {
                // The joined classpath string is built only when this level is loggable; each
                // entry is followed by ':', including the last one.
                String classpath = "";
                for (URI uri : uris) {
                    classpath += uri + ":";
                }
                logger.log(JeusMessage_Client._18_LEVEL, JeusMessage_Client._18, classpath);
            }

            AbstractArchive[] archives = new AbstractArchive[uris.length];
            // permissions.xml is read once and its permission objects are added to every classpath
            // archive; the permission classes are loaded through the thread's context loader,
            // which at this point is still the launcher's.
            PermissionCollection permissionsInPermissionXml = getJavaPermissionCollection();

            // Each URI is opened as a directory or jar archive with the same rule used for the
            // client archive, in the same order, so the loader searches them in classpath order.
            for (int j = 0; j < uris.length; j++) {
                if (new File(uris[j].getPath()).isDirectory()) {
                    archives[j] = FileArchiveFactory.openArchiveStatic(uris[j].getPath());
                } else {
                    archives[j] = JarArchiveFactory.openArchiveStatic(uris[j].getPath());
                }

                if (!jwsMode) {
                    // Outside JWS mode each archive receives the permissions of the container's
                    // own protection domain; in JWS mode it receives those of the class located
                    // through -main.
                    archives[j].addPermissions(ClientContainer.class.getProtectionDomain().getPermissions());
                } else {
                    archives[j].addPermissions(classpathIndicatorClass.getProtectionDomain().getPermissions());
                }
                archives[j].addPermissions(permissionsInPermissionXml);
            }

            ClassLoader loader = ClientContainer.class.getClassLoader();
            // Domain application libraries are added only when the container itself was loaded by
            // the root loader and the module configuration properties were loaded; the
            // new client loader uses it as parent.
            if (loader instanceof RootClassLoader && properties != null) {
                RootClassLoaderHelper.addDomainApplicationLibsToRootCL(properties.getDomainName(), (RootClassLoader) loader);
            }
            // The container's own loader becomes the parent of the client loader.
            classLoader = new AppClientClassLoader(archives, loader);
            // Published through this static field so preInvoke's logger configuration and the
            // JAX-RPC service ref binding can pass the client loader.
            RootClassLoaderHelper.loader = classLoader;
        } catch (Throwable e) {
            System.err.println("Internal error occurred");
            throw e;
        }

        // From here on, the client loader is the context loader for preInvoke and for the client's
        // main method.
        Thread.currentThread().setContextClassLoader(classLoader);

        // preInvoke runs before the shutdown hook is registered, so if it throws, postInvoke is
        // never run.
        preInvoke();

        // setup shutdown hook
        ShutdownHook shutdown = new ShutdownHook();
        // The hook calls postInvoke when the JVM shuts down, whether main returns or the client
        // calls System.exit.
        Runtime.getRuntime().addShutdownHook(shutdown);

        // invokeMain is the last step; anything the client's main method throws propagates out of
        // this method.
        invokeMain();
    }

    /**
     * @return classpath URIs of the application client
     * @throws IOException
     * @throws JAXBException
     */
    private static URI[] composeClasspathURIs() throws IOException, JAXBException {

        // using LinkedHashSet to keep classpath priority unchanged
        LinkedHashSet<URI> uriList = new LinkedHashSet<URI>();

        // add my classpath
        URI uri = appClientFile.toURI();
        // The client location is inserted first so its classes come before every library; the
        // LinkedHashSet keeps each URI at its first position and ignores later duplicates.
        uriList.add(uri);

        if (logger.isLoggable(JeusMessage_Client._8_LEVEL)) {
            logger.log(JeusMessage_Client._8_LEVEL, JeusMessage_Client._8, uri);
        }

        // add Class-Path in client jar manifest
        addClasspathURIs(appClientArchive, uriList);

        // If this client exists in EAR, add some client files included in EAR
        // to the classloader
        if (!isStandalone) {
            // For an EAR module, three groups are appended in order: the EAR classloader classpath
            // entries, the jars directly inside the EAR directory, and the EAR's module
            // directories.
            File earPathFile = new File(earPath);

            // The EAR archive is opened here only so it can be closed in the finally block; the
            // files are listed through earPathFile.
            FileArchive earArchive = FileArchiveFactory.openArchiveStatic(earPath);
            String libDirPath;
            try {
                // add the EAR classloader classpath entries
                String[] earClassloaderClasspaths = earClassloaderClasspath.split(File.pathSeparator);
                // Example: "a.jar:b.jar" on a Unix platform adds two URIs; File.toURI resolves
                // relative entries against the working directory.
                for (int i = 0; i < earClassloaderClasspaths.length; i++) {
                    File archiveFile = new File(earClassloaderClasspaths[i]);
                    uriList.add(archiveFile.toURI());
                }

                // add the library path(LDP) when using EAR(default is lib)
                if (appDescriptor != null && appDescriptor.isSetLibraryDirectory()) {
                    libDirPath = appDescriptor.getLibraryDirectory().getValue();
                } else {
                    // libDirPath is used only to keep the library directory out of the module
                    // directories added below.
                    libDirPath = DEFAULT_LIBRARY_DIRECTORY_PATH;
                }

                // add jar files in EAR/*.jar
                for (File file : earPathFile.listFiles()) {
                    // Only regular files whose names end in ".jar" directly inside the EAR
                    // directory are added; subdirectories are not searched here.
                    if (!file.isDirectory()) {
                        if (file.getName().endsWith(".jar")) {
                            uriList.add(file.toURI());
                        }
                    }
                }
            } finally {
                earArchive.close();
            }

            // add module dirs under EAR
            String[] earModules = earPathFile.list(); // EAR/*/...
            // Example: an EAR directory holding "ejb_jar", "META-INF" and "lib" with the default
            // library directory adds only ejb_jar as a classpath root. Plain files fail the
            // isDirectory check and are skipped.
            for (String module : earModules) {
                if (!module.equals("APP-INF") && !module.equals("META-INF") && !module.equals(libDirPath)) {
                    String earModuleDirName = earPath + File.separator + module;
                    File earModuelDir = new File(earModuleDirName);

                    if (earModuelDir.isDirectory()) {
                        uriList.add(earModuelDir.toURI());
                    }
                }
            }
        }

        // Paths from -cp are appended last, after all client and EAR entries.
        if (ejbJarPath != null) {
            addEjbClassesToClasspathForCTS(uriList);
        }

        // The set's insertion order becomes the class loader's search order.
        return uriList.toArray(new URI[0]);
    }

    /**
     * (For CTS) Add ejb classes to client classpath.
     *
     * @param uriList
     * @throws IOException
     * @throws JAXBException
     */
    private static void addEjbClassesToClasspathForCTS(LinkedHashSet<URI> uriList) throws IOException, JAXBException {
        // Each token is handled on its own; a token that does not exist is logged and skipped
        // without failing the others.
        StringTokenizer tokenizer = new StringTokenizer(ejbJarPath, File.pathSeparator);

        while (tokenizer.hasMoreTokens()) {
            // This local variable hides the static field of the same name; inside the loop it is a
            // single path token.
            String ejbJarPath = tokenizer.nextToken();

            File pathFile = new File(ejbJarPath);
            if (pathFile.exists()) {
                // For an ".ear" path, the archive is read only for its application.xml, and each
                // EJB module is looked for in a directory named like the EAR without its
                // extension.
                if (ejbJarPath.endsWith(".ear")) {

                    if (logger.isLoggable(JeusMessage_Client._13_LEVEL)) {
                        logger.log(JeusMessage_Client._13_LEVEL, JeusMessage_Client._13, ejbJarPath);
                    }

                    // The archive is closed as soon as the module list has been read; the module
                    // files themselves are resolved on disk.
                    AbstractArchive earArchive2 = JarArchiveFactory.openArchiveStatic(ejbJarPath);
                    int index = ejbJarPath.lastIndexOf(".ear");
                    // Example: "/x/app.ear" gives ejbPath "/x/app", so an EJB module "ejb.jar" is
                    // added as "/x/app/ejb.jar". lastIndexOf means only the last ".ear" occurrence
                    // is cut.
                    String ejbPath = ejbJarPath.substring(0, index);
                    ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
                    ApplicationType app = (ApplicationType) file.getDeploymentDescriptor(earArchive2);
                    List modules = app.getModule();
                    earArchive2.close();

                    Iterator itr = modules.iterator();
                    while (itr.hasNext()) {
                        ModuleType moduleInfo = (ModuleType) itr.next();
                        PathType moduleName = moduleInfo.getEjb();
                        if (moduleName != null) {
                            String moduleFile = ejbPath + File.separator + moduleName.getValue();
                            File module = new File(moduleFile);

                            if (logger.isLoggable(JeusMessage_Client._14_LEVEL)) {
                                logger.log(JeusMessage_Client._14_LEVEL, JeusMessage_Client._14, moduleFile);
                            }

                            uriList.add(module.toURI());

                            // A client stub directory path is derived from the module path with
                            // "_client" appended; it is added only if it exists on disk.
                            moduleFile = FileUtils.getPathWithoutExtension(moduleFile, ".jar") + "_client";
                            module = new File(moduleFile);
                            if (module.exists()) {
                                if (logger.isLoggable(JeusMessage_Client._15_LEVEL)) {
                                    logger.log(JeusMessage_Client._15_LEVEL, JeusMessage_Client._15, moduleFile);
                                }

                                uriList.add(module.toURI());
                            }
                        }
                    }
                } else {
                    // Any other existing path, jar or directory, is added to the classpath
                    // unchanged.
                    uriList.add(new File(ejbJarPath).toURI());
                }
            } else {
                // A missing path is only logged; the remaining tokens are still processed.
                if (logger.isLoggable(JeusMessage_Client._16_LEVEL)) {
                    logger.log(JeusMessage_Client._16_LEVEL, JeusMessage_Client._16, ejbJarPath);
                }
            }
        }
    }

    /**
     * Recursively follows manifest Class-Path references, depth first. Each reference is added to
     * the set even if the file does not exist. References already present in the set are not
     * reopened, so cyclic Class-Path chains end there.
     */
    private static void addClasspathURIs(AbstractArchive archive, Set<URI> uriList) throws IOException {
        // An archive without a manifest or without a Class-Path attribute contributes nothing.
        Manifest manifest = archive.getManifest();
        if (manifest != null) {
            Attributes attribs = manifest.getMainAttributes();
            String classpathStr = attribs.getValue(Attributes.Name.CLASS_PATH);
            if (classpathStr != null) {
                String archivePath = archive.getArchiveUri();
                File archiveFile = new File(archivePath);
                assert archiveFile.isAbsolute();

                // Relative Class-Path entries are resolved against the directory that contains the
                // referencing archive.
                File parentFile = archiveFile.getParentFile();

                // If parentFile is null, user has to input absolute path of
                // classpath string in application client module.
                StringTokenizer st = new StringTokenizer(classpathStr, " " + File.pathSeparatorChar);
                // Tokens are separated by spaces or by the platform path separator character;
                // blank tokens are skipped.
                while (st.hasMoreTokens()) {
                    String path = st.nextToken();
                    if (path.trim().equals(""))
                        continue;

                    // Example: archive /apps/client.jar with the entry "lib/util.jar" resolves to
                    // /apps/lib/util.jar.
                    File referencedLibFileByClassPath = new File(parentFile, path);
                    String referencedLibPathByClassPath = referencedLibFileByClassPath.getAbsolutePath();

                    if (logger.isLoggable(JeusMessage_Client._22_LEVEL)) {
                        logger.log(JeusMessage_Client._22_LEVEL, JeusMessage_Client._22, referencedLibPathByClassPath);
                    }

                    // A URI already in the set, including the client's own location or any earlier
                    // entry, keeps its earlier position and is not opened again.
                    if (!uriList.add(referencedLibFileByClassPath.toURI())) {
                        continue;
                    }

                    // if file does not exist, skip
                    if (!referencedLibFileByClassPath.exists()) {
                        // A missing entry stays on the classpath but is not opened, so it cannot
                        // add further references.
                        continue;
                    }

					AbstractArchive referencedLibArchive = null;
					boolean isDirectory = referencedLibFileByClassPath.isDirectory();
					// Directories are followed as file archives and names ending in ".jar" as jar
					// archives.
					if (isDirectory) {
						referencedLibArchive = FileArchiveFactory.openArchiveStatic(referencedLibPathByClassPath);
					} else if (referencedLibPathByClassPath.endsWith(".jar")) {
						try {
							referencedLibArchive = JarArchiveFactory.openArchiveStatic(referencedLibPathByClassPath);
						} catch (ZipException ze) {
							// An unreadable jar ends the scan of the whole current manifest
							// through the return below, so later tokens of the same Class-Path are
							// not added.
							if (logger.isLoggable(JeusMessage_Deploy._23_LEVEL)) {
								logger.log(JeusMessage_Deploy._23_LEVEL, JeusMessage_Deploy._23, referencedLibPathByClassPath);
							}
							if (referencedLibArchive != null) {
								try {
									referencedLibArchive.close();
								} catch (IOException ioe) {
								}
							}
							// if referencedArchive isn't valid,
							// referencedArchive can't contain information
							// about Class-Path.
							return;
						} catch (Exception e) {
							// Any other failure while opening also returns, so later tokens in
							// this manifest are not added; the exception is passed to the log.
							if (logger.isLoggable(JeusMessage_Deploy._24_LEVEL)) {
								logger.log(JeusMessage_Deploy._24_LEVEL, JeusMessage_Deploy._24, referencedLibPathByClassPath, e);
							}
							if (referencedLibArchive != null) {
								try {
									referencedLibArchive.close();
								} catch (IOException ioe) {
								}
							}
							// If an exception has been happened while opening
							// referencedArchive,
							// referencedArchive can't contain information about
							// Class-Path.
							return;
						}
					} else {
						// An existing regular file that does not end in ".jar" is logged and
						// skipped, and the next token is processed.
						if (logger.isLoggable(JeusMessage_Deploy._25_LEVEL)) {
							logger.log(JeusMessage_Deploy._25_LEVEL, JeusMessage_Deploy._25, referencedLibPathByClassPath);
						}

						// A referenced regular file that is not a .jar is skipped; the remaining
						// tokens of this manifest are still processed.
						continue;
					}

                    // The recursion is depth first: nested references are inserted before this
                    // manifest's later tokens. Example: client Class-Path "a.jar b.jar", with
                    // a.jar listing "c.jar", gives the order a, c, b. The archive is closed
                    // whether or not the recursion throws.
                    try {
                        addClasspathURIs(referencedLibArchive, uriList);
                    } finally {
                        if (referencedLibArchive != null) {
                            try {
                                referencedLibArchive.close();
                            } catch (IOException ioe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /*
      * this method(add runtime jndi configuration, resource, runtime ejb,
      * environment) is called before main method.
      */
    private static void preInvoke() throws JeusRuntimeException, ClassNotFoundException {
        // Setting this standard JNDI property makes every InitialContext created without explicit
        // settings, in the container or the client, use this factory.
        System.setProperty("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
        try {
            // Logging is configured only when the runtime descriptor has a system-log entry; log
            // files are placed under the canonical server log directory path, and any failure
            // becomes initialization error (1).
            SystemLoggingType systemLog = appClientPair.getSystemLog();
            if (systemLog != null) {
                JeusLoggerConfiguration.createDefaultConsoleHandler(systemLog);

                ServerContext serverCtx = JeusEnvironment.currentServerContext();
                String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
                JeusLoggerConfiguration.configLogger(logger, systemLog, RootClassLoaderHelper.loader,
                        baseDir);
            }
        } catch (Throwable ex) {
            throw new JeusRuntimeException("a problem in client container initialization(1)", ex);
        }

        //JPA
        if (appClientVersion >= VERSION_5) {
            // Scanning must come first, because loading iterates over the persistence units map
            // that scanning fills; JPA runs only for descriptor version 5.0 or later.
            try {
                scanPersistenceUnits();
                loadPersistenceUnits();
            } catch (Throwable e) {
                throw new JeusRuntimeException("Error loading JPA persistence units", e);
            }
        }

        // The RMI socket factory, security client, login and scheduler are set up in one block, so
        // any failure here becomes initialization error (2) after stopping a scheduler that has
        // already started.
        try {
            // set SocketFactory
            RMISocketFactory.setSocketFactory(new EJBRMISocketFactory());

            // set login if needed
            if (appClientPair.getSecurityInfo() != null) {
                // With security info in the descriptor, the security client uses the descriptor's
                // provider node name; otherwise the default client is set.
                String hostname = appClientPair.getSecurityProviderNodeName();
                SecurityCommonService.setDefaultSecurityClient(hostname);
            } else {
                SecurityCommonService.setDefaultSecurityClient();
            }

            // With -textauth, only the command-line credentials are used and descriptor
            // credentials are ignored, even when the command line lacks one of them.
            if (isTextAuth) {
                if (USER_VALUE != null && PASSWORD_VALUE != null) {
                    SecurityCommonService.loginWithRuntimeException(Subject.makeSubject(USER_VALUE, PASSWORD_VALUE),
                            "localhost");
                }
            } else {
                if (appClientPair.getSecurityInfo() != null) {
                    String username = appClientPair.getSecurityInfoUser();
                    String passwd = appClientPair.getSecurityInfoPasswd();

                    // The descriptor password is decrypted before the subject is created; login
                    // happens only when both user and password are present.
                    if (username != null && passwd != null) {
                        SecurityCommonService.loginWithRuntimeException(Subject.makeSubject(username,
                                EncryptionUtil.decryptPasswordForClientContainer(passwd)), "localhost");
                    }
                }
            }

            // Start Scheduler
            if (appClientPair.isScheduler()) {
                try {
                    scheduler = new AppClientSchedulerService();
                    scheduler.startService(appClientPair);
                } catch (Throwable ex) {
                    // Scheduler startup failures are wrapped with a numbered error code and then
                    // pass through the outer handler.
                    throw new JeusRuntimeException(1351, ex);
                }
            }
        } catch (Throwable ex) {
            // deactivate scheduler,
            try {
                // Errors while stopping the scheduler are only logged, so the original failure is
                // the one rethrown.
                if (scheduler != null) {
                    scheduler.stopService();
                }
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_Client._23_LEVEL)) {
                    logger.log(JeusMessage_Client._23_LEVEL, JeusMessage_Client._23, t);
                }
            }

            throw new JeusRuntimeException("a problem in client container initialization(2)", ex);
        }

        // The main class is loaded after login and before the names are derived, because injection
        // and callbacks in setupJNDIEnviroment need it.
        loadAppMainClass();

        // In an EAR the application name must come from the properties. Standalone modules fall
        // back to the runtime module-info name, then to the standard descriptor name, then to the
        // archive file name.
        if (applicationName == null) {
            if (isEAR) {
                throw new JeusRuntimeException(
                        "a problem in client container initialization(3) : This is an EAR application, but can't get the application-name from properities file");
            }

            // Application and module names use the same fallback chain, so a standalone module
            // usually ends up with both names equal.
            applicationName = appClientPair.getModuleInfoModuleName();
            if (applicationName == null) {
                applicationName = appClientPair.getModuleNameFromStandardDD();
            }
            if (applicationName == null) {
                applicationName = FileUtils.getFileNameWithoutExtension(appClientArchive.getArchiveUri(), ".jar");
            }
        }

        if (moduleName == null) {
            if (isEAR) {
                throw new JeusRuntimeException(
                        "a problem in client container initialization(4) : This is an EAR application, but can't get the module-name from properities file");
            }

            moduleName = appClientPair.getModuleInfoModuleName();
            if (moduleName == null) {
                moduleName = appClientPair.getModuleNameFromStandardDD();
            }
            if (moduleName == null) {
                moduleName = FileUtils.getFileNameWithoutExtension(appClientArchive.getArchiveUri(), ".jar");
            }
        }

        // if neither deployment descriptors nor properties file have a module
        // name, "client" is default.
        if (moduleName == null) {
            // Only used when every source above, including the archive file name, returns null.
            moduleName = "client";
        }

        // Example: EAR application "shop" with module "client" gives "_shop#client"; a standalone
        // module "client" gives "_client". Null properties count as standalone here.
        String envRoot = null;
        if (properties != null && !properties.isStandalone()) {
            envRoot = "_" + applicationName + "#" + moduleName;
        } else {
            envRoot = "_" + moduleName;
        }

        // The names are pushed onto the execution context for managed bean creation and JNDI
        // binding and popped in the final finally block; invokeMain pushes the same map again.
        HashMap map = new HashMap();
        map.put("jeus.jndi.app.name", applicationName);
        map.put("jeus.jndi.module.name", moduleName);
        map.put("jeus.jndi.component.name", mainClassName);
        map.put("jeus.jndi.ear", isEAR);
        ExecutionContext.push(map);

        try {

            // Managed beans are created and bound before the JNDI environment, because
            // setupJNDIEnviroment merges their naming environments and hands this manager to the
            // environment context.
            managedBeanManager = new ManagedBeanManager(null, appClientArchive, classLoader);
            managedBeanManager.createManagedBean();
            managedBeanManager.bindManagedBean(false);
            managedBeanManager.initManagedBeanInterceptors();

        } catch (Throwable t) {
            throw new JeusRuntimeException("a problem in ManagedBean initialization", t);
        }

        try {
            // The client-side deployment context exists only while the environment is set up; the
            // inner finally pops it even when binding fails.
            ClientSideDeploymentContext deploymentContext = new ClientSideDeploymentContext(null);
            ClientSideDeploymentContext.ClientSidePushContext(deploymentContext);

            try {
                // environment
                setupJNDIEnviroment(envRoot);
            } finally {
                ClientSideDeploymentContext.ClientSidePopContext();
            }
        } catch (Throwable t) {
            throw new JeusRuntimeException("a problem in client container initialization(5)", t);
        } finally {
            // Popped on both success and failure, so the execution context is left as it was
            // before preInvoke.
            ExecutionContext.pop();
        }
    }

    /*
      * setup JNDI Enviroment from JNDI annotation or deployment descriptor.
      * The order is as follows: 1. Setup env 2. Setup resource, ejb, java:comp
      * 3. Merge env into java:comp namespace 4. Invoke PostConstruct
      */
    private static void setupJNDIEnviroment(String envRoot) throws Throwable {

        if (logger.isLoggable(JeusMessage_Client._26_LEVEL)) {
            logger.log(JeusMessage_Client._26_LEVEL, JeusMessage_Client._26, envRoot);
        }
        NamingEnvironment environment = null;

        // Annotations on the main class are processed only when metadata is not complete;
        // descriptor entries are then added on top of that environment, or of null.
        if (!metadataComplete) {
            // First,preprocess JNDI annotations, and create Naming Env
            environment = AppClientHelper.processEnvironmentAnnotations(mainClass);
        }

        environment = AppClientHelper.processDescriptorEnvironmentEntries(environment, appClientDD, classLoader,
                mainClass.getName());

        // The manager keeps the env root so every entry is bound under this module's naming root.
        namingEnvManager = new NamingEnvManager();
        namingEnvManager.setEnvRoot(envRoot);

        // Each managed bean's naming environment is merged into the client's environment so they
        // are bound together.
        for (ManagedBeanInfo managedBeanInfo : managedBeanManager.getManagedBeanInfoList()) {
            NamingEnvironment env = managedBeanInfo.getNamingEnvironment();

            if (env != null) {
                environment.mergeWith(env);
            }
        }
        // for JSR-250
        if (environment != null) {
            namingEnvManager.setNamingEnvironment(environment);
        }

        // resolve EJB refs, EJB local refs, resource refs,
        // and resource env refs with given deployment descriptor
        JndiEnvironmentMappingGroup mapping = new JndiEnvironmentMappingGroup();

        // The runtime descriptor maps the logical references from the standard descriptor and
        // annotations to actual targets; service refs are mapped here only for version 5.0 or
        // later.
        mapping.setSimpleEnvMapping(runtimeDD.getEnv());
        mapping.setEjbRefMapping(runtimeDD.getEjbRef());
        mapping.setResRefMapping(runtimeDD.getResRef());
        mapping.setResEnvMapping(runtimeDD.getResEnvRef());
        mapping.setMessageDistinationRefMapping(runtimeDD.getMessageDestinationRef());

        // For older descriptors, service refs are instead bound after the other entries by the web
        // services provider, in JAX-RPC style.
        final boolean isJaxWsServiceRef = appClientVersion >= VERSION_5;
        if (isJaxWsServiceRef) {
            mapping.setServiceRefMapping(runtimeDD.getServiceRef());
        }

        // EnvironmentContext to bind environments into JNDI
        EnvironmentContext envContext = new EnvironmentContext(mapping);
        // Set the URI of the module so that it can be used to resolve relative
        // paths in deployment descriptor or in JNDI annotations.
        envContext.setRootArchiveUri(appClientArchive.getArchiveUri());
        // Passing the managed bean manager lets the binding step resolve references to managed
        // beans.
        envContext.setManagedBeanManager(managedBeanManager);

        // Finally, bind all the entries specified in the deployment descriptor
        // and in the JNDI annotations into JNDI using environment naming convention.
        namingEnvManager.bindAllEntries(envContext);

        // webservices client
        if (!isJaxWsServiceRef) {
            // compatible with jaxrpc1.1
            EWSProvider provider = EWSProvider.getProvider();
            // With no provider available, JAX-RPC service refs are not bound.
            if (provider != null) {
                provider.bindServiceRefs(envRoot, appClientPair.getServiceRefPairs(),
                        RootClassLoaderHelper.loader);
            }
        }

        // Injection must follow binding because it reads the bound entries, and PostConstruct must
        // follow injection so the callback sees injected fields.
        if (appClientVersion >= VERSION_5) {

            // When the environment(i.e. naming dependencies) is bound into JNDI,
            // we can inject them into the applicationclient
            namingEnvManager.resolveInjections(mainClass, null);
            //     we can invoke PostConstruct method for the main class
            namingEnvManager.invokePostConstructCallbacks(mainClass, null);
        }

        if (logger.isLoggable(JeusMessage_Client._27_LEVEL)) {
            logger.log(JeusMessage_Client._27_LEVEL, JeusMessage_Client._27);
        }
    }

    /**
     * Fills appClientDD, appClientVersion, metadataComplete, runtimeDD, appClientPair and, for EAR
     * modules, appDescriptor. It also applies the manifest Main-Class and command-line arguments
     * to the runtime descriptor before the pair is built.
     */
    private static void readDeploymentDescriptors() throws Throwable {
        AppClientDeploymentDescriptorFile appClientDeploymentDescriptorFile = new AppClientDeploymentDescriptorFile();
        // The standard descriptor is optional; without it the version stays at its 5.0 default and
        // metadataComplete stays false.
        if (appClientDeploymentDescriptorFile.existsDescriptorFile(appClientArchive)) {
            appClientDD = (ApplicationClientType) appClientDeploymentDescriptorFile.deserializeDescriptor(appClientArchive);
            // When deserializeDescriptor returns null, the descriptor is read again through
            // getDeploymentDescriptor; the runtime descriptor and EAR descriptor use the same
            // fallback.
            if (appClientDD == null)
                appClientDD = (ApplicationClientType) appClientDeploymentDescriptorFile
                        .getDeploymentDescriptor(appClientArchive);

            appClientVersion = AppClientHelper.getVersion(appClientDD);

            if (appClientVersion < VERSION_5) {
                metadataComplete = true;
            } else {
                // For version 5.0 and later, metadata counts as complete only when the attribute
                // is present and true.
                metadataComplete = appClientDD.isSetMetadataComplete() && appClientDD.isMetadataComplete();
            }

            if (logger.isLoggable(JeusMessage_Client._44_LEVEL)) {
                logger.log(JeusMessage_Client._44_LEVEL, JeusMessage_Client._44, appClientVersion);
            }
        }

        AppClientRuntimeDDFile appClientRuntimeDDFile = new AppClientRuntimeDDFile();
        if (appClientRuntimeDDFile.existsDescriptorFile(appClientArchive)) {
            runtimeDD = (JeusClientDdType) appClientRuntimeDDFile.deserializeDescriptor(appClientArchive);
            if (runtimeDD == null)
                runtimeDD = (JeusClientDdType) appClientRuntimeDDFile.getDeploymentDescriptor(appClientArchive);
        } else {
            // A new empty runtime descriptor stands in when the archive has none, so later code
            // can call its getters.
            runtimeDD = (JeusClientDdType) appClientRuntimeDDFile.newDeploymentDescriptor();
        }

        // MANIFEST file MF
        Manifest jarManifest = appClientArchive.getManifest();
        if (jarManifest != null) {
            // A non-empty Main-Class in the manifest replaces the runtime descriptor's main class;
            // a -main option still wins, because loadAppMainClass consults the pair only when
            // mainClassName is null.
            String mainClass = jarManifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
            if (logger.isLoggable(JeusMessage_Client._31_LEVEL)) {
                logger.log(JeusMessage_Client._31_LEVEL, JeusMessage_Client._31, mainClass);
            }
            if (mainClass != null && !mainClass.equals("")) {
                runtimeDD.getModuleInfo().setAppMainClass(mainClass);
            }

        }

        // command-line argument
		if (appArgs.size() > 0) {
			// Command-line arguments replace the descriptor's argument. Example: appArgs [x, y]
			// becomes "x y", with a single space between them.
			StringBuffer appArgStr = new StringBuffer();
			for (int i = 0; i < appArgs.size(); i++) {
				appArgStr.append((String)appArgs.get(i));
				if (i < appArgs.size() - 1) {
					appArgStr.append(" ");
				}
			}
			runtimeDD.getModuleInfo().setAppArgument(appArgStr.toString());
		}

        // The pair is built after the manifest and argument overrides so that it sees them.
        appClientPair = new AppClientPair(appClientDD, runtimeDD);


        // process jeus webservices client deployment descriptor
        JeusWebservicesClientDdType jeusWsClientDD = (runtimeDD).getServiceRef();

        // The runtime descriptor's service ref section is attached to the pair only when present.
        if (jeusWsClientDD != null) {
            if (logger.isLoggable(JeusMessage_Client._34_LEVEL)) {
                logger.log(JeusMessage_Client._34_LEVEL, JeusMessage_Client._34, appClientArchive.getArchiveUri());
            }

            if (logger.isLoggable(JeusMessage_Client._35_LEVEL)) {
                logger.log(JeusMessage_Client._35_LEVEL, JeusMessage_Client._35, jeusWsClientDD);
            }

            appClientPair.setJeusWebservicesClientDD(jeusWsClientDD);
        }

        // check if this client is in ear ?
        if (!isStandalone) {
            // The EAR's application.xml is read only to obtain the library directory used by
            // composeClasspathURIs; a missing file leaves appDescriptor null and the default "lib"
            // applies.
            FileArchive earArchive = FileArchiveFactory.openArchiveStatic(earPath);
            ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
            if (file.existsDescriptorFile(earArchive)) {
                appDescriptor = (ApplicationType) file.deserializeDescriptor(earArchive);
                if (appDescriptor == null)
                    appDescriptor = (ApplicationType) file.getDeploymentDescriptor(earArchive);
            }
        }
    }

    /**
     * Calls the client's static main with the arguments from the runtime descriptor, logs and
     * rethrows whatever it throws, and keeps the name context pushed for the duration of the call.
     */
    private static void invokeMain() throws Throwable {
        try {
            // These arguments come from the runtime descriptor, which already holds the
            // command-line arguments if any were given.
            String[] args = appClientPair.getMoudleInfoAppArgument();

            if (logger.isLoggable(JeusMessage_Client._38_LEVEL)) {
                StringBuffer buf = new StringBuffer(128);
                buf.append("[").append(mainClass.getName()).append(":");
                for (int i = 0; i < args.length; i++) {
                    if (i != 0)
                        buf.append(",");
                    buf.append(args[i]);
                }
                buf.append("]");
                logger.log(JeusMessage_Client._38_LEVEL, JeusMessage_Client._38, buf.toString());
            }

            if (logger.isLoggable(JeusMessage_Client._39_LEVEL)) {
                logger.log(JeusMessage_Client._39_LEVEL, JeusMessage_Client._39);
            }

            if (logger.isLoggable(JeusMessage_Client._25_LEVEL)) {
                logger.log(JeusMessage_Client._25_LEVEL, JeusMessage_Client._25,
                        new Object[] { SecurityCommonService.getCurrentPrincipal(), Thread.currentThread().toString() });
            }

            // Reports startup time as the milliseconds between the start of main and this point.
            if (logger.isLoggable(JeusMessage_Client._45_LEVEL)) {
                long now = System.currentTimeMillis();
                long time = now - startTime;
                logger.log(JeusMessage_Client._45_LEVEL, JeusMessage_Client._45, time);
            }

            // Pushed again because preInvoke popped its own copy; the finally block pops it after
            // main returns or throws.
            HashMap map = new HashMap();
            map.put("jeus.jndi.app.name", applicationName);
            map.put("jeus.jndi.module.name", moduleName);
            map.put("jeus.jndi.component.name", mainClassName);
            map.put("jeus.jndi.ear", isEAR);
            ExecutionContext.push(map);

            // look up main(String[]) in the main class and its superclasses
            Class[] argTypes = new Class[1];
            // The parameter type is String[], matching the standard main signature.
            argTypes[0] = new String[0].getClass();
            Class find = mainClass;
            Method mainMethod = null;
            // Walks from the main class up through its superclasses, stopping before Object; the
            // first class that declares main(String[]) supplies the method.
            while (find != Object.class) {
                try {
                    mainMethod = find.getDeclaredMethod("main", argTypes);
                } catch (NoSuchMethodException noMethod) {
                    find = find.getSuperclass();
                    continue;
                }
                break;
            }
            // The null target invokes main as a static method; wrapping args in an Object array
            // passes the String array as the single argument instead of spreading it as varargs.
            mainMethod.invoke(null, new Object[]{args});
        } catch (InvocationTargetException ex) {
            // The reflection wrapper is removed, so callers and the log see the exception the
            // client's main threw.
            Throwable t = ex.getTargetException();
            if (logger.isLoggable(JeusMessage_Client._46_LEVEL)) {
                logger.log(JeusMessage_Client._46_LEVEL, JeusMessage_Client._46, t);
            }
            throw t;
        } catch (Throwable t) {
            // Any other failure, such as a reflection error, is logged with the same message and
            // rethrown unchanged.
            if (logger.isLoggable(JeusMessage_Client._46_LEVEL)) {
                logger.log(JeusMessage_Client._46_LEVEL, JeusMessage_Client._46, t);
            }
            throw t;
        } finally {
            ExecutionContext.pop();
        }
    }

    /**
     * Sets mainClassName if needed and loads mainClass through the client loader, throwing
     * ClassNotFoundException when no main class name is available.
     */
    private static void loadAppMainClass() throws ClassNotFoundException {
        // Precedence: -main, then the pair's main class, which the manifest Main-Class may already
        // have replaced.
        if (mainClassName == null) {
            mainClassName = appClientPair.getModuleInfoAppMainClass();
        }
        if (logger.isLoggable(JeusMessage_Client._36_LEVEL)) {
            logger.log(JeusMessage_Client._36_LEVEL, JeusMessage_Client._36, mainClassName);
        }
        if (mainClassName == null)
            throw new ClassNotFoundException("There is no main class");

        if (logger.isLoggable(JeusMessage_Client._37_LEVEL)) {
            logger.log(JeusMessage_Client._37_LEVEL, JeusMessage_Client._37, classLoader);
        }

        // Diagnostic only: logs the launcher loader's URLs and where the main class resource is
        // found. Example: "a.b.Main" is looked up as "a/b/Main.class".
        if (logger.isLoggable(JeusMessage_Client._47_LEVEL)) {
            String out = "";
            for (URL u : ((URLClassLoader) ClientContainer.class.getClassLoader()).getURLs()) {
                out += (u + ":");
            }
            logger.log(JeusMessage_Client._47_LEVEL, JeusMessage_Client._47, out);

            String clsFile = mainClassName.replace(".", "/") + ".class";
            URL url = classLoader.getResource(clsFile);
            logger.log(JeusMessage_Client._48_LEVEL, JeusMessage_Client._48, url);
        }
        // The class is loaded through the client loader's loadClassWithoutDelegation.
        mainClass = classLoader.loadClassWithoutDelegation(mainClassName, true);
    }

    /**
     * Runs from the shutdown hook and undoes preInvoke: destroys managed beans, runs PreDestroy,
     * unbinds beans, stops the scheduler, closes persistence units, shuts down the JNDI client and
     * security, and closes the logger last.
     */
    private static void postInvoke() {

        try {
            // Each bean is destroyed in its own try block, so one failure does not stop the
            // others; PreDestroy on the main class runs after all beans.
            for (ManagedBeanInfo managedBeanInfo : managedBeanManager.getManagedBeanInfoList()) {
                try {
                    managedBeanInfo.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            namingEnvManager.invokePreDestroyCallbacks(mainClass, null);
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Client._49_LEVEL)) {
                logger.log(JeusMessage_Client._49_LEVEL, JeusMessage_Client._49, ex);
            }
        }

        // Unbinding runs after destruction, and a naming error on one bean is logged without
        // stopping the rest.
        for (ManagedBeanInfo managedBeanInfo : managedBeanManager.getManagedBeanInfoList()) {
            try {
                managedBeanInfo.unbindManagedBean();
            } catch (NamingException e) {
                if (logger.isLoggable(JeusMessage_Client._54_LEVEL)) {
                    logger.log(JeusMessage_Client._54_LEVEL, JeusMessage_Client._54, e);
                }
            }
        }

        // The field is cleared only when stopping succeeds; a failure is logged and shutdown
        // continues.
        if (scheduler != null) {
            try {
                scheduler.stopService();
                scheduler = null;
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_Client._41_LEVEL)) {
                    logger.log(JeusMessage_Client._41_LEVEL, JeusMessage_Client._41, ex);
                }
            }
        }

        // Undeploy all persistence units
        unloadPersistenceUnits();

        // Failures in the JNDI client and security teardown are ignored so the remaining steps,
        // including closing the logger, still run.
        try {
            JNDIRemoteClient.down();
        } catch (Exception e) {
        }

        try {
            SecurityCommonService.destroyAllClient();
            SecurityUtil.uninstallSecurity();
        } catch (Exception e) {
        }
        // close
        if (logger.isLoggable(JeusMessage_Client._42_LEVEL)) {
            logger.log(JeusMessage_Client._42_LEVEL, JeusMessage_Client._42);
        }
        // Flushed and closed last, so messages from every step above are written first.
        logger.flush();
        logger.close();
    }

    private static void usage() {
        if (logger.isLoggable(JeusMessage_Client._51_LEVEL)) {
            logger.log(JeusMessage_Client._51_LEVEL, JeusMessage_Client._51);
        }
        // Always ends the process with status 1, so callers never continue after usage.
        System.exit(1);
    }

    /**
     * Fills persistenceUnits: each EAR persistence unit root is stored under its URI as given, and
     * units in the client archive itself go under the empty key.
     */
    private static void scanPersistenceUnits() throws IOException, DeploymentException {
        // scan persistence units defined on EAR
        if (!isStandalone) {
            String puPath = properties.getEarPersistenceUnitPath();

            // An empty path means the EAR declares no persistence unit roots for this client.
            if (!puPath.equals("")) {
                // open EAR archive. we will open sub-archives of persistence
                // unit
                // root from this archive.
                FileArchive earArchive = FileArchiveFactory.openArchiveStatic(earPath);

                // Multiple persistence unit root URIs can be given in LPPPV with
                // ':' separator
                StringTokenizer tokens = new StringTokenizer(puPath, ":");
                // Roots are separated by a literal ':' regardless of platform, and empty tokens
                // are skipped; a root without persistence.xml is ignored.
                while (tokens.hasMoreTokens()) {
                    String puUri = tokens.nextToken();
                    if (puUri.equals(""))
                        continue;

                    AbstractArchive subArchive = null;
                    try {
                        // Each root is opened as an embedded archive of the EAR and closed in the
                        // finally block, even when reading its descriptor fails.
                        subArchive = earArchive.getEmbeddedArchive(puUri);
                        Persistence puDescriptor = getPersistenceDescriptor(subArchive);
                        if (puDescriptor != null) {
                            if (logger.isLoggable(JeusMessage_JPA._1_LEVEL)) {
                                logger.log(JeusMessage_JPA._1_LEVEL, JeusMessage_JPA._1, puUri);
                            }

                            // Example: root "lib/pu.jar" becomes the file lib\pu.jar under the EAR
                            // directory on Windows, because '/' is replaced with the platform
                            // separator.
                            File puFile = new File(earArchive.getArchiveUri(), puUri.replace('/', File.separatorChar));
                            PersistenceUnits pu = new PersistenceUnits(puUri, puFile, puDescriptor);
                            // A root listed twice replaces the earlier entry under the same key.
                            persistenceUnits.put(puUri, pu);
                        }
                    } catch (IOException ex) {
                        throw new DeploymentException(ex);
                    } finally {
                        try {
                            if (subArchive != null) {
                                subArchive.close();
                            }
                        } catch (IOException ex) {
                        }
                    }
                }

                // close EAR archive
                earArchive.close();
            }
        }

        // scan persistence units defined on client jar file
        Persistence puDescriptor = getPersistenceDescriptor(appClientArchive);
        if (puDescriptor != null) {
            File puFile = new File(appClientArchive.getArchiveUri());
            PersistenceUnits pu = new PersistenceUnits("", puFile, puDescriptor);
            // The empty key is the marker lookupPersistenceUnit uses for the client's own units,
            // and it searches them first.
            persistenceUnits.put("", pu);
        }
    }

    /**
     * Returns null when the archive has no persistence.xml; any failure while reading is logged
     * and rethrown as a DeploymentException.
     */
    private static Persistence getPersistenceDescriptor(AbstractArchive puRootArchive) throws DeploymentException {
        try {
            PersistenceDescriptorFile descFile = new PersistenceDescriptorFile();
            if (!descFile.existsDescriptorFile(puRootArchive)) {
                return null;
            }

            if (logger.isLoggable(JeusMessage_JPA._2_LEVEL)) {
                logger.log(JeusMessage_JPA._2_LEVEL, JeusMessage_JPA._2);
            }

            // deserialize persistence.xml
            Persistence persistence = (Persistence) descFile.getDeploymentDescriptor(puRootArchive);

            if (logger.isLoggable(JeusMessage_JPA._3_LEVEL)) {
                logger.log(JeusMessage_JPA._3_LEVEL, JeusMessage_JPA._3);
            }

            return persistence;
        } catch (Exception ex) {
            logger.log(JeusMessage_JPA._4_LEVEL, JeusMessage_JPA._4);

            throw new DeploymentException(ex);
        }
    }

    private static void loadPersistenceUnits() throws DeploymentException {
        try {
            // Roots are loaded in HashMap iteration order, which is unspecified; the first failing
            // root is logged and stops loading the rest.
            for (String puUri : persistenceUnits.keySet()) {
                PersistenceUnits pu = persistenceUnits.get(puUri);

                String puPath = pu.getPersistenceUnitRootFile().getAbsolutePath();
                if (logger.isLoggable(JeusMessage_JPA._5_LEVEL)) {
                    logger.log(JeusMessage_JPA._5_LEVEL, JeusMessage_JPA._5, puPath);
                }

                // Units are loaded with the client loader, so this must run after the loader is
                // created in main.
                pu.load(classLoader);

                if (logger.isLoggable(JeusMessage_JPA._6_LEVEL)) {
                    logger.log(JeusMessage_JPA._6_LEVEL, JeusMessage_JPA._6, puPath);
                }
            }
        } catch (DeploymentException ex) {
            if (logger.isLoggable(JeusMessage_JPA._7_LEVEL)) {
                logger.log(JeusMessage_JPA._7_LEVEL, JeusMessage_JPA._7, ex);
            }

            throw ex;
        }
    }

    /**
     * Closes every scanned unit; it is called from postInvoke, which runs from the shutdown hook.
     */
    private static void unloadPersistenceUnits() {
        for (PersistenceUnits pu : persistenceUnits.values()) {
            pu.close();
        }
    }

    /**
     * Resolves a unit name, optionally prefixed with a root URI, to a loaded persistence unit, or
     * throws PersistenceUnitNotFoundException.
     */
    public static PersistenceUnit lookupPersistenceUnit(String qualifiedUnitName)
            throws PersistenceUnitNotFoundException {
        // The name is split into a root URI part and a unit name part; an empty URI part means no
        // root was given.
        String[] nameParts = EnvUtil.getUriAndName(qualifiedUnitName);
        String puUri = nameParts[0];
        String unitName = nameParts[1];
        PersistenceUnit pu = null;

        // An explicit root URI is allowed only for modules inside an EAR.
        if (!puUri.equals("")) {
            if (isStandalone) {
                throw new PersistenceUnitNotFoundException("standalone module cannot use absolute URI pathname");
            }

            // replace './' and '../'
            try {
                // The URI is resolved relative to this module's URI within the EAR; an invalid
                // path becomes "not found".
                puUri = EnvUtil.getCanonicalPath(moduleUri, puUri);
            } catch (IllegalArgumentException e) {
                throw new PersistenceUnitNotFoundException();
            }

            // absolute path
            PersistenceUnits pus = persistenceUnits.get(puUri);
            // The resolved URI must match a scanned root exactly, and the named unit must exist in
            // it.
            if (pus == null)
                throw new PersistenceUnitNotFoundException();

            pu = pus.getPersistenceUnit(unitName);
            if (pu == null)
                throw new PersistenceUnitNotFoundException();

            return pu;
        } else {
            // look in the client's own persistence units first, then in the EAR's
            if (persistenceUnits.containsKey("")) {
                // A given unit name selects that unit; without a name, the only unit is returned,
                // several units cause an error, and no units fall through to the EAR roots.
                PersistenceUnits pus = persistenceUnits.get("");
                if (unitName != null && !unitName.trim().equals("")) {
                    pu = pus.getPersistenceUnit(unitName);
                } else {
                    Collection<PersistenceUnit> managers = pus.getPersistenceUnitCollection();
                    if (managers.size() > 1)
                        throw new PersistenceUnitNotFoundException(
                                "There are more than one persistence unit. So unitName should be given");
                    if (managers.size() == 1) {
                        return managers.iterator().next();
                    }
                }
                if (pu != null) {
                    return pu;
                }
            }

            // EAR roots are searched in HashMap order and the first match wins. Example: if the
            // client has no units and one EAR root has two units, an unnamed lookup throws.
            for (PersistenceUnits pus : persistenceUnits.values()) {
                if (pus.getPersistenceUnitUri().equals("")) {
                    continue;
                }
                if (unitName != null && !unitName.trim().equals("")) {
                    pu = pus.getPersistenceUnit(unitName);
                } else {
                    Collection<PersistenceUnit> managers = pus.getPersistenceUnitCollection();
                    if (managers.size() > 1)
                        throw new PersistenceUnitNotFoundException(
                                "There are more than one persistence unit. So unitName should be given");
                    if (managers.size() == 1) {
                        return managers.iterator().next();
                    }
                }
                if (pu != null) {
                    return pu;
                }
            }
            throw new PersistenceUnitNotFoundException();
        }
    }

    //JPA end

    private static class ShutdownHook extends Thread {
        /**
         * postInvoke runs on this hook thread during JVM shutdown.
         */
        public void run() {
            ClientContainer.postInvoke();
        }
    }

    /**
     * Grants AllPermission to every code source and protection domain, and implies returns true
     * for every check; main installs it only when no security manager existed.
     */
    private static class AllPermissionPolicy extends Policy {
        @Override
        public void refresh() {
        }

        @Override
        public PermissionCollection getPermissions(CodeSource codesource) {
            PermissionCollection pc = new Permissions();
            pc.add(new AllPermission());
            return pc;
        }

        @Override
        public boolean implies(ProtectionDomain domain, Permission permission) {
            return true;
        }

        @Override
        public PermissionCollection getPermissions(ProtectionDomain domain) {
            PermissionCollection pc = new Permissions();
            pc.add(new AllPermission());
            return pc;
        }
    }

    /**
     * Copies permissions.xml entries into a new Permissions collection; it is empty when the file
     * is absent or cannot be read at all.
     */
    public static PermissionCollection getJavaPermissionCollection() {
        PermissionCollection permissions = new Permissions();
        Collection<Permission> permissionsInPermissionsXml = getJavaPermissionsInXml();
        if (permissionsInPermissionsXml.size() > 0) {
            for (Permission permission : permissionsInPermissionsXml) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * Reads META-INF permissions from the EAR when earPath is set, otherwise from the client
     * archive. On an exception, the permissions built so far are returned.
     */
    private static Collection<Permission> getJavaPermissionsInXml() {
        Collection<Permission> permissionCollection = new ArrayList<Permission>();
        //get the archive regarding of standalone or ear
        PermissionsDescriptorFile permissionsDescriptorFile = new PermissionsDescriptorFile("META-INF");
        try {
            AbstractArchive archive;
            if (earPath != null) {
                archive = FileArchiveFactory.openArchiveStatic(earPath);
            } else {
                archive = appClientArchive;
            }
            if (!permissionsDescriptorFile.existsDescriptorFile(archive)) {
                return permissionCollection;
            }
            jeus.xml.binding.j2ee.Permissions javaPermissionsInXml =
                    (jeus.xml.binding.j2ee.Permissions) permissionsDescriptorFile.getDeploymentDescriptor(archive);
            Iterator<jeus.xml.binding.j2ee.Permissions.Permission> permissionsInXmlIterator =
                    javaPermissionsInXml.getPermission().iterator();
            while (permissionsInXmlIterator.hasNext()) {
                jeus.xml.binding.j2ee.Permissions.Permission permissionInXml = permissionsInXmlIterator.next();
                Permission permissionObject = createPermission(permissionInXml.getClassName(),
                        permissionInXml.getName(), permissionInXml.getActions());
                permissionCollection.add(permissionObject);
            }
        } catch (Exception fileEx) {
            if (logger.isLoggable(JeusMessage_Deploy._500_LEVEL)) {
                logger.log(JeusMessage_Deploy._500_LEVEL, JeusMessage_Deploy._500, fileEx);
            }
        }
        return permissionCollection;
    }

    /**
     * Chooses the constructor by which values are present: no name uses the no-arg constructor, a
     * name alone uses (String), and a name with actions uses (String, String). Class names are
     * trimmed and loaded through the context class loader.
     */
    private static Permission createPermission(FullyQualifiedClassType className, jeus.xml.binding.j2ee.String name,
            jeus.xml.binding.j2ee.String actions)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        if (name == null) {
            return (Permission) Thread.currentThread().getContextClassLoader().loadClass(className.getValue().trim())
                    .newInstance();
        } else {
            if (actions == null) {
                return (Permission) Thread.currentThread().getContextClassLoader()
                        .loadClass(className.getValue().trim()).getConstructor(String.class).newInstance(name.getValue());
            } else {
                return (Permission) Thread.currentThread().getContextClassLoader().loadClass(className.getValue().trim())
                        .getConstructor(String.class, String.class).newInstance(name.getValue(), actions.getValue());
            }
        }
    }
}
