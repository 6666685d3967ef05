package jeus.util;

import java.util.Iterator;

import jeus.security.base.Environment;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SecurityInstaller;

/**
 * Helpers that read the Password credential of a subject and install client-side security once per
 * process.
 */
public class SecurityUtil {
	/**
	 * Returns {@link Password} of the subject with the specified name, looked up in the authentication repository.
	 * To this method to be operated, {@link jeus.security.resource.Password} object must be stored as a private
	 * credential of the subject.
	 */
	public static Password getPassword(String subjName) throws ServiceException, jeus.security.base.SecurityException {
		Subject subj = null;
		try {
			// The repository lookup runs under the code subject. The logout in finally runs even
			// when the lookup throws.
			SecurityCommonService.loginCodeSubject();
			subj = AuthenticationRepositoryService.getSubject(subjName);
		} finally {
			SecurityCommonService.logout();
		}

		// A subject that was not found arrives here as null, and the overload then throws
		// JeusRuntimeException.
		return getPassword(subj);
	}

	/**
	 * Retrieves a private credential object from a specified subject object.
	 *
	 * @param subj specified subject
	 * @return password object pocketed in subject.
	 */
	public static Password getPassword(Subject subj) throws ServiceException, jeus.security.base.SecurityException {
		// The class must match exactly, so subclasses of Password are skipped. The first match
		// wins. A null subject or no match always ends in JeusRuntimeException.
		if (subj != null) {
			for (Iterator iter = subj.getPrivateCredentials().iterator(); iter.hasNext();) {
				Object cred = iter.next();
				if (cred.getClass() == Password.class)
					return (Password) cred;
			}
		}

		// if not returned in the above, it should be considered a problem
		throw new JeusRuntimeException("The password corresponding to the subject " + subj + " cannot be found");
	}
	
	@Deprecated
	public static synchronized void installClientSecurity(String nodeName) {
		// Passing port 0 makes the other overload take the port from nodeName.
		if (!SecurityInstaller.isSecurityInstalled())
			installClientSecurity(nodeName, 0);
	}

	/**
	 * The method is synchronized and checks first, so concurrent callers install at most once. If
	 * security is already installed it is kept, even when nodeName or port differ. Any failure,
	 * including parsing nodeName, is rethrown unchecked.
	 */
	public static synchronized void installClientSecurity(String nodeName, int port) {
		try {
			if (!SecurityInstaller.isSecurityInstalled()) {
				HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(nodeName);
				Environment env = Environment.getBasicLocalAuthClientConfiguration();
				env.hostNames[0] = hostInfo.getHostname();
				// A port of zero or less means the port parsed from nodeName is used.
				if (port <= 0)
					port = hostInfo.getPort();

				env.remoteBaseSecurityPorts = new int[] { port };
				SecurityInstaller.installSecurity(env);
			}
		} catch (Exception ex) {
			throw new JeusRuntimeException(ex);
		}
	}

	/**
	 * Uninstalls the installed security.
	 */
	public static void uninstallSecurity() {
		SecurityInstaller.uninstallSecurity();
	}

	/**
	 * Returns a password in plain text. To this method to be operated, {@link jeus.security.resource.Password} object
	 * must be stored as a private credential of the subject.
	 */
	public static String getPlainPassword(String subjName) throws ServiceException, jeus.security.base.SecurityException {
		return getPassword(subjName).getPlainPassword();
	}

	/**
	 * Returns a password in plain text.
	 *
	 * @param subj a Subject object holding the password
	 */
	public static String getPlainPassword(Subject subj) throws ServiceException, jeus.security.base.SecurityException {
		return getPassword(subj).getPlainPassword();
	}
}
