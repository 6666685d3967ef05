/*
 * Holds the request and response of the HTTP call a thread is serving, and getThreadLocalInstance
 * gives each thread its own instance, created on first use by initialValue. init sets the pair and
 * clear drops both references; on one thread, the getters return whatever init last set.
 */
package jeus.sessionmanager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebInvocation implements Invocation {

    private static ThreadLocal _threadLocalInstance =  new ThreadLocal(){
            protected Object initialValue() {
                return new WebInvocation();
            }
    };

    public static WebInvocation getThreadLocalInstance() {
        return (WebInvocation)_threadLocalInstance.get();
    }

    private HttpServletRequest httpServletRequest;

    private HttpServletResponse httpServletResponse;

    public WebInvocation() {
    }

    public void init(HttpServletRequest hreq, HttpServletResponse hres) {
        this.httpServletRequest  = hreq;
        this.httpServletResponse = hres;
    }

    public void clear() {
        this.httpServletRequest  = null;
        this.httpServletResponse = null;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }
}
