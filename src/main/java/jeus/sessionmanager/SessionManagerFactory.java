package jeus.sessionmanager;

import jeus.descriptor.sessionmanager.LightSessionManagerDescriptor;
import jeus.sessionmanager.central.CentralManagerConfig;
import jeus.sessionmanager.central.CentralSessionManager;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.sessionmanager.distributed.DistributedWebSessionManager;
import jeus.sessionmanager.standard.LightSessionManager;
import jeus.sessionmanager.util.AbstractGlobalObjectFactory;

/**
 * <code>SessionManagerFactory</code> can maintain objects as well as create objects.
 * <p/> There are 5 kind of session <code>SessionManager</code>s.
 * <p/> 1. Standard SessionManager : Initiates the status of instance pool and provides a new (not reuse) session object.
 * <p/> 2. Central SessionManager : Supports replication or failover. Session replicates central server with a unit of <code>SessionEntry</code>.
 * <p/> 3. Distributed Session Manager : Supports replication or failover. Backup session replicates others WAS repeatedly.
 * <p/> 4. Distributed Web Session Manager : Supports replication or failover. Does session backup only <code>RESPONSE</code>.
 * <p/> 5. Light Session Manager.
 * <p/>
 * 
 * @see Session
 * @see SessionManager
 * @see SessionConfig
 */
public class SessionManagerFactory extends AbstractGlobalObjectFactory {
    public static final int STANDARD_SESSION_MANAGER_TYPE = 1;
    public static final int CENTRAL_SESSION_MANAGER_TYPE = 2;
    public static final int DISTRIBUTED_SESSION_MANAGER_TYPE = 3;
    public static final int DISTRIBUTED_WEB_SESSION_MANAGER_TYPE = 4;
    public static final int LIGHT_SESSION_MANAGER_TYPE = 5;

    private static final SessionManagerFactory MANAGER_FACTORY_SINGLETON = new SessionManagerFactory();

    /**
     * The scope is the key in the global factory; destroySessionManager takes the same scope.
     */
    public static SessionManager createSessionManager(String scope, SessionFactory factory, SessionConfig config, ManagerConfig managerConfig, int managerType) {
        return (SessionManager)MANAGER_FACTORY_SINGLETON.createObject(scope, factory, config, managerConfig, managerType);
    }

    public static void destroySessionManager(String scope) {
        MANAGER_FACTORY_SINGLETON.destroyObject(scope);
    }

    public static void destroy() {
        MANAGER_FACTORY_SINGLETON.destroyAll();
    }

    /**
     * Expects exactly four params in the order factory, session config, manager config, Integer
     * type; anything else yields null.
     */
    protected Object allocateObject(Object[] params) {
        if (params == null) {
            return null;
        }

        if (params.length != 4) {
            return null;
        }

        SessionFactory factory;
        SessionConfig config;
        ManagerConfig managerConfig;
        int managerType;

        // A ClassCastException or NullPointerException, for example from a null type, is printed
        // and null is returned rather than thrown.
        try {
            factory = (SessionFactory)params[0];
            config = (SessionConfig)params[1];
            managerConfig = (ManagerConfig)params[2];

            Integer intType = (Integer)params[3];
            managerType = intType.intValue();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        // Stays null for an unknown type or a manager config of the wrong class.
        SessionManager sm = null;

        switch (managerType) {
            case STANDARD_SESSION_MANAGER_TYPE:
                sm = new StandardSessionManager(factory, config);
                break;
            case CENTRAL_SESSION_MANAGER_TYPE:
                if (!(managerConfig instanceof CentralManagerConfig))
                    break;
                // There is no break after this line, so control falls into the distributed case;
                // because a CentralManagerConfig that is not also a DistributedManagerConfig fails
                // the next check, sm keeps the central manager.
                sm = new CentralSessionManager(factory, config, (CentralManagerConfig)managerConfig);
            case DISTRIBUTED_SESSION_MANAGER_TYPE:
                if (managerConfig instanceof DistributedManagerConfig)
                    sm = new DistributedSessionManager(factory, config, (DistributedManagerConfig)managerConfig);
                break;
            case DISTRIBUTED_WEB_SESSION_MANAGER_TYPE:
                if (!(managerConfig instanceof DistributedManagerConfig))
                    break;
                sm = new DistributedWebSessionManager(factory, config, (DistributedManagerConfig)managerConfig);
                break;
            case LIGHT_SESSION_MANAGER_TYPE:
                if (!(managerConfig instanceof LightSessionManagerDescriptor))
                    break;
                sm = new LightSessionManager(factory, config, (LightSessionManagerDescriptor)managerConfig);
                break;
            default:
                break;
        }

        return sm;
    }

    /**
     * The two cleanup steps are wrapped separately so that a failed MBean teardown still lets the
     * manager stop; a manager that does not implement one of the interfaces simply skips that
     * step.
     */
    protected void destroyObject(Object object) {
        if (object == null) {
            return;
        }
        try {
            ((SessionMonitoring)object).destroyMBean();
        } catch (Throwable t) {
            // ignore this
        }
        try {
            ((LifeCycle)object).stop();
        } catch (Throwable t) {
            // ignore this
        }
    }
}
