package jeus.security.spi;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * Service to verify the credentials of a subject.
 */
public abstract class CredentialVerificationService extends Service {
    /** type of event for credential validation failed. */
    public static final String CREDENTIAL_VALIDATION_FAILED_EVENT_TYPE = "credential.validation.failed";

    /**
     * Verifies the proof subject against the reference subject using the
     * first service that handles them and succeeds.
     * 
     * @param referenceSubject
     *            subject holding the expected credentials
     * @param proofSubject
     *            subject holding the credentials to be verified
     */
    public static void verifyCredentials(Subject referenceSubject, Subject proofSubject) throws ServiceException, SecurityException {
        // Returns quietly when security is not installed, so the credentials count as accepted.
        if (!SecurityInstaller.isSecurityInstalled())
            return;

        for (Service service : Domain.getCurrentDomain().getZeroOrMoreServices(CredentialVerificationService.class)) {
            CredentialVerificationService svs = (CredentialVerificationService)service;

            // A service that handles the subjects but fails raises a warning event, and the next
            // service is then tried.
            if (svs.handles(referenceSubject, proofSubject)) {
                try {
                    svs.doVerifyCredentials(referenceSubject, proofSubject);
                    return;
                } catch (SecurityException se) {
                    Event ev = new Event(se.getMessage(), CREDENTIAL_VALIDATION_FAILED_EVENT_TYPE,
                            Event.WARNING, se, CredentialVerificationService.class.getName());
                    ev.put("subject", proofSubject);
                    EventHandlingService.handleEvent(ev);
                }
            }
        }

        // Reached when no service handles the subjects or every one that does fails.
        throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._103));
    }

    /**
     * Verify credentials
     */
    protected abstract void doVerifyCredentials(Subject referenceSubject, Subject proofSubject) throws ServiceException,
            SecurityException;

    /**
     * Whether or not this service handles the given subjects.
     */
    protected abstract boolean handles(Subject referenceSubject, Subject proofSubject);

    @Override
    public final Class getType() {
        return CredentialVerificationService.class;
    }

}
