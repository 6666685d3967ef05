/*
 * Sticky-session router for ids of the form base.suffix, where suffix is the separator followed by
 * the Base64 form of a worker name. strip drops everything from the first dot, augment appends or
 * replaces that tail with this router's suffix, and reroute rewrites the session cookie when a
 * cookie-borne id lacks the suffix. The suffix fields are set at construction or by setSuffix,
 * while config is set by init and cleared by destroy; a cookie is only rewritten after init has
 * been given a WebRouterConfig.
 */
package jeus.sessionmanager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session4;
import jeus.util.security.encrypt.Base64Coder;

/**
 * <code>Router</code> used in general web environment. Manages sticky session. <br>
 * The default suffix is 'null'. If there are many instances related to Invocation, <br>
 * you can set separate separator using {@link #setSuffix(String)} method.
 */

public class JkRouter implements Router {
    private static final JeusLogger logger = Constants.SESSION_LOGGER;

    /**
     * The suffix of requested session id.
     */
    private String suffix;

    /**
     * The real suffix of requested session id.
     */
    private String rareSuffix;
    private RouterConfig config;

    public JkRouter() {
        this(null);
    }

    /**
     * set the suffix value with given parameter. This value equals to the 'worker' value in workers.properties
     * 
     * @param suffix
     *            session's suffix
     */
    public JkRouter(String suffix) {
        // The raw worker name is kept only for logging; routing uses its encoded form.
        rareSuffix = suffix;
        if (suffix != null && !suffix.isEmpty()) {
            setSuffix(Base64Coder.encode(suffix));
        } else {
            // A null or empty name yields an empty suffix, which turns augmenting and rerouting
            // off.
            setSuffix(null);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see jeus.sessionmanager.Router#init(jeus.sessionmanager.RouterConfig)
     */
    public void init(RouterConfig config) {
        this.config = config;
    }

    /*
     * (non-Javadoc)
     * 
     * @see jeus.sessionmanager.Router#destroy()
     */
    public void destroy() {
        this.config = null;
    }

    public String strip(String requestedId) {
        int i = requestedId.indexOf('.');
        if (i < 0) {
            return requestedId;
        } else {
            return requestedId.substring(0, i);
        }
    }

    public String augment(String strippedId) {
        return augment(strippedId, suffix);
    }

    private String augment(String strippedId, String augSuffix) {
        if (strippedId == null)
            return strippedId;

        // setSuffix never leaves suffix null, so this test only fails for the empty suffix, and
        // the id comes back unchanged.
        if (!augSuffix.startsWith(RouterConfig.separator))
            return strippedId;

        // With suffix ".X": "abc" becomes "abc.X", "abc.X" stays as is, and "abc.Y" becomes
        // "abc.X" because the text from the first dot on is replaced.
        int i = strippedId.indexOf('.');
        if (i < 0) {
            return strippedId + augSuffix;
        } else {
            if (strippedId.endsWith(augSuffix)) {
                return strippedId;
            } else {
                return strippedId.substring(0, i) + augSuffix;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see jeus.sessionmanager.Router#reroute(jeus.sessionmanager.Invocation)
     */
    public boolean reroute(Invocation inv) {
        if (!(inv instanceof WebInvocation)) {
            return false;
        }
        WebInvocation webInvocation = (WebInvocation) inv;
        HttpServletRequest req = webInvocation.getHttpServletRequest();
        HttpServletResponse res = webInvocation.getHttpServletResponse();
        String requestedId = req.getRequestedSessionId();

        // Only ids sent in a cookie are rewritten; a mismatched id from the URL leaves the request
        // as it is and false is returned.
        if (!isRoutingIdMatched(requestedId) && req.isRequestedSessionIdFromCookie()) {
            return rerouteCookie(req, res, requestedId);
        }

        return false;
    }

    public boolean isStickySession() {
        return true;
    }

    public boolean isRoutingIdMatched(String requestedId) {
        if (requestedId == null)
            return false;

        // An empty suffix matches every non-null id, so with no worker name nothing is rerouted.
        if (requestedId.endsWith(suffix)) {
            return true;
        }

        return false;
    }

    private boolean rerouteCookie(HttpServletRequest req, HttpServletResponse res, String oldId) {
        return rerouteCookie(req, res, oldId, suffix);
    }

    private boolean rerouteCookie(HttpServletRequest req, HttpServletResponse res, String oldId, String reroutingSuffix) {
        if (!(config instanceof WebRouterConfig)) {
            return false;
        }

        WebRouterConfig webConfig = (WebRouterConfig) config;

        // Checked again here, so an empty suffix writes no cookie.
        if (!reroutingSuffix.startsWith(RouterConfig.separator))
            return false;

        String assignedId = augment(oldId);

        if (logger.isLoggable(JeusMessage_Session4._49011_LEVEL)) {
            String beforeSticky = null;
            int pos = oldId.indexOf('.');

            // pos <= 0 covers both an id with no dot and one starting with a dot; otherwise the
            // text after the first dot is Base64-decoded so the old worker name can be logged
            // beside the new one.
            if (pos <= 0) {
                beforeSticky = "NULL";
            } else {
                beforeSticky = oldId.substring(pos + 1);
                if (beforeSticky == null || beforeSticky.isEmpty()) {
                    beforeSticky = "NULL";
                } else {
                    beforeSticky = Base64Coder.decode(beforeSticky);
                }
            }
            logger.log(JeusMessage_Session4._49011_LEVEL, JeusMessage_Session4._49011, new Object[] { oldId, assignedId, beforeSticky, rareSuffix });
        }

        Cookie[] cookies = req.getCookies();
        // Each cookie whose name matches the configured session cookie name, ignoring case, and
        // whose value is the old id gets the configured attributes and the new id, then is added
        // to the response; true is returned even when none matched.
        for (int i = 0; i < cookies.length; i++) {
            Cookie cookie = cookies[i];
            if (cookie.getName().equalsIgnoreCase(webConfig.getSessionCookieName(req)) && cookie.getValue().equals(oldId)) {
                String path = webConfig.getSessionCookiePath(req);
                if (path != null && path.length() > 0) {
                    cookie.setPath(path);
                }
                String domain = webConfig.getSessionCookieDomain(req);
                if (domain != null && domain.length() > 0) {
                    cookie.setDomain(domain);
                }
                cookie.setVersion(webConfig.getSessionCookieVersion(req));
                cookie.setMaxAge(webConfig.getSessionCookieMaxAge(req));
                cookie.setSecure(webConfig.isSessionCookieSecure(req));
                cookie.setHttpOnly(webConfig.isSessionCookieHttpOnly(req));

                cookie.setValue(assignedId);

                res.addCookie(cookie);
            }
        }

        return true;
    }

    /**
     * Set a suffix to this object. A suffix is 'worker' value in worker.properties file of JK.
     * 
     * @param suffix
     *            suffix to use
     */
    public void setSuffix(String suffix) {
        if (suffix == null) {
            // Unlike the constructor, the argument is stored without Base64 encoding and
            // rareSuffix is left as it was.
            this.suffix = "";
        } else {
            this.suffix = RouterConfig.separator + suffix;
        }
    }
}
