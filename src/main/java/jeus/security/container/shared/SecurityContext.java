/*
 * A concurrent map of named security values, with key constants for the entries stored in it and
 * reads of it.
 */
package jeus.security.container.shared;

import java.util.concurrent.ConcurrentHashMap;

public class SecurityContext extends ConcurrentHashMap {

	/**
	 * Readers look entries up by these exact strings, so renaming one breaks lookups by any code
	 * that uses the old value.
	 */
	public final static String POLICY_ID_KEY = "jeus.security.policyid";
	public final static String CALLER_PRINCIPAL_KEY = "jeus.security.caller.principal";
	public final static String CALLER_SUBJECT_KEY = "jeus.security.caller.subject";
	public final static String INSTANCE_KEY = "jeus.security.instance";
	public final static String METHOD_KEY = "jeus.security.method";
	public final static String ARGUMENTS_KEY = "jeus.security.arguments";

	public final static String SERVLET_NAME_KEY = "jeus.security.servlet.name";
	public final static String SERVLET_REQUEST_KEY = "javax.servlet.http.HttpServletRequest";
	public final static String SERVLET_ACCESS_PERMISSION_KEY = "jeus.security.servlet.accessPermission";
	public final static String SERVLET_USER_DATA_PERMISSION_KEY = "jeus.security.servlet.userDataPermission";

	public final static String EJB_NAME_KEY = "jeus.security.ejb.name";
	public final static String EJB_METHOD_INTERFACE_KEY = "jeus.security.ejb.method.interface";
	public final static String EJB_METHOD_NAME_KEY = "jeus.security.ejb.method.name";
	public final static String EJB_METHOD_SIGNATURE_KEY = "jeus.security.ejb.method.signature";
	public final static String EJB_BEAN_KEY = "javax.ejb.EnterpriseBean";
	public final static String EJB_SOAP_MESSAGE_KEY = "javax.xml.soap.SOAPMessage";
	public final static String EJB_METHOD_ARGUMENTS_KEY = "javax.ejb.arguments";
	public final static String EJB_METHOD_PERMISSION_KEY = "jeus.security.ejb.method.permission";
	public final static String EJB_ANONYMOUS_SUBJECT_SET = "jeus.security.ejb.anonymousSet";

	/**
	 * ConcurrentHashMap rejects null values, so a null value removes the key instead and returns
	 * the old value. This overload takes a String key, so only calls whose key is typed String
	 * reach it.
	 */
	public Object put(String key, Object value) {
		if (value == null) {
			return remove(key);
		}
		else
			return super.put(key, value);
	}
}
