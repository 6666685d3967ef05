/*
 * An abstract hook whose subclasses resolve injections for an EJB context.
 */
package jeus.webservices.spi;

import jeus.ejb.baseimpl.EJBContextImpl;

public abstract class ServiceEndpointInitializer {
    public abstract void resolveInjections(EJBContextImpl ejbContext);
}
