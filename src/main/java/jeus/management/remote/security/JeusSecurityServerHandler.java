/*
 * Server side of the handshake. consumeMessage runs first: it keeps the client's message and
 * deserializes its subject. It refuses non-code subjects that carry the reserved code principal
 * name, then validates them by logging in and out. produceMessage returns that same message,
 * emptied and flagged authenticated. activate converts the stored subject to JAAS; terminate
 * clears it.
 */
package jeus.management.remote.security;

import com.sun.jmx.remote.generic.ProfileServer;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.ProfileMessage;

import jeus.management.remote.message.JeusSecurityMessage;
import jeus.security.base.CodeSubject;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;

public class JeusSecurityServerHandler implements ProfileServer {
	private boolean completed;
	private JeusSecurityMessage response;
	private String profile;
	private Subject subject;

	public JeusSecurityServerHandler(String profileName, Map map) {
		profile = profileName;
	}

	public void initialize(MessageConnection mc, javax.security.auth.Subject s) throws IOException {
	}

	public ProfileMessage produceMessage() throws IOException {
		// Reuses the message stored by consumeMessage, so a message must have been consumed before
		// this is called.
		response.init();
		response.setAuthenticated(true);
		return (response);
	}

	public void consumeMessage(ProfileMessage pm) throws IOException {
		if (!(pm instanceof JeusSecurityMessage)) {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._227, pm.getClass().getName()));
		} else {
			response = (JeusSecurityMessage) pm;
			try {
				subject = Subject.deserialize(response.getSubjectSerialized());
				// A plain subject that uses the code principal name is refused, so only a real
				// CodeSubject may carry that name.
				if (!(subject instanceof CodeSubject) && subject.getPrincipal().getName().equals(CodeSubject.CODE_PRINCIPAL_NAME)) {
					throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._229, CodeSubject.CODE_PRINCIPAL_NAME));
				}
				// The login only validates the credentials; the logout right after it means no
				// login stays open.
				SecurityCommonService.loginDefault(subject);
				SecurityCommonService.logout();
			} catch (jeus.security.base.SecurityException e) {
	      throw new JeusRuntimeException(JeusMessage_JMXRemote.JMX_45, e.getMessage());
	    }  catch (Throwable e) {
        throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._230), e);
      }
			completed = true;
		}
	}

	public boolean isComplete() {
		return completed;
	}

	public javax.security.auth.Subject activate() throws IOException {
		try {
			return subject.toJAASSubject();
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}

	}

	public void terminate() throws IOException {
		subject = null;
	}

	public String getName() {
		return (profile);
	}
}
