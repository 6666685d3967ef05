package jeus.server;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jndi.jns.server.JNSServer;
import jeus.launcher.Launcher;
import jeus.node.NodeManagerService;
import jeus.server.admin.DomainAdminServer;
import jeus.server.service.internal.DomainBackupService;
import jeus.util.logging.JeusLogger;
import jeus.util.server.DomainContext;
import jeus.util.server.ServerContext;
import jeus.util.console.ServerOptionParser;
import jeus.xml.binding.jeusDD.SecurityManagerType;

/**
 * Tries a server start behind the licence check: the calls of Server.mainMethod after that
 * check, in the same order, and nothing else. Run under the bootstrapper, as the launchers run a
 * server: {@code Bootstrapper jeus.server.LicensedStart$Admin <server options>} (or {@code $Managed}).
 * A server that uses the EJB engine on demand gets it behind the engine's own check
 * (LicensedEJBEngine) before the start line.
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

    static void start(String[] serverArgs, boolean isAdminServer) {
        PrintStream stderr = System.err;
        int exitCode = 0;
        try {
            ServerOptionParser serverOptionParser = new ServerOptionParser();
            serverOptionParser.checkArgumentsAndSetValues(serverArgs);
            Launcher.initializeLogger(serverOptionParser.getServerName());
            Server.logger = (JeusLogger) JeusLogger.getLogger("jeus");
            Server.domainLogger = (JeusLogger) JeusLogger.getLogger("jeus.domain");
            ServerContext serverContext = Server.createServerRuntimeContext(serverOptionParser, isAdminServer);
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
            Server server = isAdminServer ? new DomainAdminServer(serverContext) : new Server(serverContext);
            call(server, "initializeSecurityKeyAndPasswords", domain, serverOptionParser);
            server.init();
            call(null, "initializeClassLoader", domain);
            server.start(serverOptionParser);
            jeus.ejb.LicensedEJBEngine.startIfUsed(server);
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
