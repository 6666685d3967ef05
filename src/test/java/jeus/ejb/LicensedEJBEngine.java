package jeus.ejb;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.EJBModuleDeployerFactory;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.server.JeusEngine;
import jeus.server.LicensedStart;
import jeus.server.Server;
import jeus.server.identity.JeusEngineType;
import jeus.util.server.JeusEnvironment;

/**
 * Tries the EJB engine of a started server behind its licence edition check: the calls of
 * Server.createEngine(EJB) and EJBEngine.createEngine after EJBEngine.main's check, in the same
 * order, and nothing else. Called in the server's process once the server has started, for a
 * server whose descriptor uses the EJB engine (use-ejb-engine) and leaves the engines to be
 * created on demand (engine-init-on-startup false), as the engine is not created at boot then.
 */
public class LicensedEJBEngine {
    public static void startIfUsed(Server server) throws Exception {
        JEUSServerDescriptor descriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();
        if (!descriptor.isUseEjbEngine() || descriptor.isEngineInitOnStartup() || server.isEjbEngineOn())
            return;
        JeusEngine engine = new EJBEngine();
        // EJBEngine.createEngine: main(args) after the check, then the deployer factory
        Method startEngine = EJBEngine.class.getDeclaredMethod("startEngine", String[].class);
        startEngine.setAccessible(true);
        startEngine.invoke(null, (Object) new String[] { JeusEnvironment.getCurrentServerName() + "_" + JeusEngineType.EJB });
        DeploymentAdministrator.getInstance().setEjbModuleDeployerFactory(new EJBModuleDeployerFactory());
        // Server.createEngine after engine.createEngine
        ((AtomicBoolean) field("ejbEngineOn").get(null)).compareAndSet(false, true);
        LicensedStart.call(server, "notifyEngineStateToDAS", JeusEngineType.EJB);
        field("ejbEngine").set(server, engine);
        LicensedStart.call(server, "addEngine", engine);
        if (EJBEngine.getStatus() != EJBEngine.Status.RUNNING)
            throw new IllegalStateException("EJB engine " + EJBEngine.getStatus());
    }

    private static Field field(String name) throws Exception {
        Field field = Server.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
