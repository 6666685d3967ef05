package jeus.security.impl.azn;

import java.security.Permission;
import java.security.Principal;

import javax.management.ObjectName;

import jeus.security.base.CodeSubject;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.util.PolicyContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * The authorization service of a security domain unless its configuration names another: the
 * permission is granted when the domain's policy for the context grants it to one of the subject's
 * principals, through the roles the policy gives them, or leaves it unchecked. A context without a
 * policy grants nothing; code runs unchecked.
 */
public class DefaultAuthorizationService extends AuthorizationService {

    @Override
    protected void doAuthorize(String contextId, Permission permission, Subject subject)
            throws ServiceException, SecurityException {
        // Code subjects return before any default context or repository lookup, so they need no
        // policy at all.
        if (CodeSubject.isCode(subject)) {
            return;
        }
        // A null context id is checked against the default context's policy.
        if (contextId == null) {
            contextId = Policy.DEFAULT_CONTEXT_ID;
        }

        // the repository answers only under the domain's code subject
        Policy policy = null;
        SecurityCommonService.loginCodeSubject(getDomain().getName());
        try {
            policy = AuthorizationRepositoryService.getPolicy(getDomain(), contextId);
        } catch (PolicyNotExistsException e) {
            // nothing is granted in a context without a policy
        } finally {
            // Logging out in finally keeps the code subject from staying on the thread when the
            // lookup throws anything but PolicyNotExistsException.
            SecurityCommonService.logout();
        }

        // All of the subject's principals are offered to the policy, not only the main one.
        Principal[] principals = subject.getPrincipals().toArray(new Principal[0]);
        if (!PolicyContainer.authorize(contextId, policy, permission, principals)) {
            // The message names the main principal, the permission and the resolved context id.
            throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._215,
                    new Object[]{subject.getPrincipal().getName(), permission, contextId}));
        }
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
