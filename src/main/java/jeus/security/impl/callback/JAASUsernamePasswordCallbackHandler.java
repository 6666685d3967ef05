package jeus.security.impl.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * The default callback handler of the JAAS login configurations: it answers the name and password
 * callbacks of a login module with the principal name and the plain password of the subject
 * logged in on the thread.
 */
public class JAASUsernamePasswordCallbackHandler implements CallbackHandler {

    public JAASUsernamePasswordCallbackHandler() {
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // The subject is fetched from the thread on every call, so one handler instance holds no
        // state and can serve any login.
        Subject subject = SecurityCommonService.getCurrentSubject();
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(subject.getPrincipal().getName());
            } else if (callback instanceof PasswordCallback) {
                // A subject without a plain password answers with a null password, not an empty
                // one.
                String password = subject.getPlainPassword();
                ((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
            } else {
                // Any other callback stops handling here; callbacks earlier in the array keep the
                // answers already set.
                throw new UnsupportedCallbackException(callback,
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._69));
            }
        }
    }
}
