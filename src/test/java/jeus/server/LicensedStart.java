package jeus.server;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.naming.InitialContext;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.ejb.LicensedEJBEngine;
import jeus.jndi.jns.server.JNSServer;
import jeus.launcher.Launcher;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.snmp.agent.SnmpAgent;
import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.management.snmp.agent.SnmpAgentImpl;
import jeus.management.snmp.agent.SnmpAgentService;
import jeus.management.snmp.util.SnmpConstant;
import jeus.node.NodeManagerService;
import jeus.server.admin.DomainAdminServer;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.internal.DomainBackupService;
import jeus.util.HostInfo;
import jeus.util.JeusPort;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusJMXPropertyValues;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.DomainContext;
import jeus.util.server.ServerContext;
import jeus.util.console.ServerOptionParser;
import jeus.xml.binding.jeusDD.SecurityManagerType;

/**
 * Tries a server start behind the licence check: the calls of Server.mainMethod after that
 * check, in the same order, and nothing else. Run under the bootstrapper, as the launchers run a
 * server: {@code Bootstrapper jeus.server.LicensedStart$Admin <server options>} (or {@code $Managed}).
 * Wherever the server asks for the EJB engine, it gets it behind the engine's own check
 * (LicensedEJBEngine), with the Standard edition's answer, or edition 5's for
 * {@code $Edition5Managed}. The full-profile starts ({@code $FullAdmin}, {@code $FullManaged}) begin
 * behind the edition check of the domain context too: the server's domain context holds the answer
 * a licence of the Standard edition gives (no web profile) before anything reads it, and the SNMP
 * adaptor of the server's JMX manager starts behind its gate.
 * It writes the server's start line (or its error line) to standard error and waits, as mainMethod
 * does, until the server is stopped.
 */
public class LicensedStart {
    public static class Admin {
        public static void main(String[] args) {
            start(args, true);
        }
    }

    public static class Managed {
        public static void main(String[] args) {
            start(args, false);
        }
    }

    public static class FullAdmin {
        public static void main(String[] args) {
            fullProfile = true;
            start(args, true);
        }
    }

    public static class FullManaged {
        public static void main(String[] args) {
            fullProfile = true;
            start(args, false);
        }
    }

    /**
     * A full-profile managed server whose EJB engine takes the answer an edition 5 licence gives:
     * the distributed session manager for its stateful beans.
     */
    public static class Edition5Managed {
        public static void main(String[] args) {
            fullProfile = true;
            edition5 = true;
            start(args, false);
        }
    }

    private static boolean fullProfile;
    private static boolean edition5;

    static void start(String[] serverArgs, boolean isAdminServer) {
        PrintStream stderr = System.err;
        int exitCode = 0;
        try {
            ServerOptionParser serverOptionParser = new ServerOptionParser();
            serverOptionParser.checkArgumentsAndSetValues(serverArgs);
            Launcher.initializeLogger(serverOptionParser.getServerName());
            Server.logger = (JeusLogger) JeusLogger.getLogger("jeus");
            Server.domainLogger = (JeusLogger) JeusLogger.getLogger("jeus.domain");
            ServerContext serverContext = fullProfile ? createFullProfileContext(serverOptionParser, isAdminServer)
                    : Server.createServerRuntimeContext(serverOptionParser, isAdminServer);
            DomainContext domain = serverContext.currentDomain();
            if (System.getProperty("jeus.security.default.domainName") == null) {
                SecurityManagerType securityManagerType = JEUSConfigurationRoot.getInstance()
                        .getDomainDescriptor().getDomainType().getSecurityManager();
                System.setProperty("jeus.security.default.domainName",
                        securityManagerType != null && securityManagerType.getDefaultApplicationDomain() != null
                                ? securityManagerType.getDefaultApplicationDomain() : "SYSTEM_DOMAIN");
            }
            serverContext.setIndependentServerMode(serverOptionParser.isIndependentServerMode());
            serverContext.setRollingPatch(serverOptionParser.isRollingPatch());
            call(null, "initializeSystemThreadPoolFactory");
            Server server = isAdminServer ? new DomainAdminServer(serverContext) {
                @Override
                public JeusEngine createEngine(JeusEngineType engineType) throws JeusServerException {
                    return engineType == JeusEngineType.EJB ? LicensedEJBEngine.createEngine(this, !edition5) : super.createEngine(engineType);
                }
            } : new Server(serverContext) {
                @Override
                public JeusEngine createEngine(JeusEngineType engineType) throws JeusServerException {
                    return engineType == JeusEngineType.EJB ? LicensedEJBEngine.createEngine(this, !edition5) : super.createEngine(engineType);
                }
            };
            call(server, "initializeSecurityKeyAndPasswords", domain, serverOptionParser);
            server.init();
            call(null, "initializeClassLoader", domain);
            server.start(serverOptionParser);
            if (fullProfile)
                startSNMPAdaptor();
            stderr.println(call(null, "makeStartSuccessMessage", server.getServerState()));
            call(null, "removeConsoleHandler", serverOptionParser.isVerbose());
            if (isAdminServer) {
                NodeManagerService.getInstance().sendSignalToNodeMananager();
                DomainBackupService.getInstance().backupOnBoot();
                if (serverContext.isRollingPatch()) {
                    NodeManagerService.getInstance().rollingPatchToManagedServers();
                }
            }
            if (JEUSConfigurationRoot.getInstance().getServerDescriptor().isClustered() && server.isRunning()) {
                JNSServer.getJNSServer(null).ready();
            }
            CloudSupportProviderLoader.getProvider().notifyReady();
            Field down = Server.class.getDeclaredField("downSignal");
            down.setAccessible(true);
            ((CountDownLatch) down.get(null)).await();
        } catch (Throwable t) {
            t.printStackTrace();
            stderr.println("973630error");
            exitCode = 1;
        }
        System.exit(exitCode);
    }

    /**
     * The calls of Server.createServerRuntimeContext, the server's domain context holding the
     * answer of a Standard edition licence before the configuration is read.
     */
    private static ServerContext createFullProfileContext(ServerOptionParser options, boolean isAdminServer) throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        if (isAdminServer)
            context.setAdminServer();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        DomainContext domain = context.createDomainContext(options.getDomainName(), null);
        Field webProfile = DomainContext.class.getDeclaredField("webProfile");
        webProfile.setAccessible(true);
        webProfile.set(domain, false);
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        configurationRoot.setServerName(options.getServerName());
        context.setServerName(options.getServerName());
        configurationRoot.loadConfiguration();
        JEUSServerDescriptor desc = configurationRoot.getServerDescriptor();
        JeusPort.setBasePort(desc.getListenPort());
        context.setServerLogDir(desc.getServerType().getLogHome());
        @SuppressWarnings("unchecked")
        Map<String, HostInfo> hostInfoMap = (Map<String, HostInfo>) call(null, "initializeHostInfoMap",
                configurationRoot.getDomainDescriptor().getDomainType());
        if (!hostInfoMap.isEmpty())
            context.initializeHostInfoMap(hostInfoMap);
        return context;
    }

    /**
     * The calls of JMXManager.startSNMPAdaptor after its edition check, for a server whose JMX
     * manager has an SNMP adaptor port.
     */
    private static void startSNMPAdaptor() throws Exception {
        JMXManagerDescriptor desc = (JMXManagerDescriptor) jmxManagerField("desc").get(null);
        if (desc == null || desc.getSnmpAdaptorPort() == -1)
            return;
        Object jmxManager = jmxManagerField("singleTone").get(null);
        String jmxManagerId = JeusJMXPropertyValues.getJMXManagerName();
        SnmpAgent snmpAgent;
        if (!SnmpConstant.IS_DYNAMIC_SNMP_OID) {
            snmpAgent = new SnmpAgentForRMIImpl(desc.getSnmpAdaptorPort(), desc);
            new InitialContext().rebind("SnmpAgent", snmpAgent);
        } else {
            snmpAgent = new SnmpAgentImpl(desc.getSnmpAdaptorPort(), desc, jmxManagerId);
        }
        J2EEManagedObject snmpAgentService = SnmpAgentService.createMBean(jmxManagerId, Server.getObjectName(), snmpAgent);
        jmxManagerField("snmpAgent").set(jmxManager, snmpAgent);
        jmxManagerField("snmpAgentService").set(jmxManager, snmpAgentService);
        snmpAgent.setMbeanName(snmpAgentService.getObjectName());
        snmpAgent.start();
    }

    private static Field jmxManagerField(String name) throws Exception {
        Field field = JMXManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : Server.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
