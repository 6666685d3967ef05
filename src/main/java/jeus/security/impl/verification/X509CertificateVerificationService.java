/*
 * Verifies certificate credentials by checking that each X509Certificate among the proof subject's
 * public credentials is inside its validity period at the current time. handles looks only at the
 * proof subject, and refSub is not consulted during verification.
 */
package jeus.security.impl.verification;

import java.security.cert.X509Certificate;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.CredentialVerificationService;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

public class X509CertificateVerificationService extends CredentialVerificationService {

	@Override
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		
	}

	@Override
	protected void doDestroy() {
		
	}

	@Override
	public void doRegisterMBean(ObjectName parent) {
		
	}

	@Override
	protected boolean handles(Subject refSubject, Subject proofSubject) {
		return proofSubject != null 
			&& proofSubject.getPublicCredentials(X509Certificate.class).size() > 0;
		
	}
	
	@Override
	protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
        for (Object certObject : proofSub.getPublicCredentials(X509Certificate.class)) {
			X509Certificate cert = (X509Certificate) certObject;

			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._62_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._62_LEVEL, JeusMessage_Security._62, cert.getSubjectDN().getName());
			}

			try {
				// checkValidity throws when the current time falls outside the certificate's
				// notBefore to notAfter range; the first such certificate ends the loop, and its
				// message is carried into a SecurityException.
				cert.checkValidity();
			} catch (Exception e) {
				throw new jeus.security.base.SecurityException(e.getMessage());
			}
		}
	}
}
