/*
 * Turns the semicolon-separated not-reload setting from JeusEJBProperties into a list once, at
 * class initialization.
 */
package jeus.util.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class JeusEJBPropertyValues {
    public static final String CSI_REALM = "default";
    /**
     * Built when this class initializes. getNotReloadContexts still builds a fresh list on each
     * call.
     */
    public static final List notReloadContextsList = getNotReloadContexts();
	public static List getNotReloadContexts () {
		String notReload = JeusEJBProperties.NOT_RELOAD_CONTEXTS;
        // An unset or empty setting returns the immutable empty list, and anything else returns a
        // new ArrayList. Example: "a;;b;*;c" gives [a, b, *], because StringTokenizer skips the
        // empty token and "*" ends the loop.
        if ((notReload == null) || notReload.equals("")) {
            return Collections.emptyList();
        }
		StringTokenizer strTok = new StringTokenizer(notReload, ";");
        List list = new ArrayList();
        while (strTok.hasMoreTokens()) {
            String token = strTok.nextToken();
            if (token.equals("*")) {
                list.add("*");
                break;
            } else {
				list.add(token);
            }
        }
        return list;	
    }
}
