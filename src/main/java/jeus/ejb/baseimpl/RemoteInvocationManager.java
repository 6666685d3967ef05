/*
 * Bracketing hooks: beforeInvoke runs before a remote call is dispatched, afterInvoke after it.
 */
package jeus.ejb.baseimpl;

public interface RemoteInvocationManager {
    void beforeInvoke() throws Exception;
    void afterInvoke();
}
