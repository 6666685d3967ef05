package jeus.rmi.spec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Server side interceptor of remote calls: reads what the client interceptor wrote, appends its
 * own data to the reply, sees exceptions of the call and ends each call in handleFinally.
 */
public interface ServerInterceptor {

    /**
     * Reads in the order the client interceptor wrote.
     */
    void intercept(DataInput in, InterceptorContextProvider contextProvider) throws Exception;

    void afterIntercept(DataOutput out, InterceptorContextProvider contextProvider) throws IOException;

    void exceptionOccurred(Throwable exception, InterceptorContextProvider contextProvider) throws Throwable;

    /**
     * Declares no checked exception, so every call's end reaches it.
     */
    void handleFinally(InterceptorContextProvider contextProvider);
}
