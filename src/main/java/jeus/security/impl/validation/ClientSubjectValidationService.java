/*
 * Asks the remote security service whether a Subject is still valid, sending a check-validity
 * network message while an anonymous login is in place. The reply value is never read, so a failed
 * check reaches the caller only through what sendMessage throws.
 */
package jeus.security.impl.validation;

import java.io.Serializable;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SubjectValidationService;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

@Deprecated
public class ClientSubjectValidationService extends SubjectValidationService {
	
	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	public Object getMBean() {
		return null;
	}

	@Override
	protected void doCheckValidity(Subject subject) throws jeus.security.base.SecurityException, ServiceException {
		boolean loggedIn = false;

		try {
			SecurityCommonService.loginAnonymousSubject();
			// The flag records a successful anonymous login, so the finally block logs out only a
			// login this call made; a failed login leaves nothing to undo.
			loggedIn = true;

			SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_CHECKVALIDITY, SecurityCommonService.getCurrentSubject(),
					new Serializable[]{subject}), null);
		} finally {
			if (loggedIn) {
				SecurityCommonService.logout();
			}
		}
	}
	
	@Override
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {	
	}

	@Override
	protected void doDestroy() {
	}

	@Override
	public void doRegisterMBean(ObjectName parent) {
	}

}
