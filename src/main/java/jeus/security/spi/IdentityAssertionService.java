/*
 * Resolves a credential to an identity string by trying each IdentityAssertionService of the
 * current domain in order and returning the first result. Each SecurityException is printed and
 * remembered. If every service fails, the last one is published as a warning event and rethrown. A
 * ServiceException from any service is not caught and ends the search at once.
 */
package jeus.security.spi;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * 
 * Service for identity assertion.
 */
public abstract class IdentityAssertionService extends Service {
    /** type of event for identity failed event. */
    public static final String IDENTITY_FAILED_EVENT_TYPE = "security.getidentity.failed";

    /**
     * Gets identity of the given credential. The services are tried in turn
     * and the first successful result is used.
     * 
     * @param cred
     *            credential
     * @return String identity
     */
    public static String getIdentity(Object cred) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        // Holds only the most recent failure; earlier SecurityExceptions are overwritten and
        // survive only in the printed stack traces.
        SecurityException lastSE = null;
        for (Service obj : Domain.getCurrentDomain().getOneOrMoreServices(IdentityAssertionService.class)) {
            IdentityAssertionService as = (IdentityAssertionService)obj;
            try {
                return (as.doIdentity(cred));
            } catch (SecurityException se) {
                se.printStackTrace();
                lastSE = se;
            }
        }

        // lastSE stays null only if the loop tried no service at all, which falls through to the
        // ServiceException below.
        if (lastSE != null) {
            // The event names AuthenticationService as its source class, not this class, and
            // attaches the credential under the key "identity".
            Event ev = new Event(lastSE.getMessage(), IDENTITY_FAILED_EVENT_TYPE, Event.WARNING, lastSE,
                    AuthenticationService.class.getName());
            ev.put("identity", cred);
            EventHandlingService.handleEvent(ev);
            throw lastSE;
        }

        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._101));
    }

    protected abstract String doIdentity(Object cred) throws ServiceException, SecurityException;

    @Override
    public final Class getType() {
        return IdentityAssertionService.class;
    }
}
