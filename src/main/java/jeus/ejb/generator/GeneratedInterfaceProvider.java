/*
 * Lets a generated class receive a cached Proxy for its generated interface.
 */
package jeus.ejb.generator;

import java.lang.reflect.Proxy;

public interface GeneratedInterfaceProvider {

    public void setGeneratedIntfProxy(Proxy cachedGeneratedInterface);
}
