package jeus.jndi.jns.delegate;

import javax.naming.spi.ObjectFactory;

/**
 * Turns an object into a form that can be sent to a remote caller; returns null when it cannot.
 */
public interface TransportableObjectFactory extends ObjectFactory {
}
