package jeus.rmi.spec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Serializable;

/**
 * Client side interceptor of remote calls: writes its data after the call arguments, reads the
 * data the server interceptor appended to the reply, and sees exceptions the server threw.
 */
public interface ClientInterceptor extends Serializable {

    /**
     * What this writes, the server interceptor's intercept must read in the same order.
     */
    void intercept(DataOutput out, InterceptorContextProvider contextProvider) throws Exception;

    void afterIntercept(DataInput in, InterceptorContextProvider contextProvider) throws Exception;

    /**
     * Declared to throw Throwable, so it can rethrow or replace the exception given.
     */
    void exceptionOccurred(Throwable exception, InterceptorContextProvider contextProvider) throws Throwable;
}
