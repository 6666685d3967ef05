package jeus.security.spi;

import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Service that makes the subject of a client, for example by asking the user for a name and a
 * password. A domain has at most one.
 */
public abstract class SubjectFactoryService extends Service {

    /**
     * Makes a subject.
     */
    protected abstract Subject doGetSubject() throws ServiceException;

    @Override
    public final Class getType() {
        // Final, so that the domain finds its factory under this class whatever the subclass is.
        return SubjectFactoryService.class;
    }
}
