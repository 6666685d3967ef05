package jeus.rmi.spec;

import java.util.Map;

/**
 * Gives interceptors a context map that lives for one remote call, so what an interceptor
 * records before the call can be read after it.
 */
public interface InterceptorContextProvider {

    /**
     * A raw map: keys and values are whatever interceptors store.
     */
    Map getContext();
}
