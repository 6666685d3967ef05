package jeus.ejb;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.EJBModuleDeployerFactory;
import jeus.server.JeusEngine;
import jeus.server.JeusServerException;
import jeus.server.LicensedStart;
import jeus.server.Server;
import jeus.server.identity.JeusEngineType;
import jeus.util.message.JeusMessage_Server;
import jeus.util.server.JeusEnvironment;

/**
 * Tries the EJB engine behind its licence edition check: the calls of Server.createEngine(EJB) and
 * EJBEngine.createEngine after EJBEngine.main's check, in the same order, with the answer a licence
 * of the Standard edition gives (the light session manager), or, for the servers of
 * LicensedStart$Edition5Managed, the answer an edition 5 licence gives (lightVersion false: the
 * distributed session manager), and nothing else. The servers of LicensedStart take this path
 * wherever they ask for the EJB engine.
 */
public class LicensedEJBEngine {
    public static JeusEngine createEngine(Server server, boolean lightVersion) throws JeusServerException {
        try {
            synchronized (field("ejbEngineOnLock").get(server)) {
                AtomicBoolean ejbEngineOn = (AtomicBoolean) field("ejbEngineOn").get(null);
                if (ejbEngineOn.get())
                    return (JeusEngine) field("ejbEngine").get(server);
                JeusEngine engine = new EJBEngine();
                // EJBEngine.createEngine: main(args) after the check, then the deployer factory
                Field light = EJBEngine.class.getDeclaredField("lightVersion");
                light.setAccessible(true);
                light.set(null, lightVersion);
                Method startEngine = EJBEngine.class.getDeclaredMethod("startEngine", String[].class);
                startEngine.setAccessible(true);
                try {
                    startEngine.invoke(null, (Object) new String[] { JeusEnvironment.getCurrentServerName() + "_" + JeusEngineType.EJB });
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
                DeploymentAdministrator.getInstance().setEjbModuleDeployerFactory(new EJBModuleDeployerFactory());
                // Server.createEngine after engine.createEngine
                ejbEngineOn.compareAndSet(false, true);
                LicensedStart.call(server, "notifyEngineStateToDAS", JeusEngineType.EJB);
                field("ejbEngine").set(server, engine);
                LicensedStart.call(server, "addEngine", engine);
                return engine;
            }
        } catch (Exception e) {
            throw new JeusServerException(JeusMessage_Server._155, JeusEngineType.EJB.toString(), e);
        }
    }

    private static Field field(String name) throws Exception {
        Field field = Server.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
