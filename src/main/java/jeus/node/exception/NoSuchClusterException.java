/*
 * Checked exception that holds only a message, with no cause constructor.
 */
package jeus.node.exception;

public class NoSuchClusterException extends Exception {
    public NoSuchClusterException(String message) {
        super(message);
    }
}
