/*
 * Creates Policy instances by reflection, either from the class configured for a domain or from a
 * given class name, and falls back to Policy itself when none is known. Reflection errors are
 * printed and turn into a null result.
 */
package jeus.security.base;

public class PolicyFactory {

	/**
	 * A null name means the current domain; if no domain is found, the base Policy class is used
	 * and no principal class names are set. The named class needs an accessible no-argument
	 * constructor.
	 */
	public static Policy getPolicyImplInDomain(String domainName) {
		String className;
		Domain domain = null;
		try {
			if (domainName == null) {
				domain = Domain.getCurrentDomain();
			} else {
				domain = Domain.getDomain(domainName);
			}
			if (domain == null) {
				className = Policy.class.getName();
			} else {
				className = domain.getPolicyClassName();
			}
		}
		catch (ServiceException e) {
			e.printStackTrace();
			// Without a class name no policy can be created, so null is returned as documented.
			return null;
		}

		Policy policy = null;
		try {
			// Reflection errors are printed and leave policy null, which is then returned.
			policy = (Policy)Class.forName(className).newInstance();
			if (domain != null) {
				policy.setUserPrincipalClassName(domain.getUserPrincipalClassName());
				policy.setRolePrincipalClassName(domain.getRolePrincipalClassName());
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return policy;
	}

	/**
	 * Same reflective creation without any domain settings; a null name selects Policy.
	 */
	public static Policy getPolicyFactory(String className) {
		Policy policy = null;
		try {
			if (className == null) {
				className = Policy.class.getName();
			}
			policy = (Policy)Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return policy;
	}
}
