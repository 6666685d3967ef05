package jeus.security.spi;

import java.security.Permission;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Authorization Service.
 */
public abstract class AuthorizationService extends Service {
    
    /** type of event for authorization failed. */
    public static final String AUTHORIZATION_FAILED_EVENT_TYPE = "security.authorization.failed";

    /**
     * Authorize the given permission.
     * @param contextId context id
     * @param permission permission to be authorized
     * @param subject subject to be authorized
     */
    public static void authorize(String contextId,
                                 Permission permission,
                                 Subject subject) throws ServiceException, SecurityException {

        // Uses the domain named by the subject, or the current domain if it names none.
        Domain securityDomain;
        if (subject.getDomainName() != null)
            securityDomain = Domain.getDomain(subject.getDomainName());
        else
            securityDomain = Domain.getCurrentDomain();

        // Exactly one authorization service is expected per domain.
        AuthorizationService as = (AuthorizationService)securityDomain.getOneService(AuthorizationService.class);
            
            try {
                as.doAuthorize(contextId, permission, subject);
            } catch (SecurityException lastSE) {
                // Each denial raises a warning event with the context id, permission and subject
                // before the same exception is rethrown. A ServiceException is not caught and
                // raises no event.
                Event ev = new Event(lastSE.getMessage(),
                                     AUTHORIZATION_FAILED_EVENT_TYPE,
                                     Event.WARNING,
                                     lastSE,
                                     AuthorizationService.class.getName());
                ev.put("contextid", contextId);
                ev.put("permission", permission);
                ev.put("subject", subject);
                EventHandlingService.handleEvent(ev);
                throw lastSE;
            }
    }
            

    /**
     * Authorizer method.
     * @param contextId context id
     * @param permission permission to be authorized
     * @param subject subject to be authorized
     */
    protected abstract void doAuthorize(String contextId,
                                        Permission permission,
                                        Subject subject) throws ServiceException, SecurityException;

    @Override
    public final Class getType() {
        return AuthorizationService.class;
    }

    
}
