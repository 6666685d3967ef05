package jeus.descriptor;

import java.io.Serializable;

import jeus.util.JeusException;

/**
 * Serializable contract for configuration objects; each implementation is checked through validate
 * before it is used.
 */
public interface JEUSConfiguration extends Serializable {

    /** serialversionuid. */
    long serialVersionUID = 207631246843508623L;

    /**
     * Validates this configuration object.
     *
     * @throws JeusException jeus exception
     */

    void validate() throws JeusException;

}
