/*
 * Checked exception holding only a message, thrown by SSHNodeManager methods during node lookups.
 */
package jeus.node.exception;

public class NoSuchNodeException extends Exception {
    public NoSuchNodeException(String message) {
        super(message);
    }
}
