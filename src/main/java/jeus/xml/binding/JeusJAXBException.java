package jeus.xml.binding;

import javax.xml.bind.JAXBException;

/**
 * Thrown when a descriptor cannot be bound because it is written for another version of the
 * server's own descriptor schema, so that callers can tell it apart from a malformed file and
 * suggest an upgrade.
 */
public class JeusJAXBException extends JAXBException {

    /**
     * Extends JAXBException, so existing catch blocks still take it. Catch this one first to tell
     * the two cases apart.
     */
    public JeusJAXBException(String message) {
        super(message);
    }

    public JeusJAXBException(String message, Throwable cause) {
        super(message, cause);
    }
}
