/*
 * Authenticates remote JMX clients: the credentials are turned into a JEUS subject, checked by a
 * login followed at once by a logout, and returned as a JAAS subject. Every failure surfaces as a
 * JeusRuntimeException.
 */
package jeus.management;

import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

import jeus.security.base.CodeSubject;
import jeus.security.base.SecurityCommonService;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

public class JeusAuthenticatorImpl implements JMXAuthenticator {
    @Override
    public Subject authenticate(Object credentials) {
        if (credentials == null) {
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMX._202));
        }
        try {
            
            jeus.security.base.Subject jeusSubject = null;

            // A String array is read as the user name at index 0 and the password at index 1. Any
            // other non-null object is cast to a byte array holding a serialized subject; a failed
            // cast or a too-short array ends in the generic message below.
            if (credentials instanceof String[]) {
                String[] creds = (String[]) credentials;
                jeusSubject = jeus.security.base.Subject.makeSubject(creds[0], creds[1]);
                
            } else  {
                jeusSubject = jeus.security.base.Subject.deserialize((byte[]) credentials);
            }

            SecurityCommonService.loginDefault(jeusSubject);
            SecurityCommonService.logout();

            // Only a real CodeSubject may carry the code principal name; any other subject using
            // that name is refused.
            if (!(jeusSubject instanceof CodeSubject)
                    && (jeusSubject.getPrincipal().getName().equals(CodeSubject.CODE_PRINCIPAL_NAME))) {
                throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMX._266, CodeSubject.CODE_PRINCIPAL_NAME));
            }
            
            return jeusSubject.toJAASSubject();
        } catch (jeus.security.base.SecurityException e) {
            throw new JeusRuntimeException(JeusMessage_JMX.JMX_45, e.getMessage());
        } catch (Throwable th) {
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMX._202), th);
        }
    }
}
