package jeus.sessionmanager;

import javax.servlet.http.HttpServletRequest;

/**
 * Cookie and URL session-id settings for the web router. Every value is resolved per request, so
 * one router can give different answers for different requests.
 */
public interface WebRouterConfig extends RouterConfig {
    /**
     * Returns session cookie name of the Router. for web router.
     *
     * @param req
     *            http request
     * @return session cookie name of the context.
     */
    public String getSessionCookieName(HttpServletRequest req);

    /**
     * Returns path of the session cookie of the Router.
     *
     * @param req
     *            http request
     * @return path of the session cookie of the context.
     */
    public String getSessionCookiePath(HttpServletRequest req);

    /**
     * Returns domain of the session cookie of the context.
     *
     * @param req
     *            http request
     * @return domain of the session cookie of the context.
     */
    public String getSessionCookieDomain(HttpServletRequest req);

    /**
     * Returns session url parameter name
     *
     * @param req
     *            http request
     * @return session url parameter name
     */
    public String getSessionUrlParamName(HttpServletRequest req);

    /**
     * Returns session cookie version of the Router.
     *
     * @param req
     *            http request
     * @return session cookie version of the Router.
     */
    public int getSessionCookieVersion(HttpServletRequest req);

    /**
     * Returns max age of the session cookie.
     *
     * @param req
     *            http request
     * @return max age of the session cookie.
     */
    public int getSessionCookieMaxAge(HttpServletRequest req);

    /**
     * Returns true if session cookie is secure. otherwise returns false.
     *
     * @param req
     *            http request
     * @return true if session cookie is secure. otherwise returns false.
     */
    public boolean isSessionCookieSecure(HttpServletRequest req);

    /**
     * Returns true if session cookie is http only. otherwise returns false.
     *
     * @param req
     *            http request
     * @return true if session cookie is http only. otherwise returns false.
     */
    public boolean isSessionCookieHttpOnly(HttpServletRequest req);
}
