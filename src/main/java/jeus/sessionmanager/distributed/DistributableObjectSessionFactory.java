/*
 * Session factory for distributed managers: each allocateSession call returns a new
 * DistributableObjectSession built from the given config.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.AbstractObjectSessionFactory;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.session.DistributableObjectSession;
import jeus.sessionmanager.session.Session;

public class DistributableObjectSessionFactory extends AbstractObjectSessionFactory {
    @Override
	public Session allocateSession(SessionConfig config) {
        return new DistributableObjectSession(config);
    }
}
