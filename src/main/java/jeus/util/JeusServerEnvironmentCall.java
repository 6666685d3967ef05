package jeus.util;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.jndi.jns.url.java.JavaClientURLContext;
import jeus.jndi.jns.url.java.JavaServerURLContext;
import jeus.util.server.JeusEnvironment;

/**
 * The environment calls of a process that has the server's classes; JeusEnvironmentCall loads it
 * by name when it is present. Such a process runs its components in a server container, so
 * java: names resolve through the server's URL context unless the process is a client container.
 */
public class JeusServerEnvironmentCall extends JeusEnvironmentCall {

    @Override
    protected Context createJavaURLContextInternal(String nameInNamespace, Hashtable env) {
        // Asked on every call and not cached, so each new context follows the current
        // client-container answer.
        if (JeusEnvironment.isClientContainer()) {
            return new JavaClientURLContext(nameInNamespace, env);
        }
        return new JavaServerURLContext(nameInNamespace, env);
    }
}
