/*
 * Static JACC helpers: context-handler key names, checks for whether JACC is in use, and
 * classification of Permission objects by class name.
 */
package jeus.security.util;

import java.security.Permission;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;

public class JACCUtil {
    public final static String JACC_CONTEXT_SUBJECT_KEY = "javax.security.auth.Subject.container";
    public final static String JACC_CONTEXT_SOAP_KEY = "javax.xml.soap.SOAPMessage";
    public final static String JACC_CONTEXT_SERVLET_KEY = "javax.servlet.http.HttpServletRequest";
    public final static String JACC_CONTEXT_EJB_KEY = "javax.ejb.EnterpriseBean";
    public final static String JACC_CONTEXT_EJB_ARGS_KEY = "javax.ejb.arguments";
    public final static String JACC_POLICY_PROVIDER_PROPERTY_KEY = "javax.security.jacc.policy.provider";
    public final static String JACC_POLICY_CONFIGURATION_FACTORY_PROPERTY_KEY = "javax.security.jacc.PolicyConfigurationFactory.provider";

    /**
     * Lists the five context-handler keys only; the two provider property keys are not included.
     */
    public final static String[] allJACCKeys = {
            JACC_CONTEXT_SUBJECT_KEY,
            JACC_CONTEXT_SOAP_KEY,
            JACC_CONTEXT_SERVLET_KEY,
            JACC_CONTEXT_EJB_KEY,
            JACC_CONTEXT_EJB_ARGS_KEY
    };

    public static boolean isJACCUsed() {

        boolean isJACCUsed = false;
        try {
            // Asks the default application domain; on ServiceException the stack trace is printed
            // and false is returned.
            isJACCUsed = Domain.getDomain(Domain.DEFAULT_APPLICATION_DOMAIN_NAME).isJACCUsed();
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return isJACCUsed;
    }

    public static boolean isRunningJACCCTS() {
        // True whenever the property is set to any value, including an empty string.
        return System.getProperty("jeus.security.jacc.enable") != null;
    }

    public static boolean isJACCPermission(Permission perm) {
        // Compares the class name rather than the type, so only classes in that exact package
        // count and a subclass elsewhere does not; null returns false.
        return perm != null && perm.getClass().getName().startsWith("javax.security.jacc.");
    }

    public static boolean isJACCPredispatchPermission(Permission perm) {
        // Exact class-name equality, so subclasses of these two permissions are not treated as
        // predispatch permissions.
        return perm != null &&
                (perm.getClass().getName().equals("javax.security.jacc.EJBMethodPermission") ||
                        perm.getClass().getName().equals("javax.security.jacc.WebResourcePermission"));
    }

    public static boolean isJACCCallerInRolePermission(Permission perm) {
        // True for either the EJB or the web role-reference permission; each check returns false
        // for null.
        return isJACCEJBCallerInRolePermission(perm) || isJACCWebUserInRolePermission(perm);
    }

    public static boolean isJACCEJBCallerInRolePermission(Permission perm) {
        return perm != null &&
                perm.getClass().getName().equals("javax.security.jacc.EJBRoleRefPermission");
    }

    public static boolean isJACCWebUserInRolePermission(Permission perm) {
        return perm != null &&
                perm.getClass().getName().equals("javax.security.jacc.WebRoleRefPermission");
    }
}
