/*
 * Checked exception that wraps a message together with its underlying cause.
 */
package jeus.service.archive.parser;

public class PermissionParseException extends Exception {
    public PermissionParseException(String message, Throwable ex) {
        super(message, ex);
    }
}
