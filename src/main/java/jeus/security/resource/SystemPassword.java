/*
 * A single shared password marks a subject as system-authorized; it is built once from
 * SecurityInstaller.getGlobalPassword() when the class loads. setSystemPassword and
 * initialSystemPassword add it to a subject's private credentials. The check methods compare the
 * stored string of a SystemPassword found there against it.
 */
package jeus.security.resource;

import java.util.Set;

import jeus.security.base.CodeSubject;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.SetUtil;

public class SystemPassword extends Password {

	static final long serialVersionUID = 5794440368575610466L;

	private static SystemPassword referencePassword = new SystemPassword();

	private SystemPassword() {
		super(SecurityInstaller.getGlobalPassword());
	}

	private static SystemPassword getSystemPassword(jeus.security.base.Subject sub) {

		// Takes any one SystemPassword among the private credentials, or null if there is none.
		java.util.Set s = SetUtil.getMembers(SystemPassword.class, sub.getPrivateCredentials());

		if (s.size() > 0)
			return (SystemPassword) s.iterator().next();
		else
			return null;
	}

	public static void setSystemPassword(jeus.security.base.Subject sub) {
		sub.getPrivateCredentials().add(referencePassword);
	}

	public static boolean checkSystemPassword(jeus.security.base.Subject sub) {
		SystemPassword proof = getSystemPassword(sub);
		if (proof == null)
			return false;

		return referencePassword.getPassword().equals(proof.getPassword());
	}

	public static boolean checkCodeSubjectPassword(CodeSubject sub) {
		// Expects the first private credential to be a SystemPassword; neither the cast nor the
		// iteration is checked.
		SystemPassword proof = (SystemPassword) sub.getPrivateCredentials().iterator().next();

		return referencePassword.getPassword().equals(proof.getPassword());
	}

	public static void initialSystemPassword(Subject sub) {
		sub.getPrivateCredentials().add(referencePassword);
	}

	public static String getSystemPassword() {
		return referencePassword.getPassword();
	}	
}
