/*
 * Builds a Subject by asking a JAAS CallbackHandler for a user name and a password. doCreate must
 * run before doGetSubject, because it creates the handler from the class named by the installer
 * environment's jaasCallbackHandler setting. doGetSubject then drives that handler, and any
 * failure is wrapped in a ServiceException.
 */
package jeus.security.impl.subfactory;

import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;

public class PasswordSubjectFactoryService extends SubjectFactoryService {
	private CallbackHandler handler;

	@Override
	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	@Override
	public Object getMBean() {
		return null;
	}

	@Override
	protected Subject doGetSubject() throws ServiceException {
		try {
			// Passing false asks the handler not to echo the password as it is typed; both
			// callbacks go to the handler in one handle call.
			PasswordCallback pc = new PasswordCallback("Password: ", false);
			NameCallback uc = new NameCallback("Username: ");
			handler.handle(new Callback[] {uc, pc});

			Subject sub = new Subject(new PrincipalImpl(uc.getName()));
			// The password chars are copied into a String credential before clearPassword wipes
			// the callback's own array; if the handler left the password null, the String
			// constructor throws and the catch wraps it.
			sub.getPrivateCredentials().add(new Password(new String(pc.getPassword())));
			pc.clearPassword();
			return sub;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		try {
			handler = (CallbackHandler) Class.forName(SecurityInstaller.getEnvironment().jaasCallbackHandler).newInstance();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	protected void doDestroy() {
	}

	@Override
	public void doRegisterMBean(ObjectName parent) {
	}

}
