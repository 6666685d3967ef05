package jeus.security.impl.callback;

import java.io.IOException;

import javax.naming.Context;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the name and password callbacks from the system properties
 * java.naming.security.principal and java.naming.security.credentials. A callback whose property
 * is not set, and any other callback, is left as it is for a subclass to answer.
 */
public class SystemPropertyCallbackHandler implements CallbackHandler {

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // The properties are read on each call, so a change takes effect at the next login.
        String name = System.getProperty(Context.SECURITY_PRINCIPAL);
        String password = System.getProperty(Context.SECURITY_CREDENTIALS);
        for (Callback callback : callbacks) {
            // An unset property leaves its callback unanswered instead of setting null, and other
            // callback types pass without an exception.
            if (callback instanceof NameCallback && name != null) {
                ((NameCallback) callback).setName(name);
            } else if (callback instanceof PasswordCallback && password != null) {
                ((PasswordCallback) callback).setPassword(password.toCharArray());
            }
        }
    }
}
