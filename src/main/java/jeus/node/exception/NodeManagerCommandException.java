/*
 * Checked base exception with a message constructor and a message-plus-cause constructor.
 * SSHCommandException and RollbackPatchException extend it.
 */
package jeus.node.exception;

public class NodeManagerCommandException extends Exception {
    public NodeManagerCommandException(String message) {
        super(message);
    }

    public NodeManagerCommandException(String message, Throwable ex) {
        super(message, ex);
    }
}
