/*
 * Lists the authentication methods. getAuthMethod matches printed names ignoring case, so
 * CLIENTCERT needs "CLIENT-CERT", and it returns null when nothing matches.
 */
package jeus.security.util;

public enum AuthMethod {
	BASIC, DIGEST,
	CLIENTCERT {
		public String toString() {
			return "CLIENT-CERT";
		}
	},
	FORM,
	SPNEGO;

	public static AuthMethod getAuthMethod(String authMethodString) {
		for (AuthMethod authMethod : AuthMethod.values()) {
			if ( authMethod.toString().equalsIgnoreCase(authMethodString) ) {
				return authMethod;
			}
		}
		return null;
	}
}
