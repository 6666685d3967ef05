package jeus.security.impl.atn;

import javax.management.ObjectName;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.CredentialVerificationService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * The authentication service of a security domain unless its configuration names another: the
 * subject's main principal is looked up in the domain's authentication repository and its password
 * compared with the stored one; other credentials go to the domain's credential verification
 * services. The login carries on with a copy of the stored subject, which holds the user's groups.
 */
public class DefaultAuthenticationService extends AuthenticationService {

    @Override
    protected Subject doAuthenticate(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        // A subject without a main principal gives no name to look up, so it fails before the
        // repository or the code subject is touched.
        if (subject == null || subject.getPrincipal() == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._101));
        }

        // the repository answers only under the domain's code subject
        Subject stored;
        SecurityCommonService.loginCodeSubject(getDomain().getName());
        try {
            stored = AuthenticationRepositoryService.getSubject(getDomain(), subject.getPrincipal().getName());
        } finally {
            // Logging out in finally keeps the code subject from staying on the thread when the
            // lookup throws.
            SecurityCommonService.logout();
        }

        // A trusted caller skips every credential check and gets the stored subject as found.
        if (!trusted) {
            // the subject may carry the system password beside the user's own
            Password reference = stored.getPasswordObject();
            boolean verified = false;
            // Every password is tried without a break; any single match is enough, and a stored
            // subject without a password matches none.
            for (Object proof : subject.getPrivateCredentials(Password.class)) {
                verified |= reference != null && reference.implies((Password) proof);
            }
            // Only when no password matches are the other credentials handed to the verification
            // services.
            if (!verified) {
                CredentialVerificationService.verifyCredentials(stored, subject);
            }
        }
        return stored.clone();
    }

    @Override
    protected void doCreate() {
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public void doRegisterMBean(ObjectName parent) {
    }
}
