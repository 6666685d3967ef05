/*
 * Client side of a single-round security handshake. The constructor resolves a subject from the
 * profile environment, and produceMessage serializes it into a security message. consumeMessage
 * accepts only a reply with the authenticated flag set, after which isComplete is true. The static
 * putSubject picks a subject for a JNDI-style environment and stores it there.
 */
package jeus.management.remote.security;

import com.sun.jmx.remote.generic.ProfileClient;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.ProfileMessage;
import javax.naming.Context;

import jeus.management.remote.message.JeusSecurityMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;

public class JeusSecurityClientHandler implements ProfileClient {
  private Subject subject;
	private boolean completed = false;
	private String profile = null;
	
  public JeusSecurityClientHandler(String name, Map m) {
    this.profile = name;
		subject = (Subject)m.get("jeus.subject");
		// try to work around if the subject property is not set
		if (subject == null) {
			// This fallback is used when no subject object is given. It needs both the principal
			// and the credential strings; otherwise the subject stays null.
			String principal = (String)m.get("jeus.subject.principal");
			String credential = (String)m.get("jeus.subject.credential");
			if (principal != null && credential != null)
				subject = Subject.makeSubject(principal, credential);
		}
	}

	public void initialize(MessageConnection mc) throws IOException {
	}

	/**
	 * Serialization failures are wrapped in an unchecked runtime exception, not an IOException.
	 */
	public ProfileMessage produceMessage() throws IOException {
    try {
      return (new JeusSecurityMessage(profile, subject.serialize()));
    } catch (Exception e) {
      throw new JeusRuntimeException(e);
    }
  }

  public void consumeMessage(ProfileMessage pm) throws IOException {
		if (!(pm instanceof JeusSecurityMessage)) {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._227, pm.getClass().getName()));
		} else {
			JeusSecurityMessage challenge = (JeusSecurityMessage) pm;
			// A reply without the flag ends the handshake with an IOException, and completed stays
			// false.
			if (challenge.isAuthenticated()) {
				completed = true;
			} else {
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._228));
			}
		}
	}

	public boolean isComplete() {
		return completed;
	}

	public void activate() throws IOException {
	}

	public void terminate() throws IOException {
	}

	public String getName() {
		return (profile);
	}
	
	public static Subject putSubject(Hashtable<String, Object> jndiEnv) {
		Subject s ;
		// Only the presence of this key matters, not its value. With it, the JNDI principal and
		// credentials build the subject. Without it, the security service's current subject is
		// used.
		if (jndiEnv.get("USE_SECURITY_FOR_MEJB_UTILITY") != null) {
			String user = (String) jndiEnv.get(Context.SECURITY_PRINCIPAL);
			String password = (String) jndiEnv.get(Context.SECURITY_CREDENTIALS);
			s = Subject.makeSubject(user, password);
		} else {
			try {
				s = SecurityCommonService.getCurrentSubject();
			} catch (Exception e) {
				throw new JeusRuntimeException(JeusMessage_JMXRemote._74, e);
			}
		}
		
		try {
			// A null subject is returned but not stored, because Hashtable rejects null values.
			if (s != null) {
				jndiEnv.put("jeus.subject", s);
			}
		} catch (Exception e) {
		    throw new JeusRuntimeException(e);
		}
		return s;
	}
}
