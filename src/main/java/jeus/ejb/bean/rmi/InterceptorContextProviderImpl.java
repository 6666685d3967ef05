/*
 * Per-call context map for the client interceptor; RMIStub keeps one per thread and clears it for
 * each call.
 */
package jeus.ejb.bean.rmi;

import java.util.HashMap;
import java.util.Map;

import jeus.rmi.spec.InterceptorContextProvider;

final class InterceptorContextProviderImpl implements InterceptorContextProvider {

    private Map context = new HashMap();

    public Map getContext() {
        return context;
    }
}
