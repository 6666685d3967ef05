/*
 * Checked exception signaling that a persistence unit could not be found; each constructor passes
 * its message and cause straight to Exception.
 */
package jeus.persistence.container;

public class PersistenceUnitNotFoundException extends Exception {

    public PersistenceUnitNotFoundException() {
        super();
    }

    public PersistenceUnitNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public PersistenceUnitNotFoundException(String message) {
        super(message);
    }

    public PersistenceUnitNotFoundException(Throwable cause) {
        super(cause);
    }

}
