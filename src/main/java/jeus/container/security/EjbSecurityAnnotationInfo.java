package jeus.container.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the info collected from metadata annotations and services
 * for EJB security.
 *
 */
public class EjbSecurityAnnotationInfo extends AbstractSecurityAnnotationInfo {
	
	/**
	 * Holds one entry per processed method, in processing order. getMethodList returns this same
	 * list, so changes made by callers show here.
	 */
	private final List<MethodSecurityInfo> methodList
		= new ArrayList<MethodSecurityInfo>();

	public void addMethodSecurityInfo(MethodSecurityInfo info) {
		methodList.add(info);
	}

	/**
	 * Returns the list of MethodSecurityInfo objects,
	 * in the order in which they were added.
	 * @return the list of MethodSecurityInfo objects
	 */
	public List<MethodSecurityInfo> getMethodList() {
		return methodList;
	}

}
