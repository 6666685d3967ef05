package jeus.container.security;

import java.lang.reflect.Method;

/**
 * Built only through the static factories. At most one of rolesAllowed, permitAll and denyAll is
 * set, and isSecuritySpecified is true for each of those three cases.
 */
public class MethodSecurityInfo {
	
	//An instance of the method to which to apply security constraint
	protected Method method;
	
	//Flag to indicate any of @RolesAllowed, @PermitAll, or @DenyAll is specified
	protected boolean isSecuritySpecified;
	
	//Array of security roles declared in @RolesAllowed
	protected String[] rolesAllowed;
	
	//Flag to indicate @PermitAll to this method
	protected boolean permitAll = false;
	
	//Flag to indicate @DenyAll to this method
	protected boolean denyAll = false;
	
	public static MethodSecurityInfo createUnspecified(Method method) {
		MethodSecurityInfo one = new MethodSecurityInfo(method);
		one.isSecuritySpecified = false;
		//rolesAllowed is set to null in the absence of @RolesAllowed
		//permitAll and denyAll are set to false in the absence of @PermitAll and @DenyAll
		//permitAll, denyAll, and rolesAllowed need not to be set here.
		return one;
	}
	
	public static MethodSecurityInfo createRoleAllowed(Method method, String[] roles) {
		MethodSecurityInfo one = new MethodSecurityInfo(method);
		one.isSecuritySpecified = true;
		// The array is stored as given, without copying, so later changes to it show here.
		one.rolesAllowed = roles;
		return one;
	}

	public static MethodSecurityInfo createPermittedAll(Method method) {
		MethodSecurityInfo one = new MethodSecurityInfo(method);
		one.isSecuritySpecified = true;
		one.permitAll = true;
		return one;
	}

	public static MethodSecurityInfo createDeniedAll(Method method) {
		MethodSecurityInfo one = new MethodSecurityInfo(method);
		one.isSecuritySpecified = true;
		one.denyAll = true;
		return one;
	}

	/**
	 * Private so that every instance carries one of the four flag combinations set by the
	 * factories.
	 */
	private MethodSecurityInfo(Method method) {
		this.method = method;
	}
	
	public Method getMethod() {
		return method;
	}

	public boolean isSecuritySpecified() {
		return isSecuritySpecified;
	}

	/**
	 * Returns null if no @RolesAllowed applies to the method
	 * @return Array of security roles declared to a method in @RolesAllowed
	 */
	public String[] getRolesAllowed() {
		return rolesAllowed;
	}

	/**
	 * True indicates @PermitAll is specified
	 */
	public boolean isPermitAll() {
		return permitAll;
	}

	/**
	 * True indicates @DenyAll is specified
	 */
	public boolean isDenyAll() {
		return denyAll;
	}

}
