package jeus.container.security;

import java.util.List;

/**
 * Common class to process security annotations.
 * Methods common to EJB and Web application components are processed here.
 *
 */
public abstract class AbstractSecurityAnnotationInfo {

	//Name of the component class
	protected String className;
	
	//run-as role
	protected String runAsRole;
	
	//List of role-name elements of security-role elements specified by @DeclareRoles annotation
	private List<String> declaredRoles;

	/**
	 * Set by processClass to the binary name from Class.getName(); null until then.
	 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getRunAsRole() {
		return runAsRole;
	}

	public void setRunAsRole(String runAsRole) {
		this.runAsRole = runAsRole;
	}

	/**
	 * Returns an empty array if no roles have been declared
	 * @return Array of security roles declared by @DeclareRoles
	 */
	public String[] getDeclaredRoles() {
		// Null only before setDeclaredRoles is called. processClass always sets a list, which may
		// be empty.
		if (declaredRoles == null) {
			return new String[0];
		} else {
			// The list is copied into a new array, so callers cannot change the stored roles
			// through the result.
			return declaredRoles.toArray(new String[declaredRoles.size()]);
		}
	}

	public void setDeclaredRoles(List<String> declaredRoles) {
		this.declaredRoles = declaredRoles;
	}
	
}
