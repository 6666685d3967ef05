/*
 * NodeManagerCommandException subclass that mirrors both parent constructors.
 * runStartManagedServerCommand throws it when no server state is produced.
 */
package jeus.node.exception;

public class SSHCommandException extends NodeManagerCommandException {

    public SSHCommandException(String message) {
        super(message);
    }

    public SSHCommandException(String message, Throwable ex) {
        super(message, ex);
    }
}
