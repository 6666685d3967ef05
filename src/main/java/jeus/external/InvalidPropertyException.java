/*
 * Checked exception signalling a rejected configuration property, optionally carrying a message.
 */
package jeus.external;

/**
 * Exception for invalid properties.
 */
public class InvalidPropertyException extends Exception {

    public InvalidPropertyException() {
    }

    public InvalidPropertyException(String message) {
        super(message);
    }
}
