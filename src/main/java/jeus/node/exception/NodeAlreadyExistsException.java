/*
 * Checked exception that holds only a message and has no cause constructor.
 */
package jeus.node.exception;

public class NodeAlreadyExistsException extends Exception {

    public NodeAlreadyExistsException(String message) {
        super(message);
    }
}
