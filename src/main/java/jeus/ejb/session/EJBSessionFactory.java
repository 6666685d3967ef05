package jeus.ejb.session;

import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.distributed.DistributableObjectSessionFactory;
import jeus.sessionmanager.session.Session;

/**
 * A factory class for creating EJB session instances.
 *
 * @see DistributableObjectSessionFactory
 */
public class EJBSessionFactory extends DistributableObjectSessionFactory {
    /**
     * Creates new distributable object session instance using input configurations.
     */
    public Session allocateSession(SessionConfig config) {
        // The config must be an EJBSessionConfig, or the cast throws ClassCastException.
        return new EJBSession((EJBSessionConfig) config);
    }
}
